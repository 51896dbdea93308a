/*
 * Builds a full-screen camera screen for the KYC flow by stacking three layers in one FrameLayout:
 * a container for a camera child fragment, an optional overlay from the subclass, and a white
 * flash view on top. Subclasses call takePhoto, which asks the camera fragment to capture with
 * this class as the listener. onStartCapturing then plays the shutter sound and flash, and
 * onPictureTaken writes the bitmap to a PNG on a thread-pool AsyncTask. When the write finishes,
 * the bitmap is recycled and the subclass receives the file path through onPictureReady, or null
 * when there was no bitmap or no attached activity.
 */
package com.lannenex.mati_kyc_sdk.kyc;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.camera.BaseCameraFragment;
import com.lannenex.mati_kyc_sdk.camera.CameraFragment;
import com.lannenex.mati_kyc_sdk.camera.CameraFragmentFactory;
import com.lannenex.mati_kyc_sdk.utils.WriteBitmapToFileTask;

import java.io.File;

public abstract class KYCBaseCameraFragment extends KYCBaseFragment
    implements BaseCameraFragment.ImageCaptureListener, WriteBitmapToFileTask.OnResultListener {
  /**
   * Generated once per instance and used both as the container's view id and as the target of the
   * child fragment transaction, so the two always match.
   */
  private int cameraViewId = View.generateViewId();

  private View mAnimatingOverlay;
  private BaseCameraFragment mCameraFragment;

  @Nullable
  @Override
  public final View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {

    // Before onAttach or after onDetach there is no KYCActivity, and the fragment then gets no
    // view at all.
    final Activity activity = getKYCActivity();
    if (activity == null) {
      return null;
    }

    FrameLayout view = new FrameLayout(activity);
    view.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    FrameLayout cameraView = new FrameLayout(activity);
    cameraView.setId(cameraViewId);

    view.addView(
        cameraView,
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));

    // Each onCreateView makes a new camera fragment, and replace swaps out any fragment already in
    // the container. The tag is always the CameraFragment name, whatever concrete type the factory
    // returns.
    mCameraFragment = CameraFragmentFactory.createNewFragment(useFrontCamera());
    getChildFragmentManager()
        .beginTransaction()
        .replace(cameraViewId, mCameraFragment, CameraFragment.class.getSimpleName())
        .commit();

    // Added after the camera container so it draws above the preview. A null return, the default,
    // adds no layer.
    final View overlay = onCreateOverlayView(inflater, container, savedInstanceState);
    if (overlay != null) {
      view.addView(overlay);
    }

    // Added last so the flash covers both the preview and the overlay. It starts GONE so that
    // nothing is drawn over the camera until a capture begins.
    mAnimatingOverlay = new View(activity);
    mAnimatingOverlay.setBackgroundColor(Color.WHITE);
    mAnimatingOverlay.setVisibility(View.GONE);
    view.addView(mAnimatingOverlay);

    return view;
  }

  @Nullable
  public View onCreateOverlayView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
    return null;
  }

  @Override
  public void onStartCapturing(){
    // Posting to the flash view runs the animation on the UI thread through the view's handler,
    // whichever thread calls onStartCapturing.
    mAnimatingOverlay.post(  new Runnable() {
      @Override
      public void run() {
        showPhotoTakenAnimation();
      }
    });
  }

  @Override
  public final void onPictureTaken(Bitmap pBitmap) {
    saveBitmap(pBitmap);
  }

  /**
   * A null bitmap or a detached fragment skips the file write and reports null straight to the
   * subclass, so onPictureReady is called in every case.
   */
  private void saveBitmap(Bitmap pBitmap) {
    Activity activity = getKYCActivity();
    if (pBitmap == null || activity == null) {
      onPictureReady(null);
    } else {
      // For example, getPictureName returning "front" gives
      // <filesDir>/mati_global_id_sdk/front.png.
      String path = activity.getFilesDir() + File.separator + "mati_global_id_sdk" + File.separator + getPictureName() + ".png";
      new WriteBitmapToFileTask(activity, pBitmap, path, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public void onBitmapSavedResult(String pPath, Bitmap pBitmap) {
    // The subclass receives only the path, so the bitmap's pixel memory is released here before
    // handing it over.
    if (pBitmap != null) {
      pBitmap.recycle();
    }
    onPictureReady(pPath);
  }

  protected void showPhotoTakenAnimation() {
    final KYCActivity activity = getKYCActivity();
    if (activity == null) {
      return;
    }

    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    if (audio != null) {
      // The shutter click plays only in normal ringer mode. Silent and vibrate modes still get the
      // flash without sound.
      switch( audio.getRingerMode() ){
        case AudioManager.RINGER_MODE_NORMAL:
          MediaActionSound sound = new MediaActionSound();
          sound.play(MediaActionSound.SHUTTER_CLICK);
          break;
      }
    }

    // Fades the white view from transparent to opaque in 100 ms. onAnimationEnd hides it again and
    // opens the activity's progress dialog, and Animator also calls onAnimationEnd after a cancel.
    mAnimatingOverlay.setAlpha(0f);
    mAnimatingOverlay.setVisibility(View.VISIBLE);
    mAnimatingOverlay
        .animate()
        .alpha(1f)
        .setDuration(100L)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // Do nothing
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            mAnimatingOverlay.setVisibility(View.GONE);
            activity.showProgressDialog(null);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            // Do nothing
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
            // Do nothing
          }
        })
        .start();
  }

  /**
   * Must run after onCreateView, because mCameraFragment is only created there.
   */
  protected void takePhoto() {
    mCameraFragment.takePicture(this);
  }

  /**
   * Chooses which camera the factory creates in onCreateView.
   */
  protected abstract boolean useFrontCamera();

  /**
   * Receives the saved PNG path, or null when no bitmap or activity was available.
   */
  protected abstract void onPictureReady(String pPath);

  /**
   * Used as the file name without the ".png" extension. Equal names give equal paths.
   */
  protected abstract String getPictureName();
}
