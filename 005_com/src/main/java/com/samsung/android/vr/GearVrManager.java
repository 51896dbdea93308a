/*
 * Client-side wrapper around an IGearVrManagerService binder: most public methods forward one call
 * to the service and turn a RemoteException into an unchecked exception. Four listener families
 * (XR state, task stack, AR state and Gear VR state) each keep a list of Handler-based delegates
 * guarded by mLock. The first registration in a family creates a single binder callback object and
 * registers it with the service, and removing the last listener of that family unregisters it.
 * Service callbacks arrive on binder threads and go to the matching handle method, which walks the
 * list under mLock and posts a message to each delegate, so each listener runs on the Looper of
 * the Handler it supplied. VR clock calls pass a per-instance Binder token to the service, and two
 * static helpers build explicit intents that start XR entry activities.
 */
package com.samsung.android.vr;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import java.util.ArrayList;

public final class GearVrManager implements SemGearVrManager {
    /**
     * Event codes for XrStateListener; each value equals the matching ACTION_ constant in
     * XrStateListenerDelegate. Codes are scoped per listener family, so the same number, such as
     * 1, stands for a different event in the AR, Gear VR, task and XR families.
     */
    public static final int EVENT_ACTIVITY_INTERCEPTED = 1;
    public static final int EVENT_ACTIVITY_RESUME_CHANGED = 2;
    public static final int EVENT_AR_STATE_CHANGED = 1;
    public static final int EVENT_BACK_PRESSED_ON_TASK_ROOT = 7;
    public static final int EVENT_FOCUSED_DISPLAY_CHANGED = 3;
    public static final int EVENT_GEARVR_STATE_CHANGED = 1;
    /**
     * EVENT_TASK_* and EVENT_BACK_PRESSED_ON_TASK_ROOT take the values 1 to 7, which match the
     * ACTION_TASK_* message codes that TaskStackListenerDelegate uses.
     */
    public static final int EVENT_TASK_CREATED = 1;
    public static final int EVENT_TASK_DISPLAY_CHANGED = 6;
    public static final int EVENT_TASK_FOCUSE_CHANGED = 5;
    public static final int EVENT_TASK_MOVE_TO_FRONT = 4;
    public static final int EVENT_TASK_REMOVAL_STARTED = 3;
    public static final int EVENT_TASK_REMOVED = 2;
    /**
     * Extra key that both intent builders use to carry the caller's flags int.
     */
    public static final String EXTRA_XR_FLAGS = "com.samsung.intent.extra.XR_FLAGS";
    public static final String FEATURE_HMT = "com.samsung.feature.hmt";
    public static final int FLAG_AR_HOME_ACTIVITY = 4194304;
    public static final int FLAG_AR_MODE = 2;
    public static final int FLAG_DUAL_MODE = 16;
    public static final int FLAG_GEAR_VR_ACTIVITY = 4096;
    public static final int FLAG_LOW_PERSISTENCE_ENABLED = 256;
    public static final int FLAG_PIXEL_ACTIVITY = 1048576;
    public static final int FLAG_SCENE_ACTIVITY = 2097152;
    public static final int FLAG_SXR_ACTIVITY = 8192;
    public static final int FLAG_VR_MODE = 1;
    public static final int FLAG_XR_DEFAULT = 0;
    public static final int FLAG_XR_DEFAULT_ACTIVITY = 32768;
    public static final int FLAG_XR_HOME_ACTIVITY = 16384;
    /**
     * FLAG_XR_MODE (3) is the bitwise OR of FLAG_VR_MODE (1) and FLAG_AR_MODE (2), so a test such
     * as (flags & FLAG_XR_MODE) != 0 matches either mode.
     */
    public static final int FLAG_XR_MODE = 3;
    public static final int HMT_EVENT_CONNECT = 4097;
    public static final int HMT_EVENT_DISABLE_VR_IMMERSIVE_MODE = 8388608;
    public static final int HMT_EVENT_DISCONNECT = 4098;
    public static final int HMT_EVENT_DOCK = 1;
    public static final int HMT_EVENT_ENABLE_VR_IMMERSIVE_MODE = 4194304;
    public static final int HMT_EVENT_HIDE_META_SCREEN = 33554432;
    public static final int HMT_EVENT_LOW_PERSISTENCE_ALLOWED = 262144;
    public static final int HMT_EVENT_LOW_PERSISTENCE_DISABLED = 131072;
    public static final int HMT_EVENT_LOW_PERSISTENCE_DISALLOWED = 524288;
    public static final int HMT_EVENT_LOW_PERSISTENCE_ENABLED = 65536;
    public static final int HMT_EVENT_MOUNT = 16;
    public static final int HMT_EVENT_PERSISTENT_VR_ENTERED = 1048576;
    public static final int HMT_EVENT_PERSISTENT_VR_EXITED = 2097152;
    public static final int HMT_EVENT_SHOW_META_SCREEN = 16777216;
    public static final int HMT_EVENT_UNDOCK = 2;
    public static final int HMT_EVENT_UNMOUNT = 32;
    public static final int HMT_EVENT_VR_ENTERED = 64;
    public static final int HMT_EVENT_VR_EXITED = 128;
    public static final String PACKAGENAME_BONDI_SERVICE = "com.samsung.android.app.ar.phoneservice";
    public static final String PACKAGENAME_OCULUS = "com.oculus.horizon";
    /**
     * Holds the same package string that createWaitActivityIntent writes as a literal.
     */
    public static final String PACKAGENAME_VRSERVICE = "com.samsung.android.hmt.vrsvc";
    private static final String TAG = "GearVrManager";
    private Context mContext;
    /**
     * Target of every forwarding method. Each remote call can throw RemoteException, which is
     * rethrown unchecked, so callers see no checked exceptions.
     */
    private IGearVrManagerService mService;
    /**
     * Paired with mARStateCallback: the callback is created when the first delegate is added and
     * cleared after the list becomes empty, so one binder registration serves all AR listeners of
     * this instance.
     */
    private final ArrayList<ARStateListenerDelegate> mARStateListeners;
    private ARStateCallback mARStateCallback;
    private final ArrayList<GearVrListenerDelegate> mGearVrListeners;
    private GearVrStateCallback mGearVrStateCallback;
    /**
     * Held around list changes, lookups and dispatch loops, and around the callback create and
     * drop steps, so a binder thread never iterates a list while it is being changed.
     */
    private Object mLock;
    private final ArrayList<TaskStackListenerDelegate> mTaskStackListeners;
    private TaskStackListenerCallback mTaskStackListenerCallback;
    /**
     * One Binder per manager instance, passed to the service by acquireVrClocks and
     * releaseVrClocks so both calls name the same client object. It also serves as the monitor
     * that serializes those two calls.
     */
    private final IBinder mToken;
    private final ArrayList<XrStateListenerDelegate> mXrListeners;
    private XrStateCallback mXrStateCallback;

