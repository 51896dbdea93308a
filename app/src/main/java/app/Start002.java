/*
 * Exercises a set of device platform classes inside Robolectric. Each package-private method
 * builds the host-side setting it needs (system properties, fresh temp folders, installed
 * packages, resolve and bind entries, binder services, shadowed process lists), calls the classes
 * under exercise and returns a one-line summary of what it saw. The public helpers
 * floatingFeatures, systemService, ocfKeyHosts and offMain carry setup that several methods share.
 * Order matters within a method: properties and service hosts are put in place before the manager
 * or receiver that reads or binds to them is made. SKPM_AGENT is the only state kept between
 * calls.
 */
package app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.hardware.camera2.CameraCharacteristics;
import android.mtp.VObject;
import android.mtp.VStorage;
import android.net.EnterpriseProxySelector;
import android.net.Uri;
import android.net.UrspManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import com.samsung.android.bluetooth.BluetoothPageOffload;
import com.samsung.android.bluetooth.IBluetoothPageOffload;
import com.samsung.android.camera.core2.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.vendorkey.SemCameraCharacteristics;
import com.samsung.android.emojiutil.EmojiUpdaterReceiver;
import com.samsung.android.graphics.SemBitmapColorMaskImageFilter;
import com.samsung.android.graphics.SemBoxBlurImageFilter;
import com.samsung.android.graphics.SemColorAdjustImageFilter;
import com.samsung.android.graphics.SemUnfocusBlurImageFilter;
import com.samsung.android.graphics.SemZoomBlurImageFilter;
import com.samsung.android.service.OcfKeyService.IOcfKeyService;
import com.samsung.android.service.OcfKeyService.SemOcfKeyServiceManager;
import com.samsung.android.virtualspace.IVSSession;
import com.samsung.android.virtualspace.SemVirtualSpaceScreen;
import com.samsung.android.virtualspace.SemVirtualSpaceSession;
import com.sec.android.clipboardprotection.Clipboardprotection;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubs.platform.OcfKeyServiceStandIn;
import stubs.platform.PageOffloadService;
import stubs.platform.SkpmAgentService;
import stubs.platform.UrspService;
import stubs.platform.VirtualSpaceSession;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for 002_com: what the device platform does around these classes. */
public class Start002 {

    /** Points the emoji updater's folders at this machine's temp dir (before the class loads). */
    static File emojiDirs() {
        // A nanoTime suffix gives every call its own root, so a font or version file left by an
        // earlier run cannot make emojiUpdate's existence checks report true.
        File root = new File(System.getProperty("java.io.tmpdir"), "emoji-" + System.nanoTime());
        System.setProperty("emoji.font.path", new File(root, "emojioverlay").getPath());
        // Only this path keeps a trailing separator in its property; emojiUpdate later looks for
        // app_fonts/em.ver under the same root.
        System.setProperty("emoji.app_font.path", new File(root, "app_fonts").getPath() + "/");
        // Only app_fonts is created here; emojioverlay is left absent, so the font check
        // afterwards sees only what the receiver itself put there.
        new File(root, "app_fonts").mkdirs();
        return root;
    }

