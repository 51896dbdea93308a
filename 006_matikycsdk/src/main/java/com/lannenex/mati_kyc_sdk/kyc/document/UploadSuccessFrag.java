/*
 * Shows a short upload-success screen, then after one second tells the host activity to move on.
 * The document details given to newInstance are stored in the arguments, read back in onCreate and
 * passed unchanged to onDelayFinish, which the host activity must implement. The delay is posted
 * in onViewCreated and cancelled in onDestroyView, so leaving the screen before it fires sends no
 * callback. Back press is refused while the screen is shown.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class UploadSuccessFrag extends KYCBaseFragment {

    /**
     * Called once when the delay ends, with the same details given to newInstance; no region is
     * carried.
     */
    public interface OnActionListener {
        void onDelayFinish(IdentityDocument.Type pDocType, String pIssueCountry, String pDocIdentityId, boolean pIsFrontSide, boolean pRequired);
    }

    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_ISSUE_COUNTRY = "EXTRA_KEY_ISSUE_COUNTRY";
    private static final String EXTRA_KEY_DOC_IDENTITY_ID = "EXTRA_KEY_DOC_IDENTITY_ID";
    private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";
    private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";
    /**
     * Milliseconds the screen stays up before mRunnable fires.
     */
    private static final int SCREEN_DELAY_MILLIES = 1000;

    private OnActionListener mOnActionListener;
    private IdentityDocument.Type mDocType;
    private String mDocIssueCountry, mDocIdentityId;
    private boolean mIsFrontSide, mIsRequired;

    private Handler mHandler;

    /**
     * The type is stored as its id and rebuilt with fromId in onCreate, so every value survives
     * fragment re-creation.
     */
    public static UploadSuccessFrag newInstance(IdentityDocument.Type pDocType, String pDocIssueCountry, String pDocIdentityId, boolean pIsFrontSide, boolean pIsRequired) {
        UploadSuccessFrag uploadSuccessFrag = new UploadSuccessFrag();
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_TYPE, pDocType.getId());
        args.putString(EXTRA_KEY_ISSUE_COUNTRY, pDocIssueCountry);
        args.putString(EXTRA_KEY_DOC_IDENTITY_ID, pDocIdentityId);
        args.putBoolean(EXTRA_KEY_FRONT_SIDE, pIsFrontSide);
        args.putBoolean(EXTRA_KEY_REQUIRED, pIsRequired);
        uploadSuccessFrag.setArguments(args);
        return uploadSuccessFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnActionListener, or this throws ClassCastException.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must come from newInstance; without them the getString call on the next line
        // fails.
        assert args != null;
        mDocType = IdentityDocument.Type.fromId(args.getString(EXTRA_KEY_TYPE));
        mDocIssueCountry = args.getString(EXTRA_KEY_ISSUE_COUNTRY);
        mDocIdentityId = args.getString(EXTRA_KEY_DOC_IDENTITY_ID);
        mIsFrontSide = args.getBoolean(EXTRA_KEY_FRONT_SIDE);
        mIsRequired = args.getBoolean(EXTRA_KEY_REQUIRED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_upload_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView titleTV = view.findViewById(R.id.inner_title_tv_upload_success_frag);
        titleTV.setText(Strings.get(R.string.inner_title_upload_success));
        mHandler = new Handler();
        // Posted on a Handler for the current thread; it fires once, 1000 ms after the view is
        // built.
        mHandler.postDelayed(mRunnable, SCREEN_DELAY_MILLIES);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            // Removing the pending runnable keeps onDelayFinish from firing after the view is
            // gone; resetting mHandler makes a later pass skip this step.
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Back is refused, so the user waits for the automatic move on.
        return false;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is null after detach, and the callback is then dropped.
            if (mOnActionListener != null) {
                mOnActionListener.onDelayFinish(mDocType, mDocIssueCountry, mDocIdentityId, mIsFrontSide, mIsRequired);
            }
        }
    };
}
