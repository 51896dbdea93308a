/*
 * Shows the video-verification start screen: titles, a subtitle, an image loaded with Glide, and
 * one button whose click is forwarded to the hosting Activity as onStartVideoVerificationSelected.
 * The host is cast to OnActionListener in onAttach and cleared in onDetach, and views are looked
 * up and filled inside onCreateView.
 */
package com.lannenex.mati_kyc_sdk.kyc.start;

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
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class StartVideoVerificationFragment extends KYCBaseFragment
{

    //region Override Lifecycle
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host Activity does not implement this fragment's
        // OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach()
    {
        // Cleared before the base detach, so a later click sees null and skips the callback.
        mOnActionListener = null;

        super.onDetach();
    }
    //endregion

    @Override
    protected boolean backPressAllowed()
    {
        // Returns false, as VerifiedFragment and StartDocVerificationFragment also do.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_start_video_verification, container, false);

        //initializations
        TextView outerTitleTV = view.findViewById(R.id.outer_title_tv_start_verification_frag);
        ImageView mainIV = view.findViewById(R.id.main_iv_start_verification_frag);
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_start_verification_frag);
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_start_verification_frag);

        TextView actionTV = view.findViewById(R.id.action_primary);
        actionTV.setText(Strings.get(R.string.action_start_doc_verification));

        outerTitleTV.setText(Strings.get(R.string.outer_title_start_doc_verification));
        innerTitleTV.setText(Strings.get(R.string.inner_title_start_video_verification));
        innerSubtitleTV.setText(Strings.get(R.string.inner_subtitle_start_video_verification));

        actionTV.setOnClickListener(mActionClickListener);
        // The base-class styling is applied after the text and the click listener are in place.
        setUpMainActionButton(actionTV);

        // Unlike the document screen, this image is loaded without a circle crop or a color tint.
        Glide.with(mainIV.getContext())
                .load(R.drawable.image_start_video_verification)
                .into(mainIV);

        return view;
    }
    //endregion



    //region Listeners
    private View.OnClickListener mActionClickListener = new SingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            // Without a KYCActivity host the click is dropped; the activity is not used otherwise.
            KYCActivity activity = getKYCActivity();
            if (activity == null)
                return;

            if (mOnActionListener != null)
                mOnActionListener.onStartVideoVerificationSelected();
        }
    };
    //endregion



    //region Action Listeners
    protected OnActionListener mOnActionListener;

    /**
     * Implemented by the host Activity, which onAttach casts to this type.
     */
    public interface OnActionListener
    {
        void onStartVideoVerificationSelected();
    }
    //endregion
}