    /**
     * Binder stub registered with the service for AR state. It runs on a binder thread and only
     * hands the two ints to handleARStateEvent, which posts them to each listener's thread.
     */
    private final class ARStateCallback extends IARStateCallbacks.Stub {
        /**
         * Captures the enclosing manager, set once in the constructor.
         */
        final GearVrManager manager;

        private ARStateCallback() {
            this.manager = GearVrManager.this;
        }

        public void onARStateChanged(int arg1, int arg2) {
            this.manager.handleARStateEvent(arg1, arg2);
        }
    }

    /**
     * Receives the service's event and argument unchanged, on the Looper of the Handler given at
     * registration.
     */
    public interface ARStateListener {
        void onARStateChanged(int event, int arg);
    }

    /**
     * Wraps one ARStateListener in a Handler so that events produced on binder threads are
     * delivered on the chosen Looper.
     */
    private static final class ARStateListenerDelegate extends Handler {
        private static final int ACTION_AR_EVENT_HANDLER = 1;
        public final ARStateListener mListener;

        public ARStateListenerDelegate(ARStateListener l, Handler handler) {
            // Uses the given handler's Looper, or else the calling thread's, so a registration
            // without a handler must happen on a thread that has a Looper. The last argument makes
            // the messages asynchronous, so sync barriers in the queue do not hold them back.
            super(handler != null ? handler.getLooper() : Looper.myLooper(), null, true);
            this.mListener = l;
        }

        /**
         * Both ints ride in the Message's arg1 and arg2 fields, so no extra object is created
         * beyond the pooled Message.
         */
        public void sendAREvent(int arg1, int arg2) {
            sendMessage(obtainMessage(ACTION_AR_EVENT_HANDLER, arg1, arg2));
        }

        /**
         * A null token removes every pending message and callback of this handler; unregistration
         * calls this so queued events are not delivered afterwards.
         */
        public void clearEvents() {
            removeCallbacksAndMessages(null);
        }

        /**
         * Runs on the delegate's Looper thread. Codes other than ACTION_AR_EVENT_HANDLER are
         * ignored.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_AR_EVENT_HANDLER:
                    this.mListener.onARStateChanged(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    public interface GearVrListener {
        void onGearVrStateChanged(int event, int arg);
    }

    /**
     * Same Handler pattern as ARStateListenerDelegate, carrying Gear VR state events in arg1 and
     * arg2.
     */
    private static final class GearVrListenerDelegate extends Handler {
        private static final int ACTION_GEARVR_EVENT_HANDLER = 1;
        public final GearVrListener mListener;

        public GearVrListenerDelegate(GearVrListener l, Handler handler) {
            // Falls back to the calling thread's Looper when no handler is given, with
            // asynchronous messages.
            super(handler != null ? handler.getLooper() : Looper.myLooper(), null, true);
            this.mListener = l;
        }