    /** Installs an emoji updater signed with a key of this machine's and announces it. */
    static String emojiUpdate(Context context) throws Exception {
        File root = emojiDirs();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.android.emojiupdater";
        info.versionName = "1.0.0.1";
        // The one signature is built from the hex string given to Signature and is installed with
        // the package info under the updater's package name and version.
        info.signatures = new Signature[] {new Signature("3082")};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Robolectric registers manifest receivers by action only; the package: data needs the full filter
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new EmojiUpdaterReceiver(), filter);
        // The intent's data is package:<name>, matching the "package" scheme on the filter; an
        // IntentFilter with no scheme matches only intents without data, so without addDataScheme
        // this broadcast would not arrive.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.samsung.android.emojiupdater")));
        // Idling the main looper delivers the broadcast; the 300 ms sleep then leaves time for
        // file work that does not finish on the looper before the folders are checked.
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        return "font copied: " + new File(root, "emojioverlay/SamsungColorEmoji.ttf").exists()
                + ", version file: " + new File(root, "app_fonts/em.ver").exists();
    }

    /** The platform's service registry makes "urspservice" from the URSP rule service. */
    static String ursp(Context context) {
        // The manager is built directly around a UrspService object, so its calls reach that
        // object without any service lookup.
        UrspManager manager = new UrspManager(context, new UrspService());
        manager.setUrspMode(UrspManager.URSP_RULE_MDO, true);
        // Two uids are set for the MDO rule, then setUrspRule with false is called for 10042;
        // getAllUrspRule in the summary shows what that second call left.
        manager.setUrspRules(UrspManager.URSP_RULE_MDO, true, new int[] {10042, 10007});
        manager.setUrspRule(UrspManager.URSP_RULE_MDO, false, 10042);
        return UrspManager.getRuleName(UrspManager.URSP_RULE_MDO) + " mode "
                + manager.getUrspMode(UrspManager.URSP_RULE_MDO) + " uids "
                + Arrays.toString(manager.getAllUrspRule(UrspManager.URSP_RULE_MDO));
    }

    static Object enterpriseProxy() {
        // select is asked for proxies for a localhost URI, and its result is returned as is,
        // whatever type it has.
        return new EnterpriseProxySelector().select(URI.create("http://localhost/"));
    }

    static String cameraParameters() {
        // One parameter takes an int and one a Pair, so the built object's toString shows how both
        // kinds of value are printed.
        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();
        builder.setParameter(SemCameraParameter.CONTROL_SHOOTING_MODE, 3);
        builder.setParameter(SemCameraParameter.CONTROL_DEVICE_SWITCHING, Pair.create(0, 2));
        return builder.build().toString();
    }

    /** A camera whose characteristics carry one vendor key. */
    static String cameraVendorKeys() {
        // newCameraCharacteristics gives an object with no keys; the shadow's set then adds the
        // single vendor key that is read back below.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(SemCameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1, 3});
        // The session keys come from an object where only the AE key was set.
        return "ae modes " + Arrays.toString(SemCameraCharacteristics.get(characteristics,
                SemCameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)) + ", session keys "
                + SemCameraCharacteristics.getAvailableSessionKeys(characteristics);
    }

    /** The device's floating features, in a file the stand-in reads (a setting points at it). */
    public static void floatingFeatures(String... lines) throws Exception {
        // createTempFile names a new file every call. Each argument is written as one line, e.g.
        // "SEC_FLOATING_FEATURE_KNOX_SUPPORT_UKS=true".
        File file = File.createTempFile("floating_feature", ".properties");
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
        // The property is set only after the writer is closed, so anything following the path
        // reads the whole file; each call repoints it at the newest file.
        System.setProperty("sem.floating_feature", file.getPath());
    }

    /** A system app's service answering an action, bound to the given binder under Robolectric. */
    public static void systemService(Context context, Intent intent, String packageName, IBinder binder) {
        // The service resolves as a system app's: FLAG_SYSTEM is on its application info, and its
        // name is the package plus ".Service", e.g. com.android.bluetooth.Service.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = packageName;
        info.serviceInfo.name = packageName + ".Service";
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = packageName;
        info.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
        // The bind entry is keyed by a copy of the intent with this component set, the explicit
        // form a caller builds after resolving; the copy leaves the caller's intent unchanged.
        ComponentName component = new ComponentName(packageName, info.serviceInfo.name);
        // The cast needs the application context to be an android.app.Application, or a
        // ClassCastException follows.
        shadowOf((android.app.Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(new Intent(intent).setComponent(component),
                        component, binder);
    }

    /** Runs a call that waits for a service connection on a worker thread while the main looper runs. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on a new thread while this thread idles the main looper every 10 ms, so a
        // service connection posted there is delivered and the waiting call can return. A call
        // that never finishes keeps this loop spinning; an exception thrown by the call comes out
        // of task.get wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    static String pageOffload(Context context) {
        // The binder is registered under IBluetoothPageOffload's class name as the action,
        // resolving to com.android.bluetooth as a system app.
        systemService(context, new Intent(IBluetoothPageOffload.class.getName()), "com.android.bluetooth",
                new PageOffloadService());
        List<BluetoothPageOffload> proxy = new ArrayList<>();
        BluetoothPageOffload.getBluetoothPageOffload(context, new BluetoothPageOffload.PageOffloadListener() {
            public void onServiceConnected(BluetoothPageOffload offload) {
                proxy.add(offload);
            }

            public void onServiceDisconnected() {
            }
        });
        // Until the looper is idled onServiceConnected has not run, and proxy.get(0) below would
        // throw IndexOutOfBoundsException.
        ShadowLooper.idleMainLooper();
        // getRemoteDevice needs only a well-formed address; this fixed one names the device for
        // all three calls.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        List<Integer> states = new ArrayList<>();
        BluetoothPageOffload offload = proxy.get(0);
        // The callback records each state reported for the device into states, which the summary
        // prints in arrival order.
        boolean started = offload.PageOffloadStart(device, (d, state) -> states.add(state));
        boolean running = offload.isPageOffloadRunning(device);
        boolean canceled = offload.PageOffloadCancel(device);
        return "started " + started + ", running " + running + ", canceled " + canceled + ", states " + states;
    }

    /** The key agent app: one per device. */
    static final SkpmAgentService SKPM_AGENT = new SkpmAgentService();

    /** The OCF key service is a system service; its key comes from the key agent app over a bind. */
    public static void ocfKeyHosts(Context context, SkpmAgentService agent) {
        // A lookup of "OcfKeyService" in the shadow service manager now returns an
        // OcfKeyServiceStandIn.
        ShadowServiceManager.addBinderService("OcfKeyService", IOcfKeyService.class, new OcfKeyServiceStandIn());
        // The bind entry is keyed by this exact intent, an action plus a package and no component,
        // so only a bind with the same action and package reaches the agent.
        Intent intent = new Intent("com.skms.android.agent.SkpmService").setPackage("com.skms.android.agent");
        shadowOf((android.app.Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName("com.skms.android.agent", "com.skms.android.agent.SkpmService"),
                        agent);
    }

    static String ocfKey(Context context) throws Exception {
        // The feature line and both hosts are put in place before the manager is made.
        floatingFeatures("SEC_FLOATING_FEATURE_KNOX_SUPPORT_UKS=true");
        ocfKeyHosts(context, SKPM_AGENT);
        SemOcfKeyServiceManager manager = new SemOcfKeyServiceManager(context);
        // The buffers hold 4096 and 128 bytes; the calls return how many they filled, and only
        // those prefixes are used below.
        byte[] chain = new byte[4096];
        byte[] signature = new byte[128];
        // Both calls go through offMain because they wait for the agent's bind, whose connection
        // is delivered on the main looper.
        int chainLength = offMain(() -> manager.getCertificateChain(chain));
        int signatureLength = offMain(() -> manager.sign("hello".getBytes(), signature));
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA");
        // The chain's first chainLength bytes are read as an X.509 EC public key; bytes in any
        // other form make generatePublic throw InvalidKeySpecException and fail the method. verify
        // then checks the SHA-256 ECDSA signature over "hello".
        verifier.initVerify(java.security.KeyFactory.getInstance("EC").generatePublic(
                new java.security.spec.X509EncodedKeySpec(Arrays.copyOf(chain, chainLength))));
        verifier.update("hello".getBytes());
        return "supported " + manager.isSupported() + ", chain " + chainLength + " bytes, signature "
                + signatureLength + " bytes, verifies under the chain's key "
                + verifier.verify(Arrays.copyOf(signature, signatureLength));
    }

    /** A view's owner sets up its image filters; the platform's renderer draws them. */
    static String imageFilters() throws Exception {
        // The filters only hold their settings here; the summary reads them back, and the clone
        // shows whether setRadius's value is copied into it.
        SemBoxBlurImageFilter box = new SemBoxBlurImageFilter();
        box.setRadius(40f);
        box.setRadiusAnimation(0f, 40f, 300, 0, null);
        SemColorAdjustImageFilter color = new SemColorAdjustImageFilter();
        color.setSaturationLevel(0.5f);
        color.setContrastLevel(1.2f);
        SemUnfocusBlurImageFilter unfocus = new SemUnfocusBlurImageFilter();
        unfocus.setRadius(300f);
        unfocus.setBokehFactor(0.3f);
        SemZoomBlurImageFilter zoom = new SemZoomBlurImageFilter();
        zoom.setZoomRatio(2f);
        zoom.setZoomCenter(0.25f, 0.75f);
        SemBitmapColorMaskImageFilter mask = new SemBitmapColorMaskImageFilter();
        mask.setColor(0x80FF0000);
        // mask.getColor is printed with Arrays.toString, so it returns an array rather than the
        // single int given to setColor.
        return "box radius " + box.getRadius() + " (clone " + box.clone().getRadius() + "), saturation "
                + color.getSaturationLevel() + ", contrast " + color.getContrastLevel() + ", unfocus radius "
                + unfocus.getRadius() + " bokeh " + unfocus.getBokehFactor() + ", zoom " + zoom.getZoomRatio()
                + ", mask color " + Arrays.toString(mask.getColor());
    }

    /** The platform's virtual space manager opens a session over its service and hands it out. */
    static String virtualSpace() throws Exception {
        // The session's IVSSession constructor is reached by reflection with setAccessible and
        // given a VirtualSpaceSession.
        java.lang.reflect.Constructor<SemVirtualSpaceSession> open =
                SemVirtualSpaceSession.class.getDeclaredConstructor(IVSSession.class);
        open.setAccessible(true);
        SemVirtualSpaceSession session = open.newInstance(new VirtualSpaceSession());
        SemVirtualSpaceScreen screen = session.createScreen(1280, 720, 240,
                SemVirtualSpaceScreen.FLAG_REDIRECT_MAIN_DISPLAY);
        List<String> states = new ArrayList<>();
        // The listener is registered after createScreen returns, so only events after this point
        // are recorded.
        screen.registerStateListener(new SemVirtualSpaceScreen.StateListener() {
            public void onReady(SemVirtualSpaceScreen s) {
                states.add("ready");
            }

            public void onClosed(SemVirtualSpaceScreen s) {
                states.add("closed");
            }

            public void onLost(SemVirtualSpaceScreen s) {
                states.add("lost");
            }
        });
        screen.setRotation(android.view.Surface.ROTATION_90);
        String result = "size " + screen.getSize() + ", bounds " + screen.getBounds() + ", rotation "
                + screen.getRotation();
        // close runs after the size, bounds and rotation are read but before states is printed, so
        // any event fired by closing shows in the list.
        session.close();
        return result + ", states " + states;
    }

    /** The platform's MTP server shares files with the connected host through a virtual storage. */
    static String virtualStorage(Context context) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "vmtp-" + System.nanoTime());
        dir.mkdirs();
        File photo = new File(dir, "photo.jpg");
        File song = new File(dir, "song.mp3");
        // Each file holds three bytes, so the two shared files carry 6 bytes of content together.
        new FileWriter(photo).append("jpg").close();
        new FileWriter(song).append("mp3").close();
        // VStorageShare is loaded by name and built through its (String[], Context) constructor
        // with setAccessible; the result is used as a VStorage.
        java.lang.reflect.Constructor<?> share = Class.forName("android.mtp.VStorageShare")
                .getDeclaredConstructor(String[].class, Context.class);
        share.setAccessible(true);
        VStorage storage = (VStorage) share.newInstance(new String[] {photo.getPath(), song.getPath()}, context);
        // The root listing is counted once before and once after the photo is removed.
        int before = storage.getList(VStorage.OBJECT_HANDLE_ROOT).length;
        storage.removeFile(photo.getPath());
        return storage.getName() + ": " + before + " objects, " + storage.getTotalSize() + " bytes; after remove "
                + storage.getList(VStorage.OBJECT_HANDLE_ROOT).length;
    }

    /** The MTP server hears of a new song in a music folder the host has not opened yet, then of one after. */
    static String folderListing(Context context) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "vmtp-music-" + System.nanoTime());
        dir.mkdirs();
        // set.flac exists before the folder object is made, but it is only listed once addFile is
        // called for it.
        new FileWriter(new File(dir, "set.flac")).append("flac").close();
        VStorage storage = new VStorage(context, VStorage.VIRTUAL_STORAGE_CATEGORY, VStorage.VIRTUAL_STORAGEACCESS_RD);
        // V1levelDir's nine-argument constructor is reached by reflection and given a fresh id
        // from the storage, the folder path, the title "Music", the extensions mp3 and flac, the
        // storage and false.
        java.lang.reflect.Constructor<?> folder = Class.forName("android.mtp.V1levelDir").getDeclaredConstructor(
                int.class, int.class, int.class, String.class, String.class, String.class, String[].class,
                VStorage.class, boolean.class);
        folder.setAccessible(true);
        Object music = folder.newInstance(storage.getNewID(), 0, 2, dir.getPath(), "Music", null,
                new String[] {"mp3", "flac"}, storage, false);
        java.lang.reflect.Method addFile = music.getClass().getMethod("addFile", String.class);
        java.lang.reflect.Method getList = music.getClass().getMethod("getList");
        // getMethod finds public methods only; setAccessible still lets invoke work when the
        // declaring class itself is not public.
        addFile.setAccessible(true);
        getList.setAccessible(true);
        addFile.invoke(music, new File(dir, "set.flac").getPath());
        String first = titles((VObject[]) getList.invoke(music));
        // encore.mp3 is written only after the first listing and then passed to addFile, so the
        // second listing shows how a file added later is listed.
        new FileWriter(new File(dir, "encore.mp3")).append("mp3").close();
        addFile.invoke(music, new File(dir, "encore.mp3").getPath());
        return "first listing " + first + ", after a new file " + titles((VObject[]) getList.invoke(music));
    }

    /**
     * Collects each object's mTitle in array order; an empty array gives "[]".
     */
    private static String titles(VObject[] objects) {
        List<String> titles = new ArrayList<>();
        for (VObject object : objects) {
            titles.add(object.mTitle);
        }
        return titles.toString();
    }

    /** The clipboard service asks whether a running app may use the clipboard, before and after the
     * platform stored its process info. */
    static String clipboardAccess(Context context) {
        // The shadowed activity manager reports this process (pid 4242, uid 10123) as the only one
        // running.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.example.notes", 4242, new String[] {"com.example.notes"});
        process.uid = 10123;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(process));
        // The same query is made before and after storePinfo stores pid 4242 with uid 10123;
        // checkProcessInfo then asks about that pid under uid 10999.
        boolean before = Clipboardprotection.isPackageAllowed(true, true, true, "com.example.notes", context);
        Clipboardprotection.storePinfo(4242, 10123, "com.example.notes");
        boolean after = Clipboardprotection.isPackageAllowed(true, true, true, "com.example.notes", context);
        boolean otherUid = Clipboardprotection.checkProcessInfo(4242, 10999, "com.example.notes", "binder");
        return "allowed before storePinfo " + before + ", after " + after + "; same pid under another uid "
                + otherUid;
    }

    /** The clipboard service keeps a user's clips in files sealed with a key from secure storage. */
    static String clipboardStore() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "clp-" + System.nanoTime());
        // The subfolder "0" matches the user 0 passed to ssSave and ssLoad; the file path is given
        // as a String to one and a File to the other.
        new File(dir, "0").mkdirs();
        String file = new File(dir, "0/state").getPath();
        boolean saved = Clipboardprotection.ssSave(file, "copied text", 0);
        return "saved " + saved + ", loaded " + Clipboardprotection.ssLoad(new File(file), 0);
    }
}
