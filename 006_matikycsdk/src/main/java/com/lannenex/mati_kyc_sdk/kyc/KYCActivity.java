/*
 * Runs the whole identity-verification flow as one activity that swaps screens in a single
 * container and listens for each screen's callbacks. Each callback picks the next screen and shows
 * it through replace(), which pushes it onto the back stack and restyles the toolbar and
 * background through updateView(). The order of document screens comes from the configured
 * required and optional lists: showNextScreen() moves through required documents by the index of
 * the last one finished, then offers the optional ones, then the video step. The identity id and
 * tokens gathered from callbacks survive recreation through the saved-state Bundle and are exposed
 * by getters. The caller receives RESULT_OK with the identity id from setOkAndFinish(), or
 * RESULT_CANCELED when the user exits or presses back on the first screen.
 */
package com.lannenex.mati_kyc_sdk.kyc;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.base.BaseActivity;
import com.lannenex.mati_kyc_sdk.kyc.document.ConfirmDocReadableFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.DocUploadErrorFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.DocUploadFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.DocumentHintFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.DocumentInfoFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.DocumentInterface;
import com.lannenex.mati_kyc_sdk.kyc.document.SelectCountryFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.SelectDocumentFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.TakeDocPhotoFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.UploadSuccessFrag;
import com.lannenex.mati_kyc_sdk.kyc.finish.CloseAppFragment;
import com.lannenex.mati_kyc_sdk.kyc.finish.VerifiedFragment;
import com.lannenex.mati_kyc_sdk.kyc.start.StartDocVerificationFragment;
import com.lannenex.mati_kyc_sdk.kyc.video.ConfirmVideoUploadFrag;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoHintFragment;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoRecordFrag;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoUploadErrorFrag;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoUploadFrag;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.widgets.MatiToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity performing the SDK pipeline
 */
