/*
 * Shows a captured document photo and lets the user confirm or reject it. newInstance packs the
 * document type id, issue country, region, identity id, photo path and two flags into the
 * arguments bundle, and onCreate unpacks them into fields. onViewCreated loads the photo from the
 * path and wires the two buttons. The primary button hands every stored value back unchanged to
 * the host activity through onDocumentProcessingConfirmed, and the secondary one calls
 * onDocumentProcessingRejected. The host activity must implement OnActionListener, because
 * onAttach casts the context to it.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lannenex.mati_kyc_sdk.GlideApp;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class DocumentInfoFragment extends KYCBaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; renaming one side without the other leaves
     * that field null or false.
     */
    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_DOC_ISSUE_COUNTRY = "EXTRA_KEY_DOC_ISSUE_COUNTRY";
    private static final String EXTRA_KEY_DOC_ISSUE_REGION = "EXTRA_KEY_DOC_ISSUE_REGION";
    private static final String EXTRA_KEY_DOC_IDENTITY_ID = "EXTRA_KEY_DOC_IDENTITY_ID";
    private static final String EXTRA_KEY_PHOTO_PATH = "EXTRA_KEY_PHOTO_PATH";
    private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";
    private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";

    private IdentityDocument.Type mDocumentType;
    private String mDocIssueCountry;
    private String mRegion;
    private String mDocIdentityId;
    private String mFilePath;
    private boolean mIsFrontSide;
    private boolean mIsRequired;

    private OnActionListener mOnActionListener;


    /**
     * The type is stored as its id string and rebuilt with IdentityDocument.Type.fromId in
     * onCreate, so pDocType must not be null, since getId is called on it here.
     */
    public static DocumentInfoFragment newInstance(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pFilePath, boolean pIsFrontSide, boolean pIsRequired) {

        DocumentInfoFragment fragment = new DocumentInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_TYPE, pDocType.getId());
        bundle.putString(EXTRA_KEY_DOC_ISSUE_COUNTRY, pDocIssueCountry);
        bundle.putString(EXTRA_KEY_DOC_ISSUE_REGION, pRegion);
        bundle.putString(EXTRA_KEY_DOC_IDENTITY_ID, pDocIdentityId);
        bundle.putString(EXTRA_KEY_PHOTO_PATH, pFilePath);
        bundle.putBoolean(EXTRA_KEY_FRONT_SIDE, pIsFrontSide);
        bundle.putBoolean(EXTRA_KEY_REQUIRED, pIsRequired);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException when the hosting activity does not implement OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments are expected to come from newInstance; without them the getString calls
        // below fail with a NullPointerException.
        assert args != null;

        mDocumentType = IdentityDocument.Type.fromId(args.getString(EXTRA_KEY_TYPE));
        mDocIssueCountry = args.getString(EXTRA_KEY_DOC_ISSUE_COUNTRY);
        mRegion = args.getString(EXTRA_KEY_DOC_ISSUE_REGION);
        mDocIdentityId = args.getString(EXTRA_KEY_DOC_IDENTITY_ID);
        mFilePath = args.getString(EXTRA_KEY_PHOTO_PATH);
        // getBoolean yields false for a missing key, so a bundle built elsewhere treats the page
        // as back side and not required.
        mIsFrontSide = args.getBoolean(EXTRA_KEY_FRONT_SIDE);
        mIsRequired = args.getBoolean(EXTRA_KEY_REQUIRED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_document_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView documentImageView = view.findViewById(R.id.main_iv_doc_info_frag);
        TextView actionTV = view.findViewById(R.id.action_primary);
        TextView secondaryActionTV = view.findViewById(R.id.action_secondary);

        actionTV.setText(Strings.get(R.string.action_document_info));
        secondaryActionTV.setText(Strings.get(R.string.action_secondary_document_info));

        setUpMainActionButton(actionTV);
        actionTV.setOnClickListener(mActionClickListener);
        secondaryActionTV.setOnClickListener(mSecondaryActionClickListener);

        // Both caches are skipped, so the image is always read from the file at mFilePath; a file
        // rewritten at the same path is not shown from a stale cached copy.
        GlideApp.with(this)
                .load(mFilePath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(documentImageView);
    }

    @Override
    public void onDetach() {
        // Cleared so a click arriving after detach does nothing; both click listeners check for
        // null before calling it.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Back is always allowed on this screen, whatever mIsRequired holds.
        return true;
    }

    /**
     * Confirm passes the same values received in newInstance straight back, so the host can
     * continue without keeping its own copy.
     */
    private View.OnClickListener mActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            if (mOnActionListener != null) {

                mOnActionListener.onDocumentProcessingConfirmed(mDocumentType, mDocIssueCountry, mRegion, mDocIdentityId, mFilePath, mIsFrontSide, mIsRequired);

            }
        }
    };

    private View.OnClickListener mSecondaryActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            if (mOnActionListener != null) {

                mOnActionListener.onDocumentProcessingRejected();

            }
        }
    };

    /**
     * Implemented by the host activity; onAttach casts the context to this interface.
     */
    public interface OnActionListener {

        void onDocumentProcessingConfirmed(@NonNull IdentityDocument.Type pDocumentType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pFilePath, boolean pIsFrontSide, boolean pIsRequired);

        void onDocumentProcessingRejected();

    }

}
