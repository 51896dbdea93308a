/*
 * Shows a progress screen while one side of an identity document uploads, and starts that upload
 * as soon as the fragment is created from its argument bundle. The front side submits a new
 * document with its country, region and type. The back side uploads a picture against the identity
 * id passed in as an argument. Each response goes to the host activity, which must implement
 * OnActionListener, as a success or as a front- or back-specific error. The pending request handle
 * is kept so that leaving the screen cancels it.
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
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.SubmitNewDocumentRequest;
import com.lannenex.mati_kyc_sdk.server.request.UploadNewPictureRequest;
import com.lannenex.mati_kyc_sdk.server.response.CardOCRResponse;
import com.lannenex.mati_kyc_sdk.utils.DebugLogger;
import com.lannenex.mati_kyc_sdk.utils.Strings;

/**
 * Implements DocumentInterface so callers can ask which document type this screen uploads and
 * whether that document is required.
 */
public class DocUploadFrag extends KYCBaseFragment implements DocumentInterface {
    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_DOC_ISSUE_COUNTRY = "EXTRA_KEY_DOC_ISSUE_COUNTRY";
    private static final String EXTRA_KEY_DOC_ISSUE_REGION = "EXTRA_KEY_DOC_ISSUE_REGION";
    private static final String EXTRA_KEY_DOC_IDENTITY_ID = "EXTRA_KEY_DOC_IDENTITY_ID";
    private static final String EXTRA_KEY_PHOTO_PATH = "EXTRA_KEY_PHOTO_PATH";
    private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";
    private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";
    /**
     * Compared with the issue country to decide whether a stored per-side token goes with the
     * request.
     */
    private static final String COUNTRY_CODE_MEXICO = "MX";

    private OnActionListener mOnActionListener;
    /**
     * Handle of the request in flight. It is set when the request starts and set back to null when
     * its callback runs, so cancelUploading only cancels a request that is still pending.
     */
    private RequestManager.Cancelable mCancelable;
    /**
     * NATIONAL_ID is only a default until onCreate replaces it with the type from the arguments.
     */
    private IdentityDocument.Type mDocType = IdentityDocument.Type.NATIONAL_ID;
    private boolean mIsFrontSide = false;
    private boolean mIsRequired = false;

