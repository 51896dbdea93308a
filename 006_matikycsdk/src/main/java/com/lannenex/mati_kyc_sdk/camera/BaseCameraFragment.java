/*
 * Runs a camera preview in an AutoFitTextureView and, on request, takes one still picture that
 * reaches the ImageCaptureListener on the main thread. A background HandlerThread lives from
 * onStart to onStop. Subclasses open the camera and capture with it, set the capture orientation,
 * and route JPEG frames to mOnImageAvailableListener. That listener decodes each frame, turns it
 * upright, and posts it, or null on failure, through deliverPicture. Helpers choose a preview size
 * and fit the buffer to the view.
 */
package com.lannenex.mati_kyc_sdk.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannenex.mati_kyc_sdk.utils.AreaComparator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * A camera preview in an AutoFitTextureView that takes one still picture on request and hands it
 * to the ImageCaptureListener as a Bitmap turned upright (null when taking it failed). Subclasses
 * open the camera and drive the capture; this class keeps the background thread, the JPEG
 * decoding and the preview geometry.
 */
public abstract class BaseCameraFragment extends Fragment {

    /**
     * onPictureTaken is always called on the main thread, because deliverPicture posts it through
     * mMainHandler.
     */
    public interface ImageCaptureListener {
        void onStartCapturing();

        void onPictureTaken(Bitmap pBitmap);
    }

    private static final String TAG = "MatiCamera";
    /**
     * Argument key for the front-camera flag, written by setArguments(boolean) and read in
     * onCreate.
     */
    private static final String EXTRA_KEY_FRONT_CAMERA = "EXTRA_KEY_FRONT_CAMERA";
    /**
     * Request code checked in onRequestPermissionsResult; results for other codes are ignored.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 3;

    protected AutoFitTextureView mTextureView;
    protected Size mPreviewSize;
    protected Handler mBackgroundHandler;
    /**
     * A single permit, so only one holder at a time gets past acquire.
     */
    protected Semaphore mCameraOpenCloseLock = new Semaphore(1);
    protected String mCameraId;
    protected boolean mFrontCamera;
    protected ImageCaptureListener mImageCaptureListener;

    private HandlerThread mBackgroundThread;
    /**
     * Bound to the main looper at construction, so every delivery lands on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is set by the capturing code and read in onImageAvailable, which may run
     * on another thread.
     */
    private volatile int mCapturedOrientation;

