/*
 * Drives the SDK's verification flow inside Robolectric as a host app and a user would: server and
 * init prepare the backend and SDK once, pressLogin turns the login button's result request into a
 * running KYCActivity, and the screen helpers find the fragment in R.id.container and click its
 * views. Everything runs on the paused main looper, so each action is followed by idle, passDelay
 * moves the looper clock over timed transitions, and await idles and sleeps until a condition
 * holds or ten seconds pass. Cameras, permissions and gallery answers are set through shadows just
 * before the screen needing them.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.LoginError;
import com.lannenex.mati_kyc_sdk.LoginResult;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.MatiCallback;
import com.lannenex.mati_kyc_sdk.MatiCallbackManager;
import com.lannenex.mati_kyc_sdk.MatiLoginButton;
import com.lannenex.mati_kyc_sdk.MatiLoginManager;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.camera.BaseCameraFragment;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.document.ConfirmDocReadableFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.DocumentHintFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.SelectCountryFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.TakeDocPhotoFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.UploadSuccessFrag;
import com.lannenex.mati_kyc_sdk.kyc.finish.VerifiedFragment;
import com.lannenex.mati_kyc_sdk.kyc.video.ConfirmVideoUploadFrag;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoHintFragment;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoRecordFrag;
import com.lannenex.mati_kyc_sdk.widgets.SearchableListDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.kyc.DeviceHttp;
import stubs.kyc.KycServer;

/**
 * The host app's part for 006_matikycsdk, shared by the start and 006's tests: the KYC server
 * stand-in, Mati.init, a host activity with the login button, and a user who walks the screens.
 */
public class Start006 {

    public static final String CLIENT_ID = "demo-client";
    /**
     * The merchant's flow configuration, parsed by configure before any override.
     */
    public static final String CONFIG = "{\"style\":{\"color\":\"green\",\"language\":\"en\"},"
            + "\"supportedCountries\":[],\"flow\":{\"required\":[\"national-id\"],\"optional\":[]}}";

    private static final String FRONT_CAMERA = "kyc-front";
    private static final String BACK_CAMERA = "kyc-back";
    /** The camera HAL's format of JPEG streams. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    /**
     * Created on the first server() call and kept for the rest of the process, so every caller in
     * the JVM shares one server and its stored documents.
     */
    private static KycServer sServer;

    /** The server stand-in, started once and set as the SDK's host, with the demo merchant. */
    public static KycServer server() throws IOException, JSONException {
        if (sServer == null) {
            // The HTTP layer is installed before the server is created and made the SDK's host.
            DeviceHttp.install();
            sServer = new KycServer().useForSdk();
            sServer.addClient(CLIENT_ID, "Demo Merchant", new JSONObject(CONFIG));
        }
        return sServer;
    }

    /** Mati.init as the host app calls it; waits until the merchant config came in. */
    public static Mati init(Context pContext) throws IOException, JSONException {
        server();
        Mati mati = Mati.init(pContext, CLIENT_ID);
        // The merchant config arrives on the main thread, so await idles the looper until the
        // client name is set.
        await(() -> mati.getClientName() != null);
        return mati;
    }

    /** Sets the flow's configuration (the merchant's, with the given JSON keys replaced). */
    public static Configurations configure(String pJson) throws JSONException {
        // The first parse's result is discarded, so this call matters only through whatever
        // fromJson keeps between calls; the second result is what the SDK instance receives, and
        // configure("{}") as in wholeFlow replaces no key.
        Configurations.fromJson(new JSONObject(CONFIG));
        Configurations configurations = Configurations.fromJson(new JSONObject(pJson));
        Mati.getInstance().setConfigurations(configurations);
        return configurations;
    }