    /**
     * Packs every argument into the bundle so the values survive fragment recreation; the type is
     * stored by its id and restored with fromId. For a back-side upload, pDocIdentityId must be
     * non-null or onCreate throws.
     */
    public static DocUploadFrag newInstance(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pPhotoPath, boolean pIsRequired, boolean isFrontSide) {
        DocUploadFrag fragment = new DocUploadFrag();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_TYPE, pDocType.getId());
        bundle.putString(EXTRA_KEY_DOC_ISSUE_COUNTRY, pDocIssueCountry);
        bundle.putString(EXTRA_KEY_DOC_ISSUE_REGION, pRegion);
        bundle.putString(EXTRA_KEY_DOC_IDENTITY_ID, pDocIdentityId);
        bundle.putString(EXTRA_KEY_PHOTO_PATH, pPhotoPath);
        bundle.putBoolean(EXTRA_KEY_FRONT_SIDE, isFrontSide);
        bundle.putBoolean(EXTRA_KEY_REQUIRED, pIsRequired);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert getArguments() != null;
        mDocType = IdentityDocument.Type.fromId(getArguments().getString(EXTRA_KEY_TYPE));
        String docIssueCountry = getArguments().getString(EXTRA_KEY_DOC_ISSUE_COUNTRY);
        String docIssueRegion = getArguments().getString(EXTRA_KEY_DOC_ISSUE_REGION);
        String docIdentityId = getArguments().getString(EXTRA_KEY_DOC_IDENTITY_ID);
        mIsFrontSide = getArguments().getBoolean(EXTRA_KEY_FRONT_SIDE);
        mIsRequired = getArguments().getBoolean(EXTRA_KEY_REQUIRED);
        String photoPath = getArguments().getString(EXTRA_KEY_PHOTO_PATH);
        final KYCActivity activity = getKYCActivity();
        // When getKYCActivity returns null, no request is started and the progress screen stays up
        // with no result.
        if (activity == null) {
            return;
        }
        if (mIsFrontSide) {
            assert docIssueCountry != null;
            // Only an MX-issued NATIONAL_ID sends the activity's front token. For example, country
            // "MX" with type NATIONAL_ID uses getFrontDocToken(), while "US" with the same type
            // sends null.
            String token = isMexicanNationalId(docIssueCountry, mDocType.getId()) ? activity.getFrontDocToken() : null;
            // The front request carries the client id, user identity id, token, country, region,
            // type id, the "front" side label and the photo path, and it is parsed as a
            // CardOCRResponse.
            mCancelable = RequestManager.getInstance().privateLongRequest(new SubmitNewDocumentRequest<>(
                            Mati.getInstance().getClientId(),
                            activity.getUserIdentityId(),
                            token,
                            docIssueCountry,
                            docIssueRegion, mDocType.getId(), "front", photoPath, CardOCRResponse.class),
                    new RequestManager.Callback<CardOCRResponse>() {
                        @Override
                        public void callback(CardOCRResponse pResponse) {
                            // Cleared first so that a later cancelUploading does not try to cancel
                            // a request that has already finished.
                            mCancelable = null;
                            // Drops the result when the activity is destroyed or the fragment was
                            // detached, because onDetach nulls the listener.
                            if (activity.isDestroyed() || mOnActionListener == null)
                                return;
                            IdentityDocument identityDocument = pResponse.getIdentityDocument();
                            // Success needs both the success flag and a returned document. Its id
                            // and the response token are handed to the listener along with the
                            // side flags.
                            if (pResponse.isSuccess() && identityDocument != null) {
                                mOnActionListener.onDocSuccessfullyUploaded(mDocType, docIssueCountry, identityDocument.getId(), pResponse.getToken(), mIsFrontSide, mIsRequired);
                            } else {
                                mOnActionListener.onDocFrontUploadingError(mDocType, pResponse.getErrorMessage(), pResponse.getToken(), mIsFrontSide, mIsRequired);
                            }
                        }
                    });
        } else {
            // A back-side upload has to name an existing identity; without one it fails fast
            // instead of sending a request.
            if (docIdentityId == null) {
                throw new IllegalArgumentException("Doc identity id cannot be null here");
            }
            assert docIssueCountry != null;
            // Applies the same MX national-ID rule as the front side, but uses the activity's back
            // token.
            String token = isMexicanNationalId(docIssueCountry, mDocType.getId()) ? activity.getBackDocToken() : null;
            mCancelable = RequestManager.getInstance().privateLongRequest(new UploadNewPictureRequest<>(Mati.getInstance().getClientId(),
                            token, docIdentityId, mDocType.getId(), "back", photoPath, CardOCRResponse.class),
                    new RequestManager.Callback<CardOCRResponse>() {
                        @Override
                        public void callback(CardOCRResponse pResponse) {
                            mCancelable = null;
                            if (activity.isDestroyed() || mOnActionListener == null)
                                return;
                            if (pResponse.isSuccess()) {
                                // On back-side success the identity id and token are passed as
                                // null and isFrontSide as false, since this response creates no
                                // new document.
                                mOnActionListener.onDocSuccessfullyUploaded(mDocType, docIssueCountry, null, null, false, mIsRequired);
                            } else {
                                // Back-side failures have their own callback, which carries the
                                // error message and the response token.
                                mOnActionListener.onDocBackUploadingError(mDocType, pResponse.getErrorMessage(), pResponse.getToken(), mIsFrontSide, mIsRequired);
                            }
                        }
                    });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the shared progress layout is shown, because the upload itself was already started
        // in onCreate.
        return inflater.inflate(R.layout.layout_progress_bar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.loading_iv_progress_bar_layout);
        final TextView titleTV = view.findViewById(R.id.title_tv_progress_bar_layout);
        titleTV.setTextColor(ContextCompat.getColor(view.getContext(), R.color.matiPrimaryTextInverse));
        // Loads the animated progress GIF through Glide.
        Glide.with(view.getContext()).asGif().load(R.raw.progress_bar_black).into(imageView);
        titleTV.setText(Strings.get(R.string.title_doc_upload));
    }

    @Override
    public void onDetach() {
        // With the listener nulled, a callback that arrives late returns early instead of calling
        // a detached host.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // The back button is blocked while the upload screen is showing.
        return false;
    }

    /**
     * Public so the host can stop the upload. It does nothing when no request is pending.
     */
    public void cancelUploading() {
        DebugLogger.log("ine uploading cancel");
        if (mCancelable != null) {
            mCancelable.cancel();
            DebugLogger.log("canceled " + mCancelable);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling before destruction keeps a response from arriving after this fragment is
        // gone.
        cancelUploading();
        super.onDestroy();
    }

    @Override
    public IdentityDocument.Type getDocumentType() {
        return mDocType;
    }

    @Override
    public boolean isRequired() {
        return mIsRequired;
    }

    /**
     * Case-sensitive exact match on "MX" and on the NATIONAL_ID id. pCountryCode must be non-null,
     * otherwise equals throws NullPointerException.
     */
    private boolean isMexicanNationalId(String pCountryCode, String pIdType) {
        return pCountryCode.equals(COUNTRY_CODE_MEXICO) && pIdType.equals(IdentityDocument.Type.NATIONAL_ID.getId());
    }

    /**
     * Implemented by the host activity. Each response that arrives while the fragment is attached
     * triggers exactly one of these methods.
     */
    public interface OnActionListener {
        void onDocSuccessfullyUploaded(IdentityDocument.Type documentType,
                                       String docIssueCountry,
                                       String identityId,
                                       String token,
                                       boolean isFrontSide, boolean isRequired);

        void onDocFrontUploadingError(IdentityDocument.Type documentType,
                                      String errorMessage,
                                      String token,
                                      boolean isFrontSide, boolean isRequired);

        void onDocBackUploadingError(IdentityDocument.Type documentType,
                                     String errorMessage,
                                     String token,
                                     boolean isFrontSide, boolean isRequired);
    }

}
