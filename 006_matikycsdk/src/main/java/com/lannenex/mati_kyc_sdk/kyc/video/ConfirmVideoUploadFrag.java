/*
 * Shows a confirmation screen for a recorded video, with a round tinted GIF, a confirm action and
 * a go-back action. The video's file path arrives through the fragment arguments. The hosting
 * context must implement OnActionListener: onAttach casts it and onDetach clears it, so both click
 * handlers check for null before acting. Confirming hands the stored path to the host through
 * onVideoUploadConfirmed. The secondary action goes through the activity's back press, which this
 * screen allows.
 */
package com.lannenex.mati_kyc_sdk.kyc.video;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class ConfirmVideoUploadFrag extends KYCBaseFragment {
    /**
     * Argument key shared by newInstance and onCreate; both must use the same string or the path
     * reads back as null.
     */
    private static final String PATH_KEY = "PATH_KEY";
    private String mPath;
    private OnActionListener mOnActionListener;

    /**
     * Puts the path in the arguments rather than in a constructor, so a fragment the framework
     * recreates gets the same path.
     */
    public static ConfirmVideoUploadFrag newInstance(String path) {
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        ConfirmVideoUploadFrag fragment = new ConfirmVideoUploadFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the hosting context implements
        // OnActionListener, so every activity showing this fragment must implement it.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; on a fragment built another way the
        // getString call below would throw NullPointerException.
        assert getArguments() != null;
        mPath = getArguments().getString(PATH_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_confirm_video_upload, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_confirm_video_upload_frag);
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_confirm_video_upload_frag);
        ImageView mainIV = view.findViewById(R.id.main_iv_confirm_video_upload_frag);

        TextView primaryActionTV = view.findViewById(R.id.action_primary);
        TextView secondaryActionTV = view.findViewById(R.id.action_secondary);
        primaryActionTV.setText(Strings.get(R.string.action_confirm_video_upload));
        secondaryActionTV.setText(Strings.get(R.string.action_secondary_confirm_video_upload));
        primaryActionTV.setOnClickListener(mPrimaryActionClickListener);
        secondaryActionTV.setOnClickListener(mSecondaryActionClickListener);
        setUpMainActionButton(primaryActionTV);

        innerTitleTV.setText(Strings.get(R.string.inner_title_confirm_video_upload));
        innerSubtitleTV.setText(Strings.get(R.string.inner_subtitle_confirm_video_upload));

        setupRoundGifWithStroke(mainIV);
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding the old host; clicks after this
        // point do nothing, because both listeners check for null.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Unlike VideoUploadFrag, which returns false, this screen reports back navigation as
        // allowed.
        return true;
    }

    private void setupRoundGifWithStroke(ImageView imageView) {
        // getValue can be null before a configuration is available; the background then keeps its
        // default colour. Otherwise SRC_OVER paints the configured colour over the background
        // drawable.
        Configurations config = Mati.getInstance().getConfigurations().getValue();
        if (config != null)
            imageView.getBackground().setColorFilter(config.getColor(), PorterDuff.Mode.SRC_OVER);
        // Glide.with(this) ties the load to this fragment's lifecycle. The circle crop keeps the
        // GIF round inside the tinted background, which shows around it as a stroke.
        Glide.with(this)
                .asGif()
                .apply(RequestOptions.circleCropTransform())
                .load(R.raw.liveness)
                .into(imageView);
    }

    /**
     * Reports the path read in onCreate. A null listener means the fragment is detached, and the
     * click is dropped.
     */
    private View.OnClickListener mPrimaryActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            if (mOnActionListener != null)
                mOnActionListener.onVideoUploadConfirmed(mPath);
        }
    };

    private View.OnClickListener mSecondaryActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            // getActivity is null once the fragment is detached. Going back is left to the
            // activity and is not reported through OnActionListener.
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    };

    public interface OnActionListener {
        void onVideoUploadConfirmed(String path);
    }
}
