/*
 * Shows the screen that follows a failed video upload. It has an outer title and subtitle, three
 * reason entries that each pair a title with a subtitle, and one retake action. Every text is set
 * through Strings.get when the view is created. The host must implement OnActionListener, which is
 * bound in onAttach and cleared in onDetach. The action reports onRetakeVideoSelected only while
 * the fragment is attached, and back navigation is allowed from this screen.
 */
package com.lannenex.mati_kyc_sdk.kyc.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class VideoUploadErrorFrag extends KYCBaseFragment {
    /**
     * Holds the hosting context cast to OnActionListener; it is null before onAttach and after
     * onDetach.
     */
    private OnActionListener mOnActionListener;

    public static VideoUploadErrorFrag newInstance() {
        return new VideoUploadErrorFrag();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement this fragment's
        // OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment stops referencing the host; the click listener checks for null
        // afterwards.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Back navigation is permitted here, unlike on the upload progress screen.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_video_upload_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView outerTitleTV = view.findViewById(R.id.outer_title_tv_video_upload_error_frag);
        TextView outerSubtitleTV = view.findViewById(R.id.outer_subtitle_tv_video_upload_error_frag);
        // View ids and string ids follow the same first, second and third reason naming. Adding a
        // reason therefore takes a new pair of findViewById lookups and a matching pair of setText
        // calls below.
        TextView firstSubtitleTV = view.findViewById(R.id.first_reason_subtitle_tv_video_upload_error_frag);
        TextView firstTitleTV = view.findViewById(R.id.first_reason_title_tv_video_upload_error_frag);
        TextView secondSubtitleTV = view.findViewById(R.id.second_reason_subtitle_tv_video_upload_error_frag);
        TextView secondTitleTV = view.findViewById(R.id.second_reason_title_tv_video_upload_error_frag);
        TextView thirdSubtitleTV = view.findViewById(R.id.third_reason_subtitle_tv_video_upload_error_frag);
        TextView thirdTitleTV = view.findViewById(R.id.third_reason_title_tv_video_upload_error_frag);

        TextView actionTV = view.findViewById(R.id.action_primary);
        actionTV.setText(Strings.get(R.string.action_doc_upload_error));
        actionTV.setOnClickListener(mActionClickListener);
        // The label and listener are set before the shared button setup from KYCBaseFragment is
        // applied.
        setUpMainActionButton(actionTV);

        // Texts come from Strings.get at view creation rather than being kept in fields, so a
        // recreated view fetches them again.
        outerTitleTV.setText(Strings.get(R.string.outer_title_video_upload_error));
        outerSubtitleTV.setText(Strings.get(R.string.outer_subtitle_video_upload_error));
        firstSubtitleTV.setText(Strings.get(R.string.first_reason_subtitle_video_upload_error));
        firstTitleTV.setText(Strings.get(R.string.first_reason_title_video_upload_error));
        secondSubtitleTV.setText(Strings.get(R.string.second_reason_subtitle_video_upload_error));
        secondTitleTV.setText(Strings.get(R.string.second_reason_title_video_upload_error));
        thirdSubtitleTV.setText(Strings.get(R.string.third_reason_subtitle_video_upload_error));
        thirdTitleTV.setText(Strings.get(R.string.third_reason_title_video_upload_error));
    }

    private View.OnClickListener mActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            // Does nothing when the fragment is detached; otherwise it asks the host to retake the
            // video.
            if (mOnActionListener != null)
                mOnActionListener.onRetakeVideoSelected();
        }
    };

    public interface OnActionListener {
        void onRetakeVideoSelected();
    }
}
