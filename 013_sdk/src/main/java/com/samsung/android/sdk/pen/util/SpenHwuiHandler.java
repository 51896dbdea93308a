/*
 * Reaches hidden Android rendering classes through reflection so that a native GL draw functor can
 * be hooked into hardware-accelerated drawing and also run on demand. The static draw-callback and
 * view-root methods must first be resolved by isHWUISupported(), which tries each canvas class and
 * method pair in turn, because every later call uses them. construct() then records the view, the
 * calling thread and the functor handle, and it looks for the view's root. setGLDrawCallback()
 * hands the functor to a canvas during drawing. invoke() runs the functor directly: on API 21 and
 * up through the root's invokeFunctor, and below that by attaching, invoking and detaching it on
 * the renderer's canvas.
 */
package com.samsung.android.sdk.pen.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Class that handles the functionality of accessing hwui mode
 * 
 * @hide
 */
public class SpenHwuiHandler {
    private static final String TAG = "SpenHwuiHandler";
    /**
     * Static, so it is shared by every instance; it takes an int argument below API 21 and a long
     * one from API 21 on.
     */
    private static Method mCallDrawGLFunctionMethod = null;
    /**
     * Native functor handle; below API 21 it is cast to int before every reflective call, so only
     * its low 32 bits reach the platform there.
     */
    private long mNativeDrawGLFunctor = 0;

    private static Method mGetViewRootImplMethod;
    private static final String VIEW_ROOT_IMPL_CLASS = "android.view.ViewRootImpl";
    private static final String WINDOW_MANAGER_GLOBAL_CLASS = "android.view.WindowManagerGlobal";
    private static Method mInvokeFunctor = null;
    /**
     * Cached root of mView, filled by createInvoke or lazily by canInvoke; once it is non-null it
     * is never looked up again.
     */
    private Object mViewRootImpl = null;
    private View mView = null;
    /**
     * Id of the thread that called construct, which draw() compares against.
     */
    private long mThreadId = 0;

    /**
     * Tried in this order by isHWUISupported, and the first pair whose class and method both
     * resolve wins.
     */
    private static final String[][] mReflectionMap = new String[][] {
            { "android.view.DisplayListCanvas", "callDrawGLFunction2" },
            { "android.view.GLES20Canvas", "callDrawGLFunction" },
            { "android.view.GLES20Canvas", "callDrawGLFunction2" },
    };

    /* For under L case */
    private static Field mCanvasField = null;
    /**
     * Below API 21, invoke() follows these fields in turn: from the root to its attach info, then
     * to the hardware renderer, then to that renderer's canvas.
     */
    private static Field mAttachInfoField = null;
    private static Field mHardwareRendererField = null;

    private static Method mAttachFunctor = null;
    private static Method mInvokeFunctors = null;
    private static Method mDetachFunctor = null;

    /**
     * Always returns true, since createInvoke never returns false; a root that cannot be found yet
     * is left for canInvoke to fetch later.
     */
    public boolean construct(View view, long nativeDrawGLFunctor) {
        mView = view;
        mThreadId = Thread.currentThread().getId();
        mNativeDrawGLFunctor = nativeDrawGLFunctor;

        if (createInvoke() == false) {
            return false;
        }

        return true;
    }

    public boolean setGLDrawCallback(Canvas canvas) {
        try {
            // The int cast matches the int-parameter method resolved below API 21; a boxed long
            // would not match that parameter.
            if (Build.VERSION.SDK_INT < 21) { // Under L
                mCallDrawGLFunctionMethod.invoke(canvas, (int) mNativeDrawGLFunctor);
            } else {
                mCallDrawGLFunctionMethod.invoke(canvas, mNativeDrawGLFunctor);
            }
        } catch (Exception e) {
            // Failures are only logged, so the method still returns true even when the callback
            // was not registered.
            Log.e(TAG, e.toString());
        }

        // Inside a draw pass the view is being rendered, which makes this a point to recover a
        // root that construct could not find.
        if (mViewRootImpl == null) {
            Log.d(TAG, "mViewRootImpl = null. Force to initialize mViewRootImpl");
            if (canInvoke() == false) {
                Log.e(TAG, "Something wrong. ViewRootImpl should be already accessible");
            }
        }

        return true;
    }