    /**
     * Decodes the JPEG on the background thread, rotates it by the orientation set at capture and
     * reports it on the main thread.
     */
    protected final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Bitmap bitmap = null;
            // try-with-resources closes the Image even if decoding throws, returning it to the
            // reader. acquireNextImage gives null when no image is queued.
            try (Image image = reader.acquireNextImage()) {
                if (image != null) {
                    // For a JPEG image, plane 0 holds the whole compressed file, and remaining()
                    // is its length.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    // decodeByteArray gives null for data it cannot decode, and rotate passes null
                    // through, so the listener then gets null.
                    bitmap = rotate(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), mCapturedOrientation);
                }
            }
            // Reached on the null paths too, so each image event produces exactly one delivery.
            deliverPicture(bitmap);
        }
    };

    public void setArguments(boolean pFrontCamera) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_FRONT_CAMERA, pFrontCamera);
        // The flag goes into the fragment arguments so that it survives recreation; onCreate reads
        // it back.
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments mean the back camera.
        mFrontCamera = getArguments() != null && getArguments().getBoolean(EXTRA_KEY_FRONT_CAMERA);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The texture view is the whole layout.
        mTextureView = new AutoFitTextureView(inflater.getContext());
        return mTextureView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        // Created on every start; it is null before onStart and after onStop, so code posting to
        // it must run only in between.
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    @Override
    public void onStop() {
        // quitSafely lets already-posted work finish, and join waits for it, so no work on this
        // thread runs after onStop.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            // An interrupted join still falls through, and the fields below are cleared anyway.
            e.printStackTrace();
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
        super.onStop();
    }

    protected Activity activity() {
        return getActivity();
    }

    protected void log(String pMessage) {
        Log.d(TAG, pMessage);
    }

    protected void showToast(final String pText) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, pText, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void requestCameraPermission() {
        // The fragment's own requestPermissions routes the result back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant opens the camera now if the preview surface is already there.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mTextureView != null && mTextureView.isAvailable()) {
            // Uses the view's current size. When the surface is not yet available, nothing opens
            // the camera here.
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    protected abstract void openCamera(int width, int height);

    protected abstract void takePicture();

    public void takePicture(ImageCaptureListener pImageCaptureListener) {
        mImageCaptureListener = pImageCaptureListener;
        // The listener is stored before the subclass starts capturing. A second call replaces the
        // listener for any capture still pending.
        takePicture();
    }

    /**
     * Clockwise degrees the captured JPEG is turned by to stand upright.
     */
    protected void setCapturedOrientation(int pOrientation) {
        // For example, 90 makes rotate turn a landscape JPEG by a quarter turn clockwise before
        // delivery.
        mCapturedOrientation = pOrientation;
    }

    protected void notifyPictureTakingFailed() {
        // Posts null on the same path as a decoded picture, so the listener hears about failures
        // the same way.
        deliverPicture(null);
    }

    private void deliverPicture(final Bitmap pBitmap) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at delivery time on the main thread; a null listener simply drops the
                // picture.
                if (mImageCaptureListener != null) {
                    mImageCaptureListener.onPictureTaken(pBitmap);
                }
            }
        });
    }

    private static Bitmap rotate(Bitmap pBitmap, int pDegrees) {
        // Any multiple of 360, including 0 and -360, returns the same Bitmap untouched.
        if (pBitmap == null || pDegrees % 360 == 0) {
            return pBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(pDegrees);
        // filter=true smooths the turned pixels; the new bitmap has width and height swapped for
        // 90 and 270.
        Bitmap rotated = Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, and recycling it then would destroy the
        // result.
        if (rotated != pBitmap) {
            // The source is freed once a separate copy exists, so callers must not use the bitmap
            // they passed in.
            pBitmap.recycle();
        }
        return rotated;
    }

    /**
     * Fits the preview buffer into the view, turning it for landscape display rotations.
     */
    protected void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        // Skipped until the view, the preview size and the activity all exist.
        if (null == mTextureView || null == mPreviewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped because the preview size is given in the camera's landscape
        // orientation.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            // First maps the view onto the buffer centred in it; the scale that follows then grows
            // the result to cover the view.
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // For example, a 1920 x 1080 view with a 1280 x 720 preview gives max(1080/720,
            // 1920/1280) = 1.5.
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 is 1, giving 90*(1-2) = -90; ROTATION_270 is 3, giving 90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            // A display turned upside down needs only a half turn and no scaling.
            matrix.postRotate(180, centerX, centerY);
        }
        // At ROTATION_0 the identity matrix is set, which also clears any earlier transform.
        mTextureView.setTransform(matrix);
    }

    /**
     * The smallest size at least as big as the view, within the maximum and with the aspect
     * ratio's proportions; else the largest smaller one; else the first choice.
     */
    protected static Size chooseOptimalSize(Size[] choices, int textureViewWidth, int textureViewHeight,
                                            int maxWidth, int maxHeight, Size aspectRatio) {
        // Only sizes within the maximum and with exactly the aspect ratio's proportions enter
        // either list.
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight
                    && (long) option.getHeight() * w == (long) option.getWidth() * h) {
                // Both sides must reach the view's; a size only wider or only taller counts as not
                // big enough.
                if (option.getWidth() >= textureViewWidth && option.getHeight() >= textureViewHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }
        if (bigEnough.size() > 0) {
            // Picks the smallest by AreaComparator. For a 1000 x 700 view with 4:3 choices 1280 x
            // 960 and 1600 x 1200, 1280 x 960 wins.
            return Collections.min(bigEnough, new AreaComparator());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new AreaComparator());
        }
        // When no size passes the filter, the first choice is returned even if it is too big or
        // off-ratio. An empty array throws ArrayIndexOutOfBoundsException here.
        return choices[0];
    }

    /**
     * The size within the maximum whose area is closest to width x height, preferring the aspect
     * ratio's proportions; the aspect ratio size itself when none fits.
     */
    protected static Size chooseClosestSize(Size[] choices, int width, int height,
                                            int maxWidth, int maxHeight, Size aspectRatio) {
        Size best = null;
        // A long product, so large sizes cannot overflow.
        long target = (long) width * height;
        for (Size option : choices) {
            if (option.getWidth() > maxWidth || option.getHeight() > maxHeight) {
                continue;
            }
            // The first size within the maximum seeds best; each later one replaces it only if
            // isCloser says so.
            if (best == null || isCloser(option, best, target, aspectRatio)) {
                best = option;
            }
        }
        // The aspect ratio size is returned itself, even though it may not be among the choices.
        return best != null ? best : aspectRatio;
    }

    private static boolean isCloser(Size option, Size best, long target, Size aspectRatio) {
        boolean optionRatio = (long) option.getHeight() * aspectRatio.getWidth() == (long) option.getWidth() * aspectRatio.getHeight();
        boolean bestRatio = (long) best.getHeight() * aspectRatio.getWidth() == (long) best.getWidth() * aspectRatio.getHeight();
        // A ratio match beats any area distance, so an exact-ratio size wins over a closer but
        // off-ratio one.
        if (optionRatio != bestRatio) {
            return optionRatio;
        }
        // A strict less-than, so ties keep the earlier choice. For a 1920 x 1080 target of
        // 2073600, 1280 x 720 (off by 1152000) beats 2560 x 1440 (off by 1612800).
        return Math.abs((long) option.getWidth() * option.getHeight() - target)
                < Math.abs((long) best.getWidth() * best.getHeight() - target);
    }
}