        public void sendGearVrEvent(int arg1, int arg2) {
            sendMessage(obtainMessage(ACTION_GEARVR_EVENT_HANDLER, arg1, arg2));
        }

        public void clearEvents() {
            removeCallbacksAndMessages(null);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_GEARVR_EVENT_HANDLER:
                    this.mListener.onGearVrStateChanged(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binder stub registered with the service for Gear VR state. It forwards each callback to
     * handleGearVrStateEvent, which fans out to every registered GearVrListener.
     */
    private final class GearVrStateCallback extends IGearVrStateCallbacks.Stub {
        final GearVrManager manager;

        private GearVrStateCallback() {
            this.manager = GearVrManager.this;
        }

        public void onGearVrStateChanged(int arg1, int arg2) {
            this.manager.handleGearVrStateEvent(arg1, arg2);
        }
    }

    /**
     * Single platform TaskStackListener that this class registers with mService. It overrides
     * seven callbacks, and each one calls the matching handle method of the enclosing manager.
     * Callbacks it does not override keep the base class behaviour and reach no listener here.
     */
    private final class TaskStackListenerCallback extends TaskStackListener {
        final GearVrManager manager;

        private TaskStackListenerCallback() {
            this.manager = GearVrManager.this;
        }

        public void onTaskCreated(int taskId, ComponentName componentName) {
            this.manager.handleTaskCreated(taskId, componentName);
        }

        public void onTaskRemoved(int taskId) {
            this.manager.handleTaskRemoved(taskId);
        }

        public void onTaskFocusChanged(int taskId, boolean focused) {
            this.manager.handleTaskFocusChanged(taskId, focused);
        }

        public void onTaskRemovalStarted(RunningTaskInfo taskInfo) {
            this.manager.handleTaskRemovalStarted(taskInfo);
        }

        public void onTaskDisplayChanged(int taskId, int newDisplayId) {
            this.manager.handleTaskDisplayChanged(taskId, newDisplayId);
        }

        public void onTaskMovedToFront(RunningTaskInfo taskInfo) {
            this.manager.handleTaskMoveToFront(taskInfo);
        }

        public void onBackPressedOnTaskRoot(RunningTaskInfo taskInfo) {
            this.manager.handleBackPressedOnTaskRoot(taskInfo);
        }

        /**
         * Debug text built from the owning context's package name and this object's hashCode, so
         * several instances can be told apart in logs.
         */
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("TaskStackListenerCallback[packageName=");
            stringBuilder.append(this.manager.mContext.getPackageName());
            stringBuilder.append(",hash=");
            stringBuilder.append(hashCode());
            return stringBuilder.toString();
        }
    }

    /**
     * Per-listener Handler for task events. Each send method packs the arguments into a Message
     * whose what is one of the ACTION_TASK_ codes, and handleMessage unpacks them on the
     * listener's Looper.
     */
    private static final class TaskStackListenerDelegate extends Handler {
        private static final int ACTION_TASK_BACKPRESSED_ON_TASKROOT = 7;
        private static final int ACTION_TASK_CREATED = 1;
        private static final int ACTION_TASK_DISPLAY_CHANGED = 6;
        private static final int ACTION_TASK_FOCUSE_CHANGED = 5;
        private static final int ACTION_TASK_MOVED_TO_FRONT = 4;
        private static final int ACTION_TASK_REMOVAL_STARTED = 3;
        private static final int ACTION_TASK_REMOVED = 2;
        /**
         * Typed as the platform TaskStackListener, whose callback methods declare RemoteException;
         * that is why handleMessage has a catch block.
         */
        public final TaskStackListener mListener;

        public TaskStackListenerDelegate(TaskStackListener l, Handler handler) {
            super(handler != null ? handler.getLooper() : Looper.myLooper(), null, true);
            this.mListener = l;
        }

        /**
         * The ComponentName goes in obj and the task id in arg1; arg2 is unused.
         */
        public void sendTaskCreatedEvent(int taskId, ComponentName componentName) {
            sendMessage(obtainMessage(ACTION_TASK_CREATED, taskId, 0, componentName));
        }

        public void sendTaskRemovedEvent(int taskId) {
            sendMessage(obtainMessage(ACTION_TASK_REMOVED, taskId, 0));
        }

        public void sendTaskFocuseChangedEvent(int taskId, boolean focused) {
            // arg2 carries the focus state as 1 (focused) or 0
            sendMessage(obtainMessage(ACTION_TASK_FOCUSE_CHANGED, taskId, focused ? 1 : 0));
        }

        /**
         * Task id in arg1 and new display id in arg2.
         */
        public void sendTaskDisplayChanged(int taskId, int displayId) {
            sendMessage(obtainMessage(ACTION_TASK_DISPLAY_CHANGED, taskId, displayId));
        }

        /**
         * The three RunningTaskInfo events carry the info object in obj, and both int arguments
         * are 0.
         */
        public void sendTaskRemovalStarted(RunningTaskInfo taskInfo) {
            sendMessage(obtainMessage(ACTION_TASK_REMOVAL_STARTED, 0, 0, taskInfo));
        }

        public void sendTaskMoveToFrontEvent(RunningTaskInfo taskInfo) {
            sendMessage(obtainMessage(ACTION_TASK_MOVED_TO_FRONT, 0, 0, taskInfo));
        }

        public void sendBackPressedOnTaskRoot(RunningTaskInfo task) {
            sendMessage(obtainMessage(ACTION_TASK_BACKPRESSED_ON_TASKROOT, 0, 0, task));
        }

        public void clearEvents() {
            removeCallbacksAndMessages(null);
        }

        /**
         * Each case casts msg.obj back to the type its send method stored, so a code and its
         * payload type must stay paired.
         */
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ACTION_TASK_CREATED:
                        this.mListener.onTaskCreated(msg.arg1, (ComponentName) msg.obj);
                        break;
                    case ACTION_TASK_REMOVED:
                        this.mListener.onTaskRemoved(msg.arg1);
                        break;
                    case ACTION_TASK_REMOVAL_STARTED:
                        this.mListener.onTaskRemovalStarted((RunningTaskInfo) msg.obj);
                        break;
                    case ACTION_TASK_MOVED_TO_FRONT:
                        this.mListener.onTaskMovedToFront((RunningTaskInfo) msg.obj);
                        break;
                    case ACTION_TASK_FOCUSE_CHANGED:
                        TaskStackListener taskStackListener = this.mListener;
                        int taskId = msg.arg1;
                        // Only the value 1 maps back to true; any other arg2 is read as not
                        // focused.
                        boolean focused = msg.arg2 == 1;
                        taskStackListener.onTaskFocusChanged(taskId, focused);
                        break;
                    case ACTION_TASK_DISPLAY_CHANGED:
                        this.mListener.onTaskDisplayChanged(msg.arg1, msg.arg2);
                        break;
                    case ACTION_TASK_BACKPRESSED_ON_TASKROOT:
                        this.mListener.onBackPressedOnTaskRoot((RunningTaskInfo) msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Callbacks for XR activity events, delivered on the Looper chosen at registration.
     */
    public interface XrStateListener {
        /**
         * The uri parameter is an int and travels in the message's arg2.
         */
        void onActivityIntercepted(int flags, int uri, Bundle metaData);

        void onActivityResumeChanged(int state, Bundle metaData);

        void onFocusedDisplayChanged(int displayId);
    }

    /**
     * Per-listener Handler for XR events; message codes 1 to 3 match EVENT_ACTIVITY_INTERCEPTED,
     * EVENT_ACTIVITY_RESUME_CHANGED and EVENT_FOCUSED_DISPLAY_CHANGED.
     */
    private static final class XrStateListenerDelegate extends Handler {
        private static final int ACTION_ACTIVITY_INTERCEPTED = 1;
        private static final int ACTION_ACTIVITY_RESUME_CHANGED = 2;
        private static final int ACTION_FOCUSED_DISPLAY_CHANGED = 3;
        public final XrStateListener mListener;

        public XrStateListenerDelegate(XrStateListener l, Handler handler) {
            super(handler != null ? handler.getLooper() : Looper.myLooper(), null, true);
            this.mListener = l;
        }

        /**
         * flags go in arg1, uri in arg2 and the Bundle in obj.
         */
        public void sendStartActivityInterceptedEvent(int arg1, int arg2, Bundle bundle) {
            sendMessage(obtainMessage(ACTION_ACTIVITY_INTERCEPTED, arg1, arg2, bundle));
        }

        /**
         * The state goes in arg1 and the Bundle in obj; arg2 is left 0.
         */
        public void sendActivityResumeChangedEvent(int arg1, Bundle bundle) {
            sendMessage(obtainMessage(ACTION_ACTIVITY_RESUME_CHANGED, arg1, 0, bundle));
        }

        public void sendFocusedDisplayChangedEvent(int arg1) {
            sendMessage(obtainMessage(ACTION_FOCUSED_DISPLAY_CHANGED, arg1, 0));
        }

        public void clearEvents() {
            removeCallbacksAndMessages(null);
        }

        /**
         * Casts obj back to Bundle for the two events that carry one; the focused-display event
         * uses only arg1.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_ACTIVITY_INTERCEPTED:
                    this.mListener.onActivityIntercepted(msg.arg1, msg.arg2, (Bundle) msg.obj);
                    break;
                case ACTION_ACTIVITY_RESUME_CHANGED:
                    this.mListener.onActivityResumeChanged(msg.arg1, (Bundle) msg.obj);
                    break;
                case ACTION_FOCUSED_DISPLAY_CHANGED:
                    this.mListener.onFocusedDisplayChanged(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binder stub registered with the service for XR state. It forwards to the three XR handle
     * methods, which post to every XrStateListenerDelegate.
     */
    private final class XrStateCallback extends IXrStateCallbacks.Stub {
        final GearVrManager manager;

        private XrStateCallback() {
            this.manager = GearVrManager.this;
        }

        public void onActivityIntercepted(int arg1, int arg2, Bundle bundle) {
            this.manager.handleXrStartActivityIntercepted(arg1, arg2, bundle);
        }

        public void onActivityResumeChanged(int arg1, Bundle bundle) {
            this.manager.handleActivityResumeChanged(arg1, bundle);
        }

        public void onFocusedDisplayChanged(int arg1) {
            this.manager.handleFocusedDisplayChanged(arg1);
        }

        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("XrStateCallback[packageName=");
            stringBuilder.append(this.manager.mContext.getPackageName());
            stringBuilder.append(",hash=");
            stringBuilder.append(hashCode());
            return stringBuilder.toString();
        }
    }

    /**
     * Builds an explicit intent for the AR service package with the START_XR_ENTRY action,
     * carrying the target package name, the IntentSender to launch and the flags. For example,
     * flags FLAG_VR_MODE puts 1 under EXTRA_XR_FLAGS. It only builds the intent; nothing is sent
     * here.
     */
    public static Intent createPendingActivityIntent(String packageName, IntentSender activityIntent, int flags) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGENAME_BONDI_SERVICE);
        intent.setAction("com.samsung.intent.action.START_XR_ENTRY");
        intent.putExtra("android.intent.extra.PACKAGE_NAME", packageName);
        intent.putExtra("android.intent.extra.INTENT", activityIntent);
        intent.putExtra(EXTRA_XR_FLAGS, flags);
        return intent;
    }

    /**
     * Same extras as createPendingActivityIntent, but addressed to the VR service package with the
     * HMT_START_XR_ENTRY action.
     */
    public static Intent createWaitActivityIntent(String packageName, IntentSender activityIntent, int flags) {
        Intent intent = new Intent();
        intent.setPackage("com.samsung.android.hmt.vrsvc");
        intent.setAction("com.samsung.intent.action.HMT_START_XR_ENTRY");
        intent.putExtra("android.intent.extra.PACKAGE_NAME", packageName);
        intent.putExtra("android.intent.extra.INTENT", activityIntent);
        intent.putExtra(EXTRA_XR_FLAGS, flags);
        return intent;
    }

    /**
     * Starts with all four lists empty and no binder callbacks; each callback is created only when
     * the first listener of its family registers. The token is a new Binder for each instance.
     */
    public GearVrManager(Context context, IGearVrManagerService service) {
        this.mXrListeners = new ArrayList();
        this.mTaskStackListeners = new ArrayList();
        this.mARStateListeners = new ArrayList();
        this.mGearVrListeners = new ArrayList();
        this.mLock = new Object();
        this.mContext = context;
        this.mService = service;
        this.mToken = new Binder();
    }

    /**
     * Forwards a named option string to the service; getParameter reads one back the same way.
     */
    public void setParameter(String param, String value) {
        try {
            this.mService.setSystemOption(param, value);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getParameter(String param) {
        try {
            return this.mService.getSystemOption(param);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * setConnect and isConnect forward directly to the service and keep no local state.
     */
    public void setConnect(boolean enable) {
        try {
            this.mService.setConnect(enable);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isConnect() {
        try {
            return this.mService.isConnect();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always throws, without calling the service; isConnect is the method that queries it.
     */
    @Deprecated
    public boolean isConnected() {
        throw new RuntimeException("Not support");
    }

    public void setArDeveloperMode(boolean enable) {
        try {
            this.mService.setArDeveloperMode(enable);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isDock() {
        try {
            return this.mService.isDock();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads and writes of persistent VR mode both go to the service; nothing is cached here.
     */
    public boolean isPersistentVrMode() {
        try {
            return this.mService.isPersistentVrMode();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setPersistentVrMode(boolean enabled) {
        try {
            this.mService.setPersistentVrMode(enabled);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * isMount and isMounted call two different service methods; this class only forwards each
     * result.
     */
    public boolean isMount() {
        try {
            return this.mService.isMount();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isMounted() {
        try {
            return this.mService.isMounted();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setMount(boolean enabled) {
        try {
            this.mService.setMount(enabled);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes the event code and argument through unchanged; any listener notification happens
     * through the service and the registered callbacks.
     */
    public void notifyHmtEventChanged(int event, int arg) {
        try {
            this.mService.notifyHmtEventChanged(event, arg);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A listener already present, matched by identity, is ignored, so its first Handler stays in
     * effect. The service registration happens while mLock is held, and only when no XR callback
     * exists yet.
     */
    public void registerXrListener(XrStateListener listener, Handler handler) {
        synchronized (this.mLock) {
            if (findXrListenerLocked(listener) < 0) {
                this.mXrListeners.add(new XrStateListenerDelegate(listener, handler));
                registerXrStateCallbackIfNeededLocked();
            }
        }
    }

    /**
     * Drops the listener's queued messages before removing its delegate. When the list becomes
     * empty, the service callback is unregistered. An unknown listener is ignored, while a null
     * listener throws.
     */
    public void unregisterXrListener(XrStateListener listener) {
        if (this.mXrListeners != null) {
            if (listener == null) {
                throw new IllegalArgumentException("listener must not be null");
            }
            synchronized (this.mLock) {
                int i = findXrListenerLocked(listener);
                if (i >= 0) {
                    this.mXrListeners.get(i).clearEvents();
                    this.mXrListeners.remove(i);
                    if (this.mXrListeners.size() == 0) {
                        unregisterXrStateCallbackIfNeededLocked();
                    }
                }
            }
        }
    }

    /**
     * Same pattern as registerXrListener: duplicates are skipped by identity, and the first task
     * listener triggers the single service registration.
     */
    public void registerTaskStackListener(TaskStackListener listener, Handler handler) {
        synchronized (this.mLock) {
            if (findTaskStackListenerLocked(listener) < 0) {
                this.mTaskStackListeners.add(new TaskStackListenerDelegate(listener, handler));
                registerTaskListenerCallbackIfNeededLocked();
            }
        }
    }

    /**
     * Does nothing when no task callback is registered, a check made before taking mLock.
     * Otherwise it clears the delegate's pending events, removes it, and unregisters the callback
     * after the last listener leaves.
     */
    public void unregisterTaskStackListener(TaskStackListener listener) {
        if (this.mTaskStackListenerCallback != null) {
            if (listener == null) {
                throw new IllegalArgumentException("listener must not be null");
            }
            synchronized (this.mLock) {
                int i = findTaskStackListenerLocked(listener);
                if (i >= 0) {
                    this.mTaskStackListeners.get(i).clearEvents();
                    this.mTaskStackListeners.remove(i);
                    if (this.mTaskStackListeners.size() == 0) {
                        unregisterTaskStackListenerCallbackIfNeededLocked();
                    }
                }
            }
        }
    }

    /**
     * Adds an AR delegate unless the same listener object is already present, then registers the
     * AR callback with the service if none exists.
     */
    public void registerARStateListener(ARStateListener listener, Handler handler) {
        synchronized (this.mLock) {
            if (findARStateListenerLocked(listener) < 0) {
                this.mARStateListeners.add(new ARStateListenerDelegate(listener, handler));
                registerARListenerCallbackIfNeededLocked();
            }
        }
    }

    /**
     * Does nothing when no AR callback exists; otherwise it removes the listener's delegate and,
     * once the list is empty, unregisters the callback.
     */
    public void unregisterARStateListener(ARStateListener listener) {
        if (this.mARStateCallback != null) {
            if (listener == null) {
                throw new IllegalArgumentException("listener must not be null");
            }
            synchronized (this.mLock) {
                int i = findARStateListenerLocked(listener);
                if (i >= 0) {
                    this.mARStateListeners.get(i).clearEvents();
                    this.mARStateListeners.remove(i);
                    if (this.mARStateListeners.size() == 0) {
                        unregisterARStateCallbackIfNeededLocked();
                    }
                }
            }
        }
    }

    /**
     * Adds a Gear VR delegate unless the same listener object is already present, then registers
     * the Gear VR callback with the service if none exists.
     */
    public void registerGearVrListener(GearVrListener listener, Handler handler) {
        synchronized (this.mLock) {
            if (findGearVrListenerLocked(listener) < 0) {
                this.mGearVrListeners.add(new GearVrListenerDelegate(listener, handler));
                registerGearVrCallbackIfNeededLocked();
            }
        }
    }

    /**
     * Removes the Gear VR delegate after clearing its queued events, and unregisters the Gear VR
     * callback once no listeners remain. A null listener throws.
     */
    public void unregisterGearVrListener(GearVrListener listener) {
        if (this.mGearVrListeners != null) {
            if (listener == null) {
                throw new IllegalArgumentException("listener must not be null");
            }
            synchronized (this.mLock) {
                int i = findGearVrListenerLocked(listener);
                if (i >= 0) {
                    this.mGearVrListeners.get(i).clearEvents();
                    this.mGearVrListeners.remove(i);
                    if (this.mGearVrListeners.size() == 0) {
                        unregisterVrStateCallbackIfNeededLocked();
                    }
                }
            }
        }
    }

    /**
     * Holding the token's monitor serializes acquire and release calls from this instance. The int
     * array comes back from the service unchanged.
     */
    public int[] acquireVrClocks(String packageName, int gpu, int cpu) {
        int[] result;
        try {
            synchronized (this.mToken) {
                result = this.mService.acquireVrClocks(this.mToken, packageName, gpu, cpu);
            }
            return result;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same token as acquireVrClocks, so the service sees the same client for both calls.
     */
    public boolean releaseVrClocks(String packageName) {
        boolean result;
        try {
            synchronized (this.mToken) {
                result = this.mService.releaseVrClocks(this.mToken, packageName);
            }
            return result;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Forwards the thread id and CPU list; the int result comes from the service as is.
     */
    public int setThreadAffinity(int tid, int[] cpus) {
        try {
            return this.mService.setThreadAffinity(tid, cpus);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setThreadGroup(int tid, int group) {
        try {
            return this.mService.setThreadGroup(tid, group);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setThreadScheduler(int tid, int schedClass, int prio) {
        try {
            return this.mService.setThreadScheduler(tid, schedClass, prio);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identifies the caller as "uid:" plus its uid, for example uid 10123 gives "uid:10123", and
     * sends it with this process's pid, the thread id and the tgid.
     */
    public boolean setVrThread(int tid, int tgid) {
        try {
            IGearVrManagerService iGearVrManagerService = this.mService;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("uid:");
            stringBuilder.append(Process.myUid());
            return iGearVrManagerService.setThreadSchedFifo(stringBuilder.toString(), Process.myPid(), tid, tgid);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes the same setThreadSchedFifo call as setVrThread but passes 0 as the tgid.
     */
    public boolean resetVrThread(int tid) {
        try {
            IGearVrManagerService iGearVrManagerService = this.mService;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("uid:");
            stringBuilder.append(Process.myUid());
            return iGearVrManagerService.setThreadSchedFifo(stringBuilder.toString(), Process.myPid(), tid, 0);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Caller must hold mLock. The field is assigned before the remote call, so it stays non-null
     * even if that call throws.
     */
    private void registerXrStateCallbackIfNeededLocked() {
        if (this.mXrStateCallback == null) {
            this.mXrStateCallback = new XrStateCallback();
            try {
                this.mService.registerXrStateListener(this.mXrStateCallback);
            } catch (RemoteException e) {
                // rethrowFromSystemServer turns the RemoteException into an unchecked exception,
                // unlike the public methods, which wrap it in RuntimeException.
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * The field is cleared only after the remote unregister returns, so if the call throws, the
     * callback stays recorded as registered.
     */
    private void unregisterXrStateCallbackIfNeededLocked() {
        if (this.mXrStateCallback != null) {
            try {
                this.mService.unregisterXrStateListener(this.mXrStateCallback);
                this.mXrStateCallback = null;
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Caller must hold mLock; creates and registers the Gear VR callback only on the first Gear VR
     * listener.
     */
    private void registerGearVrCallbackIfNeededLocked() {
        if (this.mGearVrStateCallback == null) {
            this.mGearVrStateCallback = new GearVrStateCallback();
            try {
                this.mService.registerVrStateListener(this.mGearVrStateCallback);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Called after the last Gear VR listener is removed; the field is reset only once the service
     * call succeeds.
     */
    private void unregisterVrStateCallbackIfNeededLocked() {
        if (this.mGearVrStateCallback != null) {
            try {
                this.mService.unregisterVrStateListener(this.mGearVrStateCallback);
                this.mGearVrStateCallback = null;
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Caller must hold mLock; creates and registers the AR callback only on the first AR listener.
     */
    private void registerARListenerCallbackIfNeededLocked() {
        if (this.mARStateCallback == null) {
            this.mARStateCallback = new ARStateCallback();
            try {
                this.mService.registerARStateListener(this.mARStateCallback);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Unregisters the AR callback and clears the field only after the remote call returns
     * normally.
     */
    private void unregisterARStateCallbackIfNeededLocked() {
        if (this.mARStateCallback != null) {
            try {
                this.mService.unregisterARStateListener(this.mARStateCallback);
                this.mARStateCallback = null;
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Caller must hold mLock; creates and registers the single task callback when the first task
     * listener arrives.
     */
    private void registerTaskListenerCallbackIfNeededLocked() {
        if (this.mTaskStackListenerCallback == null) {
            this.mTaskStackListenerCallback = new TaskStackListenerCallback();
            try {
                this.mService.registerTaskStackListener(this.mTaskStackListenerCallback);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Unregisters the task callback and clears the field only after the remote call returns
     * normally.
     */
    private void unregisterTaskStackListenerCallbackIfNeededLocked() {
        if (this.mTaskStackListenerCallback != null) {
            try {
                this.mService.unregisterTaskStackListener(this.mTaskStackListenerCallback);
                this.mTaskStackListenerCallback = null;
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Linear scan that compares listener objects by reference, not equals, and returns the first
     * matching index or -1. Because registration skips duplicates, at most one match exists.
     */
    private int findGearVrListenerLocked(GearVrListener listener) {
        int oldXrListenerIndex = -1;
        int N = this.mGearVrListeners.size();
        for (int i = 0; i < N; i++) {
            if (this.mGearVrListeners.get(i).mListener == listener) {
                return i;
            }
        }
        return oldXrListenerIndex;
    }

    /**
     * Reference lookup in the AR list; returns -1 when absent.
     */
    private int findARStateListenerLocked(ARStateListener listener) {
        int oldXrListenerIndex = -1;
        int N = this.mARStateListeners.size();
        for (int i = 0; i < N; i++) {
            if (this.mARStateListeners.get(i).mListener == listener) {
                return i;
            }
        }
        return oldXrListenerIndex;
    }

    /**
     * Reference lookup in the task list; returns -1 when absent.
     */
    private int findTaskStackListenerLocked(TaskStackListener listener) {
        int oldXrListenerIndex = -1;
        int N = this.mTaskStackListeners.size();
        for (int i = 0; i < N; i++) {
            if (this.mTaskStackListeners.get(i).mListener == listener) {
                return i;
            }
        }
        return oldXrListenerIndex;
    }

    /**
     * Reference lookup in the XR list; returns -1 when absent.
     */
    private int findXrListenerLocked(XrStateListener listener) {
        int oldXrListenerIndex = -1;
        int N = this.mXrListeners.size();
        for (int i = 0; i < N; i++) {
            if (this.mXrListeners.get(i).mListener == listener) {
                return i;
            }
        }
        return oldXrListenerIndex;
    }

    /**
     * Runs on a binder thread. It posts under mLock to each delegate, so the lists cannot change
     * mid-loop, and every delegate receives the same Bundle instance.
     */
    private void handleXrStartActivityIntercepted(int flags, int uri, Bundle metaData) {
        synchronized (this.mLock) {
            int N = this.mXrListeners.size();
            for (int i = 0; i < N; i++) {
                this.mXrListeners.get(i).sendStartActivityInterceptedEvent(flags, uri, metaData);
            }
        }
    }

    /**
     * Posts the resume state and Bundle to every XR delegate; delivery happens later on each
     * delegate's Looper.
     */
    private void handleActivityResumeChanged(int state, Bundle metaData) {
        synchronized (this.mLock) {
            int N = this.mXrListeners.size();
            for (int i = 0; i < N; i++) {
                this.mXrListeners.get(i).sendActivityResumeChangedEvent(state, metaData);
            }
        }
    }

    /**
     * Posts the new display id to every XR delegate.
     */
    private void handleFocusedDisplayChanged(int displayId) {
        synchronized (this.mLock) {
            int N = this.mXrListeners.size();
            for (int i = 0; i < N; i++) {
                this.mXrListeners.get(i).sendFocusedDisplayChangedEvent(displayId);
            }
        }
    }

    /**
     * Fans the task-created event out to each task delegate in registration order; the listeners
     * run later on their own Loopers.
     */
    private void handleTaskCreated(int taskId, ComponentName componentName) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendTaskCreatedEvent(taskId, componentName);
            }
        }
    }

    /**
     * Posts the removed task id to every task delegate.
     */
    private void handleTaskRemoved(int taskId) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendTaskRemovedEvent(taskId);
            }
        }
    }

    /**
     * Posts the task id and focus flag, which the delegate encodes as 1 or 0.
     */
    private void handleTaskFocusChanged(int taskId, boolean focused) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendTaskFocuseChangedEvent(taskId, focused);
            }
        }
    }

    /**
     * Posts the same RunningTaskInfo object to every task delegate.
     */
    private void handleTaskMoveToFront(RunningTaskInfo taskInfo) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendTaskMoveToFrontEvent(taskInfo);
            }
        }
    }

    /**
     * Posts the task id and new display id to every task delegate.
     */
    private void handleTaskDisplayChanged(int taskId, int displayId) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendTaskDisplayChanged(taskId, displayId);
            }
        }
    }

    /**
     * Posts the RunningTaskInfo for a task whose removal has started.
     */
    private void handleTaskRemovalStarted(RunningTaskInfo taskInfo) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendTaskRemovalStarted(taskInfo);
            }
        }
    }

    /**
     * Posts the RunningTaskInfo of the task whose root received a back press.
     */
    private void handleBackPressedOnTaskRoot(RunningTaskInfo taskInfo) {
        synchronized (this.mLock) {
            int N = this.mTaskStackListeners.size();
            for (int i = 0; i < N; i++) {
                this.mTaskStackListeners.get(i).sendBackPressedOnTaskRoot(taskInfo);
            }
        }
    }

    /**
     * Binder-thread entry for AR events; posts both ints to each AR delegate under mLock.
     */
    private void handleARStateEvent(int arg1, int arg2) {
        synchronized (this.mLock) {
            int N = this.mARStateListeners.size();
            for (int i = 0; i < N; i++) {
                this.mARStateListeners.get(i).sendAREvent(arg1, arg2);
            }
        }
    }

    /**
     * Binder-thread entry for Gear VR events; posts both ints to each Gear VR delegate under
     * mLock.
     */
    private void handleGearVrStateEvent(int arg1, int arg2) {
        synchronized (this.mLock) {
            int N = this.mGearVrListeners.size();
            for (int i = 0; i < N; i++) {
                this.mGearVrListeners.get(i).sendGearVrEvent(arg1, arg2);
            }
        }
    }
}
