/*
 * Uploads the recorded video at the path passed in through the arguments, and shows a progress
 * screen with an animated GIF while the request runs. The upload starts in onCreate, before any
 * view exists. It combines the client id and metadata from the Mati singleton with the video token
 * and user identity id from the hosting KYCActivity. The response callback reports success or
 * error through OnActionListener, which onAttach binds and onDetach clears. Back navigation is
 * refused here, and cancelUploading stops the request through the stored Cancelable.
 */
package com.lannenex.mati_kyc_sdk.kyc.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.UploadVideoRequest;
import com.lannenex.mati_kyc_sdk.server.response.VideoUploadResponse;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class VideoUploadFrag extends KYCBaseFragment {

    private static final String PATH_KEY = "PATH_KEY";
    private OnActionListener mOnActionListener;
    private String mPath;
    /**
     * Handle to the running request. It is null before the upload starts, after the callback has
     * run, or when no KYCActivity was available.
     */
    private RequestManager.Cancelable mCancelable;

    public static VideoUploadFrag newInstance(String path) {
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        VideoUploadFrag fragment = new VideoUploadFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert getArguments() != null;
        mPath = getArguments().getString(PATH_KEY);
        // Called from onCreate, so each fragment instance starts its own upload, including one the
        // framework recreates. The path must already be read at this point.
        uploadVideo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_progress_bar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView imageView = view.findViewById(R.id.loading_iv_progress_bar_layout);
        TextView titleTV = view.findViewById(R.id.title_tv_progress_bar_layout);
        titleTV.setText(Strings.get(R.string.title_video_upload));
        Glide.with(this)
                .asGif()
                .load(R.raw.progress_bar_black)
                .into(imageView);
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Returns false so back navigation cannot leave while the upload runs; cancelUploading is
        // the exposed way to stop the request.
        return false;
    }

    private void uploadVideo() {
        KYCActivity activity = getKYCActivity();
        // When getKYCActivity returns null, no request is made, mCancelable stays null and no
        // listener call ever happens.
        if (activity == null)
            return;
        // The request carries the client id, video token, user identity id, metadata and file
        // path. The response is parsed as VideoUploadResponse.
        mCancelable = RequestManager.getInstance()
                .privateLongRequest(new UploadVideoRequest<>(Mati.getInstance().getClientId(), activity.getVideoToken(),
                                activity.getUserIdentityId(), Mati.getInstance().getMetadata(), mPath, VideoUploadResponse.class),
                        new RequestManager.Callback<VideoUploadResponse>() {
                            @Override
                            public void callback(VideoUploadResponse pResponse) {
                                // Cleared first, so a later cancelUploading call does nothing once
                                // the request has completed.
                                mCancelable = null;
                                // The captured activity may be destroyed, or the fragment
                                // detached, by the time the response arrives; the result is then
                                // dropped.
                                if (activity.isDestroyed() || mOnActionListener == null)
                                    return;
                                // Success needs both isSuccess and a non-null isAlive. For
                                // example, isSuccess true with isAlive null takes the error branch
                                // and passes the response's video token.
                                if (pResponse.isSuccess() && pResponse.isAlive() != null)
                                    mOnActionListener.onVideoUploadSuccess();
                                else
                                    mOnActionListener.onVideoUploadError(pResponse.getVideoToken());
                            }
                        });
    }

    public void cancelUploading() {
        // Does nothing before the request has started or after the callback has cleared the
        // handle.
        if (mCancelable != null)
            mCancelable.cancel();
    }

    /**
     * Contract the host implements: one call for success, and one for error that carries the video
     * token from the response.
     */
    public interface OnActionListener {
        void onVideoUploadSuccess();

        void onVideoUploadError(String videoToken);
    }
}
