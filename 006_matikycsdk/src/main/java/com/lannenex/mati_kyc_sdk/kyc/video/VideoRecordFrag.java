/*
 * Records a fixed-length front camera clip and hands its file path to the host activity. onStart
 * opens the front camera at once or through the texture listener, asking for camera permission
 * first if needed. onOpened goes straight to startRecording, which prepares a MediaRecorder and
 * builds one session feeding both the on-screen preview and the recorder surface. It then starts
 * recording and schedules mStopRecording. That runnable stops the recorder, closes everything and
 * calls onVideoRecorded, or shows an error. Camera, session and stop callbacks all run on
 * mHandler's thread, so they share the fields without locking.
 */
package com.lannenex.mati_kyc_sdk.kyc.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.camera.AutoFitTextureView;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.FileUtils;
import com.lannenex.mati_kyc_sdk.utils.Strings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The liveness recorder: a front camera preview that records RECORD_DURATION milliseconds of
 * video (two head circles) to the SDK's storage dir, then reports the file through
 * onVideoRecorded.
 */
public class VideoRecordFrag extends KYCBaseFragment {

    /**
     * Milliseconds from recorder start to the scheduled stop.
     */
    private static final int RECORD_DURATION = 6000;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 4;
    /**
     * 640 by 480 is used for the recorder and the preview buffer, and, swapped to 480 by 640, for
     * the view's aspect ratio; change them together.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    /**
     * The host activity, cast in onAttach; it is null after onDetach, so a stop that arrives then
     * reports nothing.
     */
    private OnActionListener mOnActionListener;
    private AutoFitTextureView mTextureView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    /**
     * Created for each recording in startRecording and released by closeCamera.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Absolute path of the recording, read by mStopRecording.
     */
    private String mVideoPath;
    /**
     * Created without a looper argument, so it posts to the thread that built the fragment; it
     * carries the camera callbacks and the delayed stop.
     */
    private final Handler mHandler = new Handler();

    public static VideoRecordFrag newInstance() {
        return new VideoRecordFrag();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnActionListener, or this cast throws ClassCastException.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_video_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextureView = view.findViewById(R.id.texture_video_record_frag);
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_video_record_frag);
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_video_record_frag);
        innerTitleTV.setText(Strings.get(R.string.inner_title_record_video));
        innerSubtitleTV.setText(Strings.get(R.string.inner_subtitle_record_video));
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the surface already exists no availability callback will come, so the camera is
        // opened here.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onStop() {
        // Leaving the screen drops an unfinished recording.
        mHandler.removeCallbacks(mStopRecording);
        closeCamera();
        super.onStop();
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens only when permission is granted and the surface exists; if the surface isn't
        // ready, the listener set in onStart opens the camera later. A denial leaves the screen
        // without a camera.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mTextureView.isAvailable()) {
            openCamera();
        }
    }

    private void openCamera() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String frontId = null;
            // There is no break, so when several cameras face front, the last one listed is used.
            for (String cameraId : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
                    frontId = cameraId;
                }
            }
            if (frontId == null) {
                showCameraError();
                return;
            }
            // 480 by 640, the recording size turned to portrait.
            mTextureView.setAspectRatio(VIDEO_HEIGHT, VIDEO_WIDTH);
            manager.openCamera(frontId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    mCameraDevice = camera;
                    // Recording starts as soon as the device opens; there is no separate start
                    // action.
                    startRecording();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    mCameraDevice = null;
                    showCameraError();
                }
            }, mHandler);
        } catch (CameraAccessException | SecurityException e) {
            showCameraError();
        }
    }

    private void startRecording() {
        if (mCameraDevice == null || !mTextureView.isAvailable() || getContext() == null) {
            return;
        }
        try {
            // The same file name is used every time, so a new recording replaces the previous one.
            mVideoPath = new File(FileUtils.getStorageDir(getContext()), "liveness.mp4").getAbsolutePath();
            // MediaRecorder setters must run in this order: source, then output format, then file
            // and encoder settings, with prepare last. Out of order it throws
            // IllegalStateException, which is caught below.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mVideoPath);
            // 2,000,000 bits per second at 30 frames per second.
            mMediaRecorder.setVideoEncodingBitRate(2000000);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The front camera's picture is turned to stand upright in portrait.
            mMediaRecorder.setOrientationHint(270);
            mMediaRecorder.prepare();

            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            final Surface previewSurface = new Surface(texture);
            // The recorder's surface exists only after prepare.
            final Surface recorderSurface = mMediaRecorder.getSurface();
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            // Each frame of the repeating request goes to both the screen and the encoder.
            builder.addTarget(previewSurface);
            builder.addTarget(recorderSurface);
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // closeCamera may have run while the session was being configured.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mSession = session;
                    try {
                        // Frames are flowing before the recorder starts; the stop is posted
                        // RECORD_DURATION, 6000 ms, after the start.
                        session.setRepeatingRequest(builder.build(), null, mHandler);
                        mMediaRecorder.start();
                        mHandler.postDelayed(mStopRecording, RECORD_DURATION);
                    } catch (CameraAccessException | IllegalStateException e) {
                        showCameraError();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    showCameraError();
                }
            }, mHandler);
        } catch (IOException | CameraAccessException | IllegalStateException e) {
            showCameraError();
        }
    }

    /**
     * Runs on mHandler after RECORD_DURATION unless onStop has removed it first.
     */
    private final Runnable mStopRecording = new Runnable() {
        @Override
        public void run() {
            boolean recorded = true;
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no frame was recorded.
                recorded = false;
            }
            // Closes the camera whether or not stop succeeded, which also releases the recorder.
            closeCamera();
            if (!recorded) {
                showCameraError();
            } else if (mOnActionListener != null) {
                mOnActionListener.onVideoRecorded(mVideoPath);
            }
        }
    };

    /**
     * Each field is nulled after closing, so the second call, from onStop after mStopRecording has
     * already closed everything, does nothing.
     */
    private void closeCamera() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void showCameraError() {
        // Callbacks can arrive after the fragment has lost its context, when no toast can be
        // shown.
        if (getContext() != null) {
            Toast.makeText(getContext(), Strings.get(R.string.camera_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Implemented by the host activity; it receives the absolute path of the finished recording.
     */
    public interface OnActionListener {
        void onVideoRecorded(String pPath);
    }
}