    public void draw(RectF rect) {
        // invalidate() runs directly only on the thread that called construct; any other thread
        // uses postInvalidate, which queues the request for the view's own thread.
        if (mThreadId == Thread.currentThread().getId()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }

    /**
     * Returns false when the view has no root yet, but it rethrows reflection errors as
     * RuntimeException. Below API 21 it also resolves the fields and canvas methods that invoke()
     * needs.
     */
    public boolean canInvoke() {
        try {
            if (mViewRootImpl == null) {
                mViewRootImpl = mGetViewRootImplMethod.invoke(mView);
            }
        } catch (Exception e) {
            throw new RuntimeException("Invalid reflection", e);
        }

        if (mViewRootImpl == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 21) { // Under L
            try {
                // Each lookup is stored in a static field and skipped once set, so it is resolved
                // at most once per process.
                if (mAttachInfoField == null) {
                    Class<?> viewRootImplClass = Class.forName(VIEW_ROOT_IMPL_CLASS);
                    mAttachInfoField = viewRootImplClass.getDeclaredField("mAttachInfo");
                    mAttachInfoField.setAccessible(true);
                }
                if (mHardwareRendererField == null) {
                    Class<?> attachInfoClass = Class.forName("android.view.View$AttachInfo");
                    mHardwareRendererField = attachInfoClass.getDeclaredField("mHardwareRenderer");
                    mHardwareRendererField.setAccessible(true);
                }
                if (mCanvasField == null) {
                    Class<?> glRendererClass = Class.forName("android.view.HardwareRenderer$GlRenderer");
                    mCanvasField = glRendererClass.getDeclaredField("mCanvas");
                    mCanvasField.setAccessible(true);
                }
                Class<?> canvasClass = Class.forName("android.view.GLES20Canvas");
                if (mAttachFunctor == null) {
                    mAttachFunctor = canvasClass.getMethod("attachFunctor", new Class[] { int.class });
                }
                if (mInvokeFunctors == null) {
                    mInvokeFunctors = canvasClass.getMethod("invokeFunctors", new Class[] { Rect.class });
                }
                if (mDetachFunctor == null) {
                    mDetachFunctor = canvasClass.getMethod("detachFunctor", new Class[] { int.class });
                }
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }

            if (mAttachInfoField == null || mHardwareRendererField == null || mCanvasField == null
                    || mAttachFunctor == null || mInvokeFunctors == null || mDetachFunctor == null) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Returns true only when the functor actually ran; a missing root or missing attach info gives
     * false, and reflection errors surface as RuntimeException.
     */
    public boolean invoke() {
        Log.i(TAG, "invoke()");
        boolean isInvoked = false;

        if (Build.VERSION.SDK_INT < 21) { // Under L
            try {
                if (canInvoke()) {
                    Object attachInfo = mAttachInfoField.get(mViewRootImpl);
                    if (attachInfo != null) {
                        Object hardwareRenderer = mHardwareRendererField.get(attachInfo);
                        Canvas canvas = (Canvas) mCanvasField.get(hardwareRenderer);

                        // The functor is attached to the canvas only for the single invokeFunctors
                        // call, which gets an empty Rect, and it is detached right after.
                        mAttachFunctor.invoke(canvas, (int) mNativeDrawGLFunctor);
                        {
                            Rect rect = new Rect();
                            mInvokeFunctors.invoke(canvas, rect);
                        }
                        mDetachFunctor.invoke(canvas, (int) mNativeDrawGLFunctor);

                        isInvoked = true;
                    } else {
                        Log.e(TAG, "failed to Invoke hwuiFunctor: hardwareRenderer == null");
                    }
                } else {
                    Log.e(TAG, "failed to Invoke hwuiFunctor under L");
                }
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }
        } else {
            try {
                if (canInvoke()) {
                    // On API 21 and up the root runs the functor itself, with the second argument
                    // passed as true.
                    mInvokeFunctor.invoke(mViewRootImpl, mNativeDrawGLFunctor, true);
                    isInvoked = true;
                } else {
                    Log.e(TAG, "failed to Invoke hwuiFunctor: viewRootImpl == null");
                }
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }
        }

        return isInvoked;
    }

    /**
     * Takes the root registered with WindowManagerGlobal whose view is mView's root view.
     * canInvoke() later reads mView's own root only if this leaves the field null.
     */
    private boolean createInvoke() {
        try {
            Class<?> wmgClass = Class.forName(WINDOW_MANAGER_GLOBAL_CLASS);
            Method wmgGetInstance = wmgClass.getMethod("getInstance");

            Field mRoots = wmgClass.getDeclaredField("mRoots");
            mRoots.setAccessible(true);

            Object wmg = wmgGetInstance.invoke(null);

            @SuppressWarnings("unchecked")
            ArrayList<Object> roots = (ArrayList<Object>) mRoots.get(wmg);

            // A root matches only when its getView() returns the very object mView.getRootView()
            // returns; if none matches, mViewRootImpl stays null.
            if (!roots.isEmpty()) {
                Method getView = Class.forName(VIEW_ROOT_IMPL_CLASS).getMethod("getView");
                View rootView = mView.getRootView();
                for (Object root : roots) {
                    if (getView.invoke(root) == rootView) {
                        mViewRootImpl = root;
                        break;
                    }
                }
            }

            if (mViewRootImpl == null) {
                Log.w(TAG, "ViewRootImpl is not initialized yet. Calls to invoke() before first draw is dangerous!!!.");
            }

        } catch (ClassNotFoundException e) {
            // Each reflection failure is logged and swallowed, so createInvoke returns true in
            // every case.
            Log.e(TAG, "createImvoke - ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "createImvoke - NoSuchMethodException");
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "createImvoke - NoSuchFieldException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "createImvoke - InvocationTargetException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createImvoke - IllegalAccessException");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Sets the static callback method from the given class, then the view-root getter and
     * invokeFunctor; the result depends only on the callback method.
     */
    private static boolean findHWUICallbackMethods(String canvasImplClass, String drawGLMethodName) {
        Class<?> wriClass = null;
        try {
            wriClass = Class.forName(canvasImplClass);
            if (Build.VERSION.SDK_INT < 21) {
                mCallDrawGLFunctionMethod = wriClass.getMethod(drawGLMethodName, new Class[] { int.class });
            } else {
                mCallDrawGLFunctionMethod = wriClass.getMethod(drawGLMethodName, new Class[] { long.class });
            }
            // If a lookup from here on fails, mCallDrawGLFunctionMethod is already set, so the
            // method still returns true; mInvokeFunctor may then stay null, and only the API 21+
            // branch of invoke() reads it.
            wriClass = Class.forName(VIEW_ROOT_IMPL_CLASS);

            mGetViewRootImplMethod = View.class.getMethod("getViewRootImpl");
            mInvokeFunctor = wriClass.getMethod("invokeFunctor", new Class[] { long.class, boolean.class });
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException; couldn't find class: " + canvasImplClass);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException; in " + canvasImplClass + "there is no method: " + drawGLMethodName);
        }

        // A method found by an earlier candidate also yields true, because the static field is
        // never cleared.
        return mCallDrawGLFunctionMethod != null ? true : false;
    }

    /**
     * check whether HWUI is supported or not.
     * 
     * @return true if supported
     */
    public static boolean isHWUISupported() {
        // Fast path once both statics are set. Example: if DisplayListCanvas.callDrawGLFunction2
        // resolves, the loop stops at index 0 and every later call returns here.
        if (mGetViewRootImplMethod != null && mCallDrawGLFunctionMethod != null) {
            return true;
        }

        for (int i = 0; i < mReflectionMap.length; i++) {
            Log.d(TAG, "hwui check: " + mReflectionMap[i][0] + "::" + mReflectionMap[i][1]);
            if (findHWUICallbackMethods(mReflectionMap[i][0], mReflectionMap[i][1])) {
                Log.i(TAG, "FINDED hwui: " + mReflectionMap[i][0] + "::" + mReflectionMap[i][1]);
                break;
            }
        }

        // Both methods are required; finding the callback method alone does not report support.
        return (mGetViewRootImplMethod != null && mCallDrawGLFunctionMethod != null) ? true : false;
    }

    /**
     * Drops only the view reference; the cached root, thread id and functor handle remain set.
     */
    public void close() {
        mView = null;
    }
}
