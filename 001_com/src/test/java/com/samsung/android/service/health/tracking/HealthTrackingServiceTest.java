package com.samsung.android.service.health.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.health.util.HealthTrackingConnector;

import com.samsung.android.service.health.tracking.data.DataPoint;
import com.samsung.android.service.health.tracking.data.DataType;
import com.samsung.android.service.health.tracking.data.ExerciseState;
import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.PpgType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;
import com.samsung.android.service.health.tracking.data.ValueKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import stubs.health.HealthTrackingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HealthTrackingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Connection and tracker callbacks append here in arrival order: "connected", "ended",
     * "failed", "flushed" or a TrackerError name.
     */
    private final List<String> events = new ArrayList<>();
    private final List<DataPoint> points = new ArrayList<>();
    /**
     * Last failure passed to onConnectionFailed, overwritten by each failed connect, so the second
     * connect in missingOrOldHealthAppFailsWithAResolution reads its own error.
     */
    private HealthTrackerException failure;

    private final ConnectionListener connection = new ConnectionListener() {
        public void onConnectionSuccess() { events.add("connected"); }
        public void onConnectionEnded() { events.add("ended"); }
        public void onConnectionFailed(HealthTrackerException e) { events.add("failed"); failure = e; }
    };

    /**
     * One listener serves every tracker in a test, so points from several trackers pile into one
     * list and the asserts' indexes count earlier trackers' points.
     */
    private final HealthTracker.TrackerEventListener trackerListener = new HealthTracker.TrackerEventListener() {
        public void onDataReceived(List<DataPoint> dataPoints) { points.addAll(dataPoints); }
        public void onFlushCompleted() { events.add("flushed"); }
        public void onError(HealthTracker.TrackerError error) { events.add(error.name()); }
    };

    /**
     * Connector and capability are static singletons; clearing them stops an earlier test's
     * connection or capability list from answering this one.
     */
    @Before
    public void resetSingletons() {
        HealthTrackingConnector.instance = null;
        ReflectionHelpers.setStaticField(HealthTrackerCapability.class, "instance", null);
        // Granted by default so trackers deliver data;
        // trackerWithoutBodySensorsGetsThePermissionErrorAndNoData revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
    }

    private HealthTrackingService connect(HealthTrackingServiceStandIn ignored) {
        HealthTrackingService service = new HealthTrackingService(connection, app);
        service.connectService();
        // Runs queued main-looper work so onConnectionSuccess has fired before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Only height varies; weight 70, gender 1 and age 30 stay fixed, and a height of 10 is used to
     * trip the height check.
     */
    private static TrackerUserProfile profile(float height) {
        return new TrackerUserProfile.Builder().setHeight(height).setWeight(70).setGender(1).setAge(30).build();
    }

    @Test
    public void connectsQueriesCapabilityAndDisconnects() {
        // 150407000 is the version accepted here; 150406999, one lower, is reported as too old
        // further down.
        HealthTrackingService service = connect(HealthTrackingServiceStandIn.install(app, 150407000, "HEART_RATE", "SWEAT_LOSS"));
        assertEquals(Collections.singletonList("connected"), events);
        // A single installed HEART_RATE name shows up as both HEART_RATE and HEART_RATE_CONTINUOUS
        // in the capability.
        assertEquals(EnumSetList(HealthTrackerType.HEART_RATE, HealthTrackerType.HEART_RATE_CONTINUOUS, HealthTrackerType.SWEAT_LOSS),
                service.getTrackingCapability().getSupportHealthTrackerTypes());
        service.disconnectService();
        // Index 1 because "connected" sits at index 0.
        assertEquals("ended", events.get(1));
    }

    /**
     * Keeps the arguments in order, so the equality check against the capability's list checks
     * order as well.
     */
    private static List<HealthTrackerType> EnumSetList(HealthTrackerType... types) {
        List<HealthTrackerType> list = new ArrayList<>();
        Collections.addAll(list, types);
        return list;
    }

    @Test
    public void missingOrOldHealthAppFailsWithAResolution() {
        // Nothing is installed yet, so the failure is PACKAGE_NOT_INSTALLED and has no resolution.
        new HealthTrackingService(connection, app).connectService();
        assertEquals(HealthTrackerException.PACKAGE_NOT_INSTALLED, failure.getErrorCode());
        assertFalse(failure.hasResolution());

        HealthTrackingServiceStandIn.install(app, 150406999);
        // A store package is put in place; with it, the old-version failure below reports a
        // resolution.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(store);
        new HealthTrackingService(connection, app).connectService();
        assertEquals(HealthTrackerException.OLD_PLATFORM_VERSION, failure.getErrorCode());
        assertTrue(failure.hasResolution());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Resolving starts an ACTION_VIEW intent whose data ends with the health platform's
        // package id, read back as the activity's next started intent.
        failure.resolve(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().endsWith("id=com.samsung.android.service.health"));
    }

    @Test
    public void trackerFormsCheckTypeSupportAndProfile() {
        HealthTrackingServiceStandIn device = HealthTrackingServiceStandIn.install(app, 150407000, "HEART_RATE", "BIA", "PPG_ON_DEMAND", "SWEAT_LOSS");
        HealthTrackingService service = connect(device);

        service.getHealthTracker(HealthTrackerType.HEART_RATE_CONTINUOUS);
        service.getHealthTracker(HealthTrackerType.BIA_ON_DEMAND, profile(180));
        service.getHealthTracker(HealthTrackerType.SWEAT_LOSS, profile(180), ExerciseType.RUNNING);
        service.getHealthTracker(HealthTrackerType.PPG_ON_DEMAND, EnumSet.of(PpgType.GREEN, PpgType.IR));
        String appId = app.getPackageName();
        assertEquals(4, device.trackers.size());
        assertTrue(device.trackers.containsKey(appId + "/PPG_ON_DEMAND"));

        // BIA needs a profile, so the type-only form is refused; ECG was not installed, so it is
        // unsupported rather than invalid.
        assertThrows(IllegalArgumentException.class, () -> service.getHealthTracker(HealthTrackerType.BIA));
        assertThrows(UnsupportedOperationException.class, () -> service.getHealthTracker(HealthTrackerType.ECG));
        // A height of 10 fails profile validation with exactly this message.
        IllegalArgumentException badProfile = assertThrows(IllegalArgumentException.class,
                () -> service.getHealthTracker(HealthTrackerType.BIA, profile(10)));
        assertEquals("Invalid Height value", badProfile.getMessage());
        // An empty PPG type set is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> service.getHealthTracker(HealthTrackerType.PPG_ON_DEMAND, EnumSet.noneOf(PpgType.class)));
        // Heart rate has no profile-and-exercise form.
        assertThrows(IllegalArgumentException.class,
                () -> service.getHealthTracker(HealthTrackerType.HEART_RATE, profile(180), ExerciseType.WALKING));
    }

    @Test
    public void sweatLossTrackerWithATargetIsCreatedWithItsProfileAndExercise() {
        HealthTrackingServiceStandIn device = HealthTrackingServiceStandIn.install(app, 150407000, "SWEAT_LOSS");
        connect(device).getHealthTracker(HealthTrackerType.SWEAT_LOSS, profile(180), ExerciseType.RUNNING, 500);
        Object tracker = device.trackers.get(app.getPackageName() + "/SWEAT_LOSS");
        // The null check lets a missing tracker fail the assertion instead of throwing.
        assertEquals("RUNNING", tracker == null ? null : ReflectionHelpers.getField(tracker, "exerciseType"));
    }

    @Test
    public void trackerListensExercisesReceivesDataAndFlushes() throws Exception {
        HealthTrackingServiceStandIn device = HealthTrackingServiceStandIn.install(app, 150407000, "HEART_RATE", "SWEAT_LOSS");
        HealthTrackingService service = connect(device);
        HealthTracker sweat = service.getHealthTracker(HealthTrackerType.SWEAT_LOSS, profile(180), ExerciseType.RUNNING);

        // Exercise state cannot be set before a listener is attached, and STOP cannot come before
        // START.
        assertThrows(IllegalStateException.class, () -> sweat.setExerciseState(ExerciseState.START));
        sweat.setEventListener(trackerListener);
        assertThrows(IllegalStateException.class, () -> sweat.setExerciseState(ExerciseState.STOP));
        sweat.setExerciseState(ExerciseState.START);
        long now = System.currentTimeMillis();
        // Two step rates with rising timestamps give two points: the second carries sweat loss 130
        // and status 0, and the first keeps timestamp now.
        sweat.setExerciseData(DataType.STEP_PER_MINUTE, new float[] {120f, 130f}, new long[] {now, now + 1});
        assertEquals(2, points.size());
        assertEquals(130f, points.get(1).getValue(ValueKey.SweatLossSet.SWEAT_LOSS), 0f);
        assertEquals(Integer.valueOf(0), points.get(1).getValue(ValueKey.SweatLossSet.STATUS));
        assertEquals(now, points.get(0).getTimestamp());
        // Timestamps that go backwards are refused.
        assertThrows(IllegalArgumentException.class,
                () -> sweat.setExerciseData(DataType.STEP_PER_MINUTE, new float[] {1f, 2f}, new long[] {now + 2, now + 1}));
        // The sweat-loss tracker reports false from flush.
        assertFalse(sweat.flush());

        // Heart data lands after the two sweat points, hence index 2 below.
        HealthTracker heart = service.getHealthTracker(HealthTrackerType.HEART_RATE);
        // flush returns false without a listener, true with one (the last event then being
        // "flushed"), and false again after unsetEventListener.
        assertFalse(heart.flush());
        heart.setEventListener(trackerListener);
        // The asserts show 72 read back as the heart rate and 800 as the only IBI entry.
        device.measure("HEART_RATE", now, 72, 0, 1, 1, 800, 0);
        assertEquals(Integer.valueOf(72), points.get(2).getValue(ValueKey.HeartRateSet.HEART_RATE));
        assertEquals(Collections.singletonList(800), points.get(2).getValue(ValueKey.HeartRateSet.IBI_LIST));
        assertTrue(heart.flush());
        assertEquals("flushed", events.get(events.size() - 1));
        heart.unsetEventListener();
        assertFalse(heart.flush());
    }

    @Test
    public void trackerWithoutBodySensorsGetsThePermissionErrorAndNoData() throws Exception {
        // Overrides the grant made in resetSingletons.
        shadowOf(app).denyPermissions(Manifest.permission.BODY_SENSORS);
        HealthTrackingServiceStandIn device = HealthTrackingServiceStandIn.install(app, 150407000, "HEART_RATE");
        HealthTracker heart = connect(device).getHealthTracker(HealthTrackerType.HEART_RATE);
        heart.setEventListener(trackerListener);
        device.measure("HEART_RATE", System.currentTimeMillis(), 72, 0, 1, 0);
        // subList skips the leading "connected"; the only later event is the permission error, and
        // no points arrive.
        assertEquals(Collections.singletonList("PERMISSION_ERROR"), events.subList(1, events.size()));
        assertTrue(points.isEmpty());
    }

    @Test
    public void ppgTrackerReceivesOnlyTheAskedTypes() throws Exception {
        HealthTrackingServiceStandIn device = HealthTrackingServiceStandIn.install(app, 150407000, "PPG_ON_DEMAND");
        HealthTracker ppg = connect(device).getHealthTracker(HealthTrackerType.PPG_ON_DEMAND, EnumSet.of(PpgType.GREEN, PpgType.RED));
        ppg.setEventListener(trackerListener);
        // Only GREEN and RED were asked for: 1800 and 2400 come back as green and red, while IR
        // reads 0 although the measurement carries 3100.
        device.measure("PPG_ON_DEMAND", System.currentTimeMillis(), 1800, 0, 2400, 0, 3100, 0);
        assertEquals(Integer.valueOf(1800), points.get(0).getValue(ValueKey.PpgSet.PPG_GREEN));
        assertEquals(Integer.valueOf(2400), points.get(0).getValue(ValueKey.PpgSet.PPG_RED));
        assertEquals(Integer.valueOf(0), points.get(0).getValue(ValueKey.PpgSet.PPG_IR));
    }
}