    /** The host app's activity (AppCompat themed) showing the login button. */
    public static MatiLoginButton hostWithButton() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup drives the activity through its creation, since a theme set later does
        // not reach views already created.
        controller.get().setTheme(R.style.MatiTheme);
        controller.setup();
        MatiLoginButton button = new MatiLoginButton(controller.get());
        controller.get().setContentView(button);
        return button;
    }

    /** Presses the button and starts the activity it asked for, as Android would. */
    public static KYCActivity pressLogin(MatiLoginButton pButton) {
        pButton.performClick();
        Activity host = (Activity) pButton.getContext();
        // The click is expected to have asked for an activity for result; if it did not, started
        // is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        return Robolectric.buildActivity(KYCActivity.class, started.intent).setup().get();
    }

    /** Hands the flow's result back to the host activity as Android would. */
    public static void returnResult(KYCActivity pFlow, MatiCallbackManager pManager) {
        // Feeds the flow activity's recorded result code and data into the callback manager.
        pManager.onActivityResult(7778, shadowOf(pFlow).getResultCode(), shadowOf(pFlow).getResultIntent());
    }

    /**
     * The start's walk: the login button opens the flow, a US national ID goes up, its front taken
     * with the in-app camera and its back picked from the gallery, a liveness recording follows,
     * and the result comes back to the host.
     */
    public static String wholeFlow() throws Exception {
        configure("{}");
        StringBuilder outcome = new StringBuilder();
        MatiCallbackManager manager = new MatiCallbackManager();
        // The callbacks write into outcome, which the return line reads after returnResult has
        // passed the flow's result back.
        MatiLoginManager.getInstance().registerCallback(manager, new MatiCallback() {
            @Override
            public void onSuccess(LoginResult pLoginResult) {
                outcome.append("onSuccess ").append(pLoginResult.getIdentityId());
            }

            @Override
            public void onCancel() {
                outcome.append("onCancel");
            }

            @Override
            public void onError(LoginError pLoginError) {
                outcome.append("onError ").append(pLoginError.getMessage());
            }
        });
        MatiLoginButton button = hostWithButton();
        KYCActivity flow = pressLogin(button);
        tap(flow, R.id.action_primary);
        chooseCountry(flow, "United States", "Texas");
        awaitScreen(flow, DocumentHintFragment.class);
        tap(flow, R.id.action_primary);
        // Front side: the document hint leads to the camera screen, shoot captures the picture,
        // and the primary tap after it confirms the picture.
        String picture = shoot(flow);
        tap(flow, R.id.action_primary);
        awaitScreen(flow, UploadSuccessFrag.class);
        // Advances the looper past the success screen's timed move back to the document hint for
        // the back side.
        passDelay(1000);
        awaitScreen(flow, DocumentHintFragment.class);
        // Back side: picked from the gallery as a file holding png() instead of being
        // photographed.
        pickFromGallery(flow, file("back.png", png()));
        tap(flow, R.id.action_primary);
        awaitScreen(flow, UploadSuccessFrag.class);
        passDelay(1000);
        recordAndUpload(flow, mp4());
        awaitScreen(flow, VerifiedFragment.class);
        tap(flow, R.id.action_primary);
        // The final primary tap comes first so the result code and intent read from the flow are
        // the ones it set at the end.
        returnResult(flow, manager);
        return outcome + ", front taken with the camera: " + picture + ", server holds " + server().documentsOf(flow.getUserIdentityId());
    }

    /** On the country screen: waits for the countries, picks the country and, if asked, the state. */
    public static void chooseCountry(KYCActivity pActivity, String pCountry, String pState) {
        SelectCountryFrag screen = awaitScreen(pActivity, SelectCountryFrag.class);
        // Waits, reading the private mCountries list by reflection, until it has entries so the
        // dialog opened next has countries to offer; renaming the field breaks this lookup.
        await(() -> !((List<?>) ReflectionHelpers.getField(screen, "mCountries")).isEmpty());
        tap(pActivity, R.id.selected_country_tv_select_country_frag);
        choose(pActivity, pCountry);
        // A null state skips the region picker.
        if (pState != null) {
            tap(pActivity, R.id.selected_region_tv_select_country_frag);
            choose(pActivity, pState);
        }
        tap(pActivity, R.id.action_primary);
    }

    /** From the video hint: starts recording, records, and confirms the upload. */
    public static void recordAndUpload(KYCActivity pActivity, byte[] pVideo) throws IOException {
        awaitScreen(pActivity, VideoHintFragment.class);
        passDelay(3000);
        tap(pActivity, R.id.action_primary);
        record(pActivity, pVideo);
        tap(pActivity, R.id.action_primary);
    }

    /**
     * On the recorder: the device has a front camera and the preview surface comes up, the
     * recording runs its length, then the file it made is filled with the given bytes (standing for
     * the encoder's output, which Robolectric's MediaRecorder doesn't write).
     */
    public static void record(KYCActivity pActivity, byte[] pVideo) throws IOException {
        VideoRecordFrag recorder = awaitScreen(pActivity, VideoRecordFrag.class);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The front camera and the camera permission are registered before the surface callback is
        // fired, so both exist by the time the recorder reacts to it.
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraManager cameras = (CameraManager) pActivity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera(FRONT_CAMERA, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TextureView preview = recorder.requireView().findViewById(R.id.texture_video_record_frag);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // The listener is called by hand with the texture and a 480x640 size, standing in for a
        // view attaching its surface.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        // Six seconds of looper time let the recording run its length and the flow move on to the
        // confirm screen.
        passDelay(6000);
        shadowOf(cameras).removeCamera(FRONT_CAMERA);
        ConfirmVideoUploadFrag confirm = awaitScreen(pActivity, ConfirmVideoUploadFrag.class);
        // The recorded file's path is a private field of the confirm screen; the given bytes then
        // replace its contents.
        String path = ReflectionHelpers.getField(confirm, "mPath");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(pVideo);
        }
    }

    /**
     * On the document camera: the device has a back camera (JPEG 1280x960 and 640x480, sensor
     * turned 90 degrees), the preview surface comes up, the capture button is pressed, and the
     * picture is saved for confirmation. Returns the saved picture's file name and size.
     */
    public static String shoot(KYCActivity pActivity) {
        TakeDocPhotoFrag screen = awaitScreen(pActivity, TakeDocPhotoFrag.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Sensor orientation 90 and two JPEG sizes, 1280x960 and 640x480, plus a 640x480 output of
        // the builder's default format, are what the camera code has to choose from.
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(1280, 960))
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(640, 480))
                .addOutputSize(new Size(640, 480))
                .build());
        CameraManager cameras = (CameraManager) pActivity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera(BACK_CAMERA, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera fragment is a child of the screen under the tag CameraFragment, and its root
        // view must itself be the TextureView for the cast below.
        BaseCameraFragment camera = (BaseCameraFragment) screen.getChildFragmentManager().findFragmentByTag("CameraFragment");
        TextureView preview = (TextureView) camera.requireView();
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        // The capture tap waits until the fragment has opened its session, read from the private
        // mCaptureSession field by reflection.
        await(() -> ReflectionHelpers.getField(camera, "mCaptureSession") != null);
        tap(pActivity, R.id.action_capture);
        ConfirmDocReadableFragment confirm = awaitScreen(pActivity, ConfirmDocReadableFragment.class);
        // The camera is removed only after the confirm screen appears, so it stays registered for
        // the whole capture.
        shadowOf(cameras).removeCamera(BACK_CAMERA);
        String path = ReflectionHelpers.getField(confirm, "mPhotoPath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decoding reads the picture's width and height without allocating pixels; if
        // the file can't be decoded, BitmapFactory leaves both at -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return new File(path).getName() + " " + bounds.outWidth + "x" + bounds.outHeight;
    }

    public static Fragment screen(KYCActivity pActivity) {
        // Returns null when nothing is in the container, and tap then throws on it.
        return pActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a view of the screen shown, then lets the main thread run. */
    public static void tap(KYCActivity pActivity, int pViewId) {
        // Each tap is followed by idle so the click's posted work, such as a fragment transaction,
        // has run before the next step looks at the screen.
        screen(pActivity).requireView().findViewById(pViewId).performClick();
        idle();
    }

    /** Picks an item of the open SearchableListDialog by its text. */
    public static void choose(KYCActivity pActivity, String pItem) {
        // The dialog is looked up on the framework fragment manager, not the support one, under
        // the tag TAG.
        SearchableListDialog dialog = (SearchableListDialog) pActivity.getFragmentManager().findFragmentByTag("TAG");
        ListView list = findList(dialog.getDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals on the text, so the adapter's items must be the
            // strings themselves.
            if (pItem.equals(list.getItemAtPosition(i))) {
                // getChildAt indexes the laid-out rows, so for a position past the visible ones it
                // passes a null view while the click still carries position i.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new IllegalArgumentException(pItem + " is not offered");
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null when there is none, in
     * which case choose fails on list.getCount().
     */
    private static ListView findList(android.view.View pView) {
        if (pView instanceof ListView) {
            return (ListView) pView;
        }
        if (pView instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) pView;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** On a document hint screen: picks the file from the gallery (the secondary action). */
    public static void pickFromGallery(KYCActivity pActivity, File pFile) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(pActivity, R.id.action_secondary);
        // peek leaves the request recorded rather than consuming it; receiveResult then answers it
        // with RESULT_OK and the file's Uri.
        Intent pick = shadowOf(pActivity).peekNextStartedActivityForResult().intent;
        shadowOf(pActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pFile)));
        idle();
    }

    /** Waits out the upload success screen's delay. */
    public static void passDelay(long pMillis) {
        // Moves the paused main looper's clock forward by pMillis and runs every task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
    }

    /** A small file holding the given bytes, standing for a photo or a recording. */
    public static File file(String pName, byte[] pBytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), pName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pBytes);
        }
        return file;
    }

    /** The first bytes of an MP4 file. */
    public static byte[] mp4() {
        return new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0};
    }

    /** A stand-in photo: PNG signature and a few bytes. */
    public static byte[] png() {
        return new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};
    }

    public static void idle() {
        // Runs the tasks due now on the main looper without moving its clock, so delayed tasks
        // wait for passDelay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds (server answers arrive on it). */
    public static void await(BooleanSupplier pCondition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check so answers posted from other threads have run;
            // the condition is tested before the deadline, so one that turns true on the last pass
            // still succeeds.
            idle();
            if (pCondition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms sleep gives background work time to post its results between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen shown is of the given class. */
    public static <T extends Fragment> T awaitScreen(KYCActivity pActivity, Class<T> pScreen) {
        await(() -> pScreen.isInstance(screen(pActivity)));
        return pScreen.cast(screen(pActivity));
    }
}