public class KYCActivity extends BaseActivity implements
        StartDocVerificationFragment.OnActionListener,
        VideoHintFragment.OnActionListener,
        VideoRecordFrag.OnActionListener,
        ConfirmVideoUploadFrag.OnActionListener,
        VideoUploadFrag.OnActionListener,
        VideoUploadErrorFrag.OnActionListener,
        SelectCountryFrag.OnActionListener,
        UploadSuccessFrag.OnActionListener,
        DocumentHintFragment.OnActionListener,
        TakeDocPhotoFrag.OnActionListener,
        ConfirmDocReadableFragment.OnActionListener,
        DocumentInfoFragment.OnActionListener,
        DocUploadFrag.OnActionListener,
        DocUploadErrorFrag.OnActionListener,
        SelectDocumentFragment.OnActionListener,
        CloseAppFragment.OnActionListener,
        VerifiedFragment.OnActionListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the two last-verified
     * keys store document type ids, which are turned back into types with
     * IdentityDocument.Type.fromId.
     */
    private static final String EXTRA_KEY_VERIFIED = "EXTRA_KEY_VERIFIED";
    private static final String EXTRA_KEY_USER_IDENTITY_ID = "EXTRA_KEY_USER_IDENTITY_ID";
    private static final String EXTRA_KEY_VIDEO_TOKEN = "EXTRA_KEY_VIDEO_TOKEN";
    private static final String EXTRA_KEY_FRONT_DOC_TOKEN = "EXTRA_KEY_FRONT_DOC_TOKEN";
    private static final String EXTRA_KEY_BACK_DOC_TOKEN = "EXTRA_KEY_BACK_DOC_TOKEN";
    private static final String EXTRA_KEY_LAST_VERIFIED_REQUIRED_DOC = "EXTRA_KEY_LAST_VERIFIED_REQUIRED_DOC";
    private static final String EXTRA_KEY_LAST_VERIFIED_OPTIONAL_DOC = "EXTRA_KEY_LAST_VERIFIED_OPTIONAL_DOC";

    /**
     * Opened with an ACTION_VIEW intent by onTermsAndConditionsSelected, so whichever app handles
     * web links shows it.
     */
    public final static String TERMS_AND_CONDITIONS_LINK = "https://vendor.example/legal-en";

    //
    // Views
    //
    private MatiToolbar mToolbar;
    /**
     * Root layout whose background colour updateView switches between the dark and light theme
     * colours.
     */
    private ConstraintLayout mRootView;

    //
    // Data
    //
    private Intent mData = new Intent();
    /**
     * Set by onStartDocVerificationSelected and placed in the result intent by setOkAndFinish; it
     * stays null if the flow ends before the start screen reports.
     */
    private String mUserIdentityId = null;
    private String mVideoToken = null;
    private String mFrontDocToken = null;
    /**
     * The token fields are filled by the start and upload callbacks, written to the Bundle only
     * when non-null, and read by other code through the getters at the end of the class.
     */
    private String mBackDocToken = null;

    /**
     * Becomes true only in showVerifiedScreen; after that the close button finishes with RESULT_OK
     * instead of opening the exit confirmation.
     */
    private boolean mIsVerified = false;

    /**
     * Latest configuration delivered by the observed LiveData; while it is null the document lists
     * stay empty, so showNextScreen goes straight to the video step.
     */
    private Configurations mConfigs;

    /**
     * Documents from config
     */
    private List<IdentityDocument.Type> mRequiredDocs = new ArrayList<>();
    /**
     * Consulted only after every required document is done; if it is empty, the flow skips
     * document selection and goes to the video hint.
     */
    private List<IdentityDocument.Type> mOptionalDocs = new ArrayList<>();

    /**
     * Last verified doc
     */
    private IdentityDocument.Type mLastVerifiedRequiredDoc = null;
    /**
     * Non-null means an optional document has been finished, and showNextScreen then goes directly
     * to the video hint whatever the required list holds.
     */
    private IdentityDocument.Type mLastVerifiedOptionalDoc = null;

    /**
     * The layout and toolbar are set up first, then the configuration is observed, then either the
     * saved fields are restored or the first screen is shown. On recreation the fragment manager
     * restores the visible screen by itself, so replace is not called again, and
     * onRestoreInstanceState rebuilds the document lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);

        // Fixed marker extra on the shared result intent, so it is carried by both the RESULT_OK
        // and RESULT_CANCELED results.
        mData.putExtra("com.lannenex.mati-kyc-sdk", "check");

        mToolbar = findViewById(R.id.toolbar);
        mRootView = findViewById(R.id.root);
        // Before verification, closing first cancels any document or video upload running on the
        // visible screen, then pushes the exit confirmation screen; because it goes through
        // replace, it joins the back stack above the interrupted screen.
        mToolbar.setOnCloseClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View pView) {
                if (mIsVerified) {
                    setOkAndFinish();
                } else {
                    if (getSupportFragmentManager() != null) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

                        if (fragment instanceof DocUploadFrag)
                            ((DocUploadFrag) fragment).cancelUploading();

                        if (fragment instanceof VideoUploadFrag)
                            ((VideoUploadFrag) fragment).cancelUploading();

                    }

                    replace(CloseAppFragment.newInstance());
                }
            }
        });

        // Observed with this activity as lifecycle owner, so values arrive only while it is at
        // least started, and observation ends when it is destroyed. A new value replaces mConfigs
        // but does not refill the document lists; they are filled only at the start callback and
        // on restore.
        Mati.getInstance().getConfigurations().observe(this, new Observer<Configurations>() {
            @Override
            public void onChanged(@Nullable Configurations pConfigurations) {
                mConfigs = pConfigurations;
                updateConfigsUI();
            }
        });

        // Keys that were never saved come back as null from getString and false from getBoolean,
        // which leaves each field in its initial state.
        if (savedInstanceState != null) {
            mIsVerified = savedInstanceState.getBoolean(EXTRA_KEY_VERIFIED);
            mUserIdentityId = savedInstanceState.getString(EXTRA_KEY_USER_IDENTITY_ID);
            mVideoToken = savedInstanceState.getString(EXTRA_KEY_VIDEO_TOKEN);
            mFrontDocToken = savedInstanceState.getString(EXTRA_KEY_FRONT_DOC_TOKEN);
            mBackDocToken = savedInstanceState.getString(EXTRA_KEY_BACK_DOC_TOKEN);
            mLastVerifiedRequiredDoc = IdentityDocument.Type.fromId(savedInstanceState.getString(EXTRA_KEY_LAST_VERIFIED_REQUIRED_DOC));
            mLastVerifiedOptionalDoc = IdentityDocument.Type.fromId(savedInstanceState.getString(EXTRA_KEY_LAST_VERIFIED_OPTIONAL_DOC));
        } else {
            // Shown without animation but still added to the back stack, so the start screen is
            // entry 1, and onBackPressed treats a count of 1 or less as the root.
            replace(new StartDocVerificationFragment(), false);
        }
    }

    /**
     * Three cases: at the root, back cancels the whole flow; on the verified screen, it finishes
     * with RESULT_OK; anywhere else it pops only when the visible KYCBaseFragment reports
     * backPressAllowed(), and otherwise back is ignored.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();

        if (count <= 1) {
            setResult(RESULT_CANCELED, mData);
            finish();
        } else {
            Fragment frag = fragmentManager.findFragmentById(R.id.container);

            if (frag instanceof VerifiedFragment) {
                setOkAndFinish();
                return;
            }

            if (frag instanceof KYCBaseFragment) {
                KYCBaseFragment kycBaseFragment = (KYCBaseFragment) frag;
                if (kycBaseFragment.backPressAllowed()) {
                    // A running video upload is cancelled before its screen is popped.
                    if (frag instanceof VideoUploadFrag)
                        ((VideoUploadFrag) frag).cancelUploading();

                    // super pops one entry; popBackStackIfNeeded then removes any transient screen
                    // uncovered by that pop.
                    super.onBackPressed();
                    popBackStackIfNeeded();
                }
            }
        }
    }

    /**
     * Pops the current visible fragment too if it should not be returned to
     */
    private void popBackStackIfNeeded() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment frag = fragmentManager.findFragmentById(R.id.container);
        if (frag instanceof KYCBaseFragment) {
            if (frag instanceof DocUploadFrag
                    || frag instanceof VideoUploadFrag
                    || frag instanceof ConfirmVideoUploadFrag
                    || frag instanceof UploadSuccessFrag) {
                fragmentManager.popBackStackImmediate();
                popBackStackIfNeeded();
            } else {
                updateView((KYCBaseFragment) frag);
                checkDocumentInterfaceImplementation(frag);
            }
        }
    }

    /**
     * When the screen returned to belongs to a document, its type becomes the last verified
     * required or optional document, so a later showNextScreen continues from that document's
     * position in the list.
     */
    private void checkDocumentInterfaceImplementation(Fragment fragment) {
        if (fragment instanceof DocumentInterface) {
            DocumentInterface documentsInterface = (DocumentInterface) fragment;
            if (documentsInterface.isRequired()) {
                mLastVerifiedRequiredDoc = documentsInterface.getDocumentType();
            } else {
                mLastVerifiedOptionalDoc = documentsInterface.getDocumentType();
            }
        }
    }

    /**
     * Only non-null values are stored, and document types are stored by their id string, not as
     * objects.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_KEY_VERIFIED, mIsVerified);
        if (mUserIdentityId != null) {
            outState.putString(EXTRA_KEY_USER_IDENTITY_ID, mUserIdentityId);
        }
        if (mVideoToken != null) {
            outState.putString(EXTRA_KEY_VIDEO_TOKEN, mVideoToken);
        }
        if (mFrontDocToken != null) {
            outState.putString(EXTRA_KEY_FRONT_DOC_TOKEN, mFrontDocToken);
        }
        if (mBackDocToken != null) {
            outState.putString(EXTRA_KEY_BACK_DOC_TOKEN, mBackDocToken);
        }
        if (mLastVerifiedRequiredDoc != null) {
            outState.putString(EXTRA_KEY_LAST_VERIFIED_REQUIRED_DOC, mLastVerifiedRequiredDoc.getId());
        }
        if (mLastVerifiedOptionalDoc != null) {
            outState.putString(EXTRA_KEY_LAST_VERIFIED_OPTIONAL_DOC, mLastVerifiedOptionalDoc.getId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The lists are refilled only if a configuration has already been delivered by this point;
     * otherwise they stay empty until a new start callback. The restored visible screen is then
     * restyled, because replace was not run for it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (mConfigs != null) {
            mRequiredDocs.addAll(mConfigs.getRequiredDocs());
            mOptionalDocs.addAll(mConfigs.getOptionalDocs());
        }

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof KYCBaseFragment) {
            updateView((KYCBaseFragment) frag);
        }
    }

    /**
     * Starting a verification resets progress: both lists are cleared and refilled from the
     * current configuration, and both last-verified markers are reset, so showNextScreen begins
     * with the first required document.
     */
    @Override
    public void onStartDocVerificationSelected(String pIdentity, String pFrontDocToken, String pVideoToken) {
        mUserIdentityId = pIdentity;
        mFrontDocToken = pFrontDocToken;
        mVideoToken = pVideoToken;

        trackEvent("mati_verification_start");

        mRequiredDocs.clear();
        mOptionalDocs.clear();

        mLastVerifiedRequiredDoc = null;
        mLastVerifiedOptionalDoc = null;

        if (mConfigs != null) {
            mRequiredDocs.addAll(mConfigs.getRequiredDocs());
            mOptionalDocs.addAll(mConfigs.getOptionalDocs());
        }

        showNextScreen();
    }

    @Override
    public void onTermsAndConditionsSelected() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_AND_CONDITIONS_LINK));
        startActivity(browserIntent);
    }

    /**
     * Sends the liveness-start tracking event, then opens the recording screen.
     */
    @Override
    public void onStartRecordingSelected() {
        trackEvent("mati_liveness_start");
        replace(VideoRecordFrag.newInstance());
    }

    /**
     * Always opens the hint for the front side (true) with no document identity id yet; the back
     * side is requested later through onDelayFinish.
     */
    @Override
    public void onDocumentCountrySelected(IdentityDocument.Type pDocumentType, String pDocIssueCountry, String pRegion, boolean pIsRequired) {
        replace(DocumentHintFragment.newInstance(pDocumentType, pDocIssueCountry, pRegion, null, true, pIsRequired));
    }

    @Override
    public void onVideoRecorded(String pPath) {
        replace(ConfirmVideoUploadFrag.newInstance(pPath));
    }

    @Override
    public void onVideoUploadConfirmed(String path) {
        replace(VideoUploadFrag.newInstance(path));
    }

    @Override
    public void onVideoUploadSuccess() {
        showVerifiedScreen();
    }

    /**
     * A null token from the failed upload keeps the previously stored video token.
     */
    @Override
    public void onVideoUploadError(String pVideoToken) {
        if (pVideoToken != null) {
            mVideoToken = pVideoToken;
        }

        replace(VideoUploadErrorFrag.newInstance());
    }

    /**
     * Goes back through onBackPressed: if the error screen allows it, the pop and
     * popBackStackIfNeeded also skip the upload and confirm screens, which lands on the recording
     * screen.
     */
    @Override
    public void onRetakeVideoSelected() {
        onBackPressed();
    }

    @Override
    public void onDocumentPhotoTaken(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pPath, boolean pIsFrontSide, boolean pIsRequired) {
        replace(ConfirmDocReadableFragment.newInstance(pDocType, pDocIssueCountry, pRegion, pDocIdentityId, pPath, pIsFrontSide, pIsRequired));
    }

    @Override
    public void onConfirmDocTextReadable(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pPath, boolean pIsFrontSide, boolean pIsRequired) {
        // DocUploadFrag.newInstance takes the required flag before the front-side flag, the
        // reverse of this callback's parameter order; the same holds in
        // onDocumentProcessingConfirmed.
        replace(DocUploadFrag.newInstance(pDocType, pDocIssueCountry, pRegion, pDocIdentityId, pPath, pIsRequired, pIsFrontSide));
    }

    @Override
    public void onDocumentProcessingConfirmed(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pPath, boolean pIsFrontSide, boolean pIsRequired) {
        replace(DocUploadFrag.newInstance(pDocType, pDocIssueCountry, pRegion, pDocIdentityId, pPath, pIsRequired, pIsFrontSide));
    }

    @Override
    public void onDocumentProcessingRejected() {
        onBackPressed();
    }

    @Override
    public void onRetakePhotoRequested() {
        onBackPressed();
    }

    /**
     * For a document that needs both sides, finishing the front opens the back-side hint with the
     * document identity id, dropping the region. Otherwise the type is recorded as last verified
     * and the flow moves on. Example: required list [A, B] with A two-sided: A front leads to A's
     * back hint; A back sets the last required to A (index 0), and showNextScreen opens B's
     * country screen.
     */
    @Override
    public void onDelayFinish(IdentityDocument.Type pDocType, String pDocIssueCountry, String pDocIdentityId, boolean pIsFrontSide, boolean pIsRequired) {
        if (pDocType.bothSidesNeeded() && pIsFrontSide) {
            replace(DocumentHintFragment.newInstance(pDocType, pDocIssueCountry, null, pDocIdentityId, false, pIsRequired));
        } else {
            if (pIsRequired) {
                mLastVerifiedRequiredDoc = pDocType;
            } else {
                mLastVerifiedOptionalDoc = pDocType;
            }

            showNextScreen();
        }
    }

    @Override
    public void onDocSuccessfullyUploaded(IdentityDocument.Type pDocType, String pDocIssueCountry, String pDocIdentityId, String pDocToken, boolean pIsFrontSide, boolean pIsRequired) {
        // The token from a successful upload goes into the back-document token field for either
        // side, and the success screen receives the document details without region or path.
        mBackDocToken = pDocToken;

        replace(UploadSuccessFrag.newInstance(pDocType, pDocIssueCountry, pDocIdentityId, pIsFrontSide, pIsRequired));
    }

    @Override
    public void onDocFrontUploadingError(IdentityDocument.Type pDocType, String pErrorMessage, String pFrontDocToken, boolean pIsFrontSide, boolean pIsRequired) {
        // The front and back error callbacks each overwrite only their own token field, then show
        // the same error screen.
        mFrontDocToken = pFrontDocToken;

        replace(DocUploadErrorFrag.newInstance(pDocType, pErrorMessage, pIsFrontSide, pIsRequired));
    }

    @Override
    public void onDocBackUploadingError(IdentityDocument.Type pDocType, String pErrorMessage, String pBackDocToken, boolean pIsFrontSide, boolean pIsRequired) {
        mBackDocToken = pBackDocToken;

        replace(DocUploadErrorFrag.newInstance(pDocType, pErrorMessage, pIsFrontSide, pIsRequired));
    }

    /**
     * Retaking uses the normal back behaviour, so transient upload screens are skipped in the same
     * way as in onRetakeVideoSelected.
     */
    @Override
    public void onRetakeIneSelected() {
        onBackPressed();
    }

    @Override
    public void onDocumentSelected(IdentityDocument.Type pDocType) {
        // Only optional documents are offered through the selection screen, so the country screen
        // is opened with the required flag false.
        replace(SelectCountryFrag.newInstance(pDocType, false));
    }

    @Override
    public void onStartCapturingSelected(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pIdentityId, boolean pIsFrontSide, boolean pIsRequired) {
        // The tracking event is sent before the camera screen opens; types outside the switch send
        // none.
        sendDocumentCaptureEvent(pDocType);

        replace(TakeDocPhotoFrag.newInstance(pDocType, pDocIssueCountry, pRegion, pIdentityId, pIsFrontSide, pIsRequired));
    }

    @Override
    public void onDocPhotoPicked(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pFilePath, boolean pIsFrontSide, boolean pIsRequired) {
        replace(DocumentInfoFragment.newInstance(pDocType, pDocIssueCountry, pRegion, pDocIdentityId, pFilePath, pIsFrontSide, pIsRequired));
    }

    /**
     * The done, cancel and exit-confirm callbacks map to finishing with OK, a normal back press,
     * and finishing with RESULT_CANCELED after a cancel-confirm tracking event.
     */
    @Override
    public void onDoneClicked() {
        setOkAndFinish();
    }

    @Override
    public void onCancelClicked() {
        onBackPressed();
    }

    @Override
    public void onExitConfirmed() {
        trackEvent("mati_cancel_confirm");

        setResult(RESULT_CANCELED, mData);
        finish();
    }

    private void updateConfigsUI() {
    }


    //
    // Helpers
    //

    public void disableUserActions() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableUserActions clears
        // it, so every disable call must be paired with an enable call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableUserActions() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void showVerifiedScreen() {
        // Setting the flag here turns the toolbar close button and back press on the verified
        // screen into a successful finish.
        mIsVerified = true;

        mToolbar.hideBackButton();

        replace(VerifiedFragment.newInstance());
    }

    /**
     * Send specific doc event for tracking
     */
    private void sendDocumentCaptureEvent(IdentityDocument.Type pDocType) {
        // Switch on the document type with no default branch: types other than the four listed
        // send no tracking event.
        switch (pDocType) {
            case NATIONAL_ID:
                trackEvent("mati_national_id_start");
                break;
            case PASSPORT:
                trackEvent("mati_passport_start");
                break;
            case DRIVING_LICENSE:
                trackEvent("mati_driver_license_start");
                break;
            case PROOF_OF_RESIDENCY:
                trackEvent("mati_por_start");
                break;
        }
    }

    /**
     * The identity id is added to the shared result intent, which already holds the marker extra;
     * the exit animation is overridden right after finish so the activity slides out downward.
     */
    private void setOkAndFinish() {
        trackEvent("mati_verification_finished");

        mData.putExtra("com.lannenex.mati-kyc-sdk.extra_key_identity_id", mUserIdentityId);
        setResult(RESULT_OK, mData);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * The next required document is the one after the last verified one. With required [A, B]: no
     * document done gives index -1, so A is next; A done gives index 0, and size 2 > 1, so B is
     * next; B done gives index 1, and size 2 <= 2, so the optional selection or the video hint
     * follows. A last type missing from the list also gives index -1 and restarts at A.
     */
    private void showNextScreen() {
        if (mLastVerifiedOptionalDoc != null) {
            replace(VideoHintFragment.newInstance());
            return;
        }
        int lastVerifiedIndex = mLastVerifiedRequiredDoc == null ? -1 : mRequiredDocs.indexOf(mLastVerifiedRequiredDoc);
        if (mRequiredDocs.size() <= lastVerifiedIndex + 1) {
            if (mOptionalDocs.isEmpty()) {
                replace(VideoHintFragment.newInstance());
            } else {
                replace(SelectDocumentFragment.newInstance(mOptionalDocs));
            }
        } else {
            IdentityDocument.Type document = mRequiredDocs.get(lastVerifiedIndex + 1);
            replace(SelectCountryFrag.newInstance(document, true));
        }
    }

    /**
     * Helper to show next fragment with animation
     *
     * @param pKYCBaseFragment KYCBaseFragment fragment to be shown
     */
    private void replace(@NonNull KYCBaseFragment pKYCBaseFragment) {
        // Every screen except the first one shown in onCreate is added with the slide animations.
        replace(pKYCBaseFragment, true);
    }

    /**
     * Replace current scene with another
     *
     * @param pKYCBaseFragment next scene
     * @param pWithAnimation   animate or not
     */
    private void replace(@NonNull KYCBaseFragment pKYCBaseFragment, boolean pWithAnimation) {
        // The class name serves as both fragment tag and back-stack name, so a second screen of
        // the same class gets a duplicate tag. commitAllowingStateLoss lets the change run even
        // after state was saved, at the cost of losing it if the activity is then recreated.
        // executePendingTransactions makes the new screen current before updateView reads its
        // backPressAllowed().
        String tag = pKYCBaseFragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (pWithAnimation) {
            // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going
            // back slides screens in the opposite direction.
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left_slow,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right_slow);
        }

        transaction
                .replace(R.id.container, pKYCBaseFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        updateView(pKYCBaseFragment);
    }

    /**
     * Make toolbar status bar light (icons dark)
     * Use this method to set the status bar color
     */
    public void setLightStatusBar(View view) {
        // The light-status-bar flag needs API 23 (M); on older versions only a separate colour is
        // set, because dark icons are not available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.matiColorPrimaryDarkThemeLightV23));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.matiColorPrimaryDarkThemeLight));
        }
    }

    public void clearLightStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Resets all system UI visibility flags on the toolbar view, which also removes the
            // light-status-bar flag set by setLightStatusBar.
            mToolbar.setSystemUiVisibility(0);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.matiColorPrimaryDarkThemeDark));
    }

    /**
     * Camera, document-preview, document-upload and recording screens get the dark toolbar, status
     * bar and background; every other screen gets the light ones. The back button shows only when
     * the screen allows back and is not the exit confirmation. When back is hidden, the close
     * button stays only on the optional-document selection screen.
     */
    private void updateView(@NonNull KYCBaseFragment pKYCBaseFragment) {
        int windowBackgroundColor;
        if (pKYCBaseFragment instanceof TakeDocPhotoFrag
                || pKYCBaseFragment instanceof ConfirmDocReadableFragment
                || pKYCBaseFragment instanceof DocUploadFrag
                || pKYCBaseFragment instanceof VideoRecordFrag
                || pKYCBaseFragment instanceof DocumentInfoFragment) {
            mToolbar.changeTheme(false);

            clearLightStatusBar(mToolbar);

            windowBackgroundColor = R.color.matiBackgroundColorDark;
        } else {
            mToolbar.changeTheme(true);

            setLightStatusBar(mToolbar);

            windowBackgroundColor = R.color.matiBackgroundColorLight;
        }

        if (pKYCBaseFragment instanceof CloseAppFragment || !pKYCBaseFragment.backPressAllowed()) {
            mToolbar.hideBackButton();

            if (pKYCBaseFragment instanceof SelectDocumentFragment)
                mToolbar.showCloseButton();
            else
                mToolbar.hideCloseButton();

        } else {
            mToolbar.showBackButton();
            mToolbar.showCloseButton();
        }

        mRootView.setBackgroundColor(ContextCompat.getColor(this, windowBackgroundColor));
    }

    //
    // Getters
    //

    public String getUserIdentityId() {
        // Each getter returns null until the callback that sets its field has run, and after
        // recreation it returns the value restored from the Bundle.
        return mUserIdentityId;
    }

    public String getVideoToken() {
        return mVideoToken;
    }

    public String getFrontDocToken() {
        return mFrontDocToken;
    }

    public String getBackDocToken() {
        return mBackDocToken;
    }
}
