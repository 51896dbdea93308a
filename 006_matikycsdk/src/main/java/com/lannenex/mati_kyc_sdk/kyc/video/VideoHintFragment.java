/*
 * Shows a hint screen before video recording, using the same round tinted GIF, and sets its
 * start-recording button visible only after a three-second timer. The host context must implement
 * OnActionListener, which onAttach casts and onDetach clears. initViews builds the view and starts
 * the timer. onDestroyView cancels the timer, so onFinish never touches a button from a discarded
 * view. Tapping the button reports onStartRecordingSelected to the host.
 */
package com.lannenex.mati_kyc_sdk.kyc.video;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class VideoHintFragment extends KYCBaseFragment {

    private OnActionListener mOnActionListener;
    /**
     * Kept as a field because the timer's onFinish sets it visible after initViews has returned.
     */
    private TextView mActionTV;
    /**
     * Non-null only while the timer is pending: onFinish nulls it, and onDestroyView cancels it if
     * it is still set.
     */
    private CountDownTimer mCountDownTimer;

    public static VideoHintFragment newInstance() {
        return new VideoHintFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement this fragment's
        // OnActionListener.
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
        return inflater.inflate(R.layout.fragment_video_hint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matters when the view is destroyed within three seconds. Without it, onFinish would
        // still change the visibility of the old view's button.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    private void initViews(View view) {
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_video_hint_frag);
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_video_hint_frag);
        ImageView mainIV = view.findViewById(R.id.main_iv_video_hint_frag);
        mActionTV = view.findViewById(R.id.action_primary);
        mActionTV.setText(Strings.get(R.string.action_video_hint));
        mActionTV.setOnClickListener(mActionClickListener);
        setUpMainActionButton(mActionTV);

        innerTitleTV.setText(Strings.get(R.string.inner_title_video_hint));
        // Wraps the subtitle in parentheses, so a subtitle "text" is shown as "(text)".
        innerSubtitleTV.setText(String.format("(%s)", Strings.get(R.string.inner_subtitle_video_hint)));

        setupRoundGifWithStroke(mainIV);

        // Reveal the action button after a three second delay
        mCountDownTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Clearing the field marks the timer as finished, so onDestroyView skips
                // cancelling it.
                mCountDownTimer = null;
                mActionTV.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void setupRoundGifWithStroke(ImageView imageView) {
        // A null configuration leaves the background untinted; the GIF is cropped to a circle and
        // loaded against this fragment's lifecycle.
        Configurations config = Mati.getInstance().getConfigurations().getValue();
        if (config != null)
            imageView.getBackground().setColorFilter(config.getColor(), PorterDuff.Mode.SRC_OVER);
        Glide.with(this)
                .asGif()
                .apply(RequestOptions.circleCropTransform())
                .load(R.raw.liveness)
                .into(imageView);
    }

    private View.OnClickListener mActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // A null listener means the fragment has been detached, and the tap is ignored.
            if (mOnActionListener != null) {
                mOnActionListener.onStartRecordingSelected();
            }
        }
    };

    public interface OnActionListener {
        void onStartRecordingSelected();
    }
}
