/*
 * Lets the user supply a photo of one side of an identity document, either by capturing it with
 * the camera handled by the KYCBaseCameraFragment parent or by picking an image on the device. The
 * overlay shows a hint drawing for the document type and side, and a Handler-posted runnable hides
 * it again after three seconds. A capture click disables user actions and calls takePhoto; the
 * parent later calls onPictureReady, which unlocks the activity and reports the path through
 * onDocumentPhotoTaken. A gallery click checks storage permission, opens a content chooser, turns
 * the returned Uri into a file path and reports it through onDocPhotoPicked. Both callbacks go to
 * the host activity, which must implement OnActionListener.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseCameraFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.FileUtils;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

import java.io.File;

public class TakeDocPhotoFrag extends KYCBaseCameraFragment implements
        DocumentInterface {

    /**
     * Implemented by the host activity; both methods get the same document details and differ only
     * in whether the picture came from the camera or the picker.
     */
    public interface OnActionListener {
        void onDocumentPhotoTaken(IdentityDocument.Type pDocumentType, String pIssueCountry,
                                  String pRegion,String pDocIdentityId, String pPicturePath, boolean pIsFrontSide, boolean pRequired);

        void onDocPhotoPicked(IdentityDocument.Type pDocumentType, String pIssueCountry,
                              String pRegion,String pDocIdentityId, String pPicturePath, boolean pIsFrontSide, boolean pRequired);
    }

    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_DOC_ISSUE_COUNTRY = "EXTRA_KEY_DOC_ISSUE_COUNTRY";
    private static final String EXTRA_KEY_DOC_ISSUE_REGION = "EXTRA_KEY_DOC_ISSUE_REGION";
    private static final String EXTRA_KEY_DOC_IDENTITY_ID = "EXTRA_KEY_DOC_IDENTITY_ID";
    private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";
    private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";
    /**
     * The two request codes let onRequestPermissionsResult and onActivityResult recognise their
     * own results; the delay is in milliseconds.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST = 1;
    private static final int REQUEST_IMAGE_PICK = 10002;
    private static final int DOCUMENT_IMAGE_AUTO_HIDE_DELAY = 3000;

    private OnActionListener mOnActionListener;
    private Handler mHandler;

    private IdentityDocument.Type mDocumentType = IdentityDocument.Type.NATIONAL_ID;
    private String mDocIssueCountry, mRegion, mDocIdentityId;
    private boolean mIsFrontSide;
    private boolean mIsRequired = false;

    /**
     * Path last resolved from the picker; it stays set across later results, so retrieveImage
     * reads whatever the last successful pick left here.
     */
    private String mCurrentPath;
    private ImageView mMainIV;

    /**
     * Puts all document details into the arguments Bundle so they survive fragment re-creation;
     * the type is stored as its id string and rebuilt with fromId in onCreate, so getId and fromId
     * must round-trip.
     */
    public static TakeDocPhotoFrag newInstance(IdentityDocument.Type pDocumentType,
                                               String pIssueCountry, String pRegion, String pDocIdentityId, boolean pIsFrontSide, boolean pRequired) {

        TakeDocPhotoFrag takeDocPhotoFrag = new TakeDocPhotoFrag();

        Bundle args = new Bundle();

        args.putString(EXTRA_KEY_TYPE, pDocumentType.getId());
        args.putString(EXTRA_KEY_DOC_ISSUE_COUNTRY, pIssueCountry);
        args.putString(EXTRA_KEY_DOC_ISSUE_REGION, pRegion);
        args.putString(EXTRA_KEY_DOC_IDENTITY_ID, pDocIdentityId);
        args.putBoolean(EXTRA_KEY_FRONT_SIDE, pIsFrontSide);
        args.putBoolean(EXTRA_KEY_REQUIRED, pRequired);

        takeDocPhotoFrag.setArguments(args);

        return takeDocPhotoFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that results arriving after detach, such as a ready picture or a picker
        // result, are dropped by the null checks.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must come from newInstance; when assertions are off, missing arguments fail on
        // the next line with a NullPointerException instead.
        assert args != null;
        mDocumentType = IdentityDocument.Type.fromId(args
                .getString(EXTRA_KEY_TYPE));
        mDocIssueCountry = args.getString(EXTRA_KEY_DOC_ISSUE_COUNTRY);
        mRegion = args.getString(EXTRA_KEY_DOC_ISSUE_REGION);
        mDocIdentityId = args.getString(EXTRA_KEY_DOC_IDENTITY_ID);
        mIsFrontSide = args.getBoolean(EXTRA_KEY_FRONT_SIDE);
        mIsRequired = args.getBoolean(EXTRA_KEY_REQUIRED);
    }

    @Override
    public IdentityDocument.Type getDocumentType() {
        return mDocumentType;
    }

    @Override
    public boolean isRequired() {
        return mIsRequired;
    }

    @Override
    protected boolean useFrontCamera() {
        return false;
    }

    @Override
    protected String getPictureName() {
        // Base name for the captured file, e.g. a back side gives "docBack", so front and back
        // shots get different names.
        return mIsFrontSide ? "docFront" : "docBack";
    }

    @Override
    protected void onPictureReady(String pPath) {
        KYCActivity activity = getKYCActivity();
        if (activity == null)
            return;

        // Undoes the disableUserActions from the capture click, before the null check on pPath, so
        // the screen is unlocked even when capture produced no file.
        activity.enableUserActions();
        activity.dismissProgressDialog();

        if (pPath != null && mOnActionListener != null) {
            mOnActionListener.onDocumentPhotoTaken(mDocumentType,
                    mDocIssueCountry, mRegion,mDocIdentityId, pPath, mIsFrontSide, mIsRequired);
        }
    }

    @Nullable
    @Override
    public View onCreateOverlayView(@NonNull LayoutInflater inflater,
                                    @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_take_doc_photo, container, false);

        ImageView ivCapture = view.findViewById(R.id.action_capture);
        ivCapture.setOnClickListener(mCaptureClickListener);

        ImageView ivGallery = view.findViewById(R.id.action_gallery);
        ivGallery.setOnClickListener(mGalleryClickListener);

        mMainIV = view.findViewById(R.id.main_iv_take_doc_photo_frag);

        int imageResourceId;
        // Passports use one hint image for both sides; any other type throws while the view is
        // being built.
        switch (mDocumentType) {
            case NATIONAL_ID:
                imageResourceId = mIsFrontSide ? R.drawable.ic_national_id_front
                        : R.drawable.ic_national_id_back;
                break;
            case DRIVING_LICENSE:
                imageResourceId = mIsFrontSide ? R.drawable.ic_driving_license_front
                        : R.drawable.ic_driving_license_back;
                break;
            case PASSPORT:
                imageResourceId = R.drawable.ic_passport;
                break;
            default:
                throw new IllegalArgumentException("Document type not supported for the screen.");
        }
        Glide.with(view.getContext()).load(imageResourceId).into(mMainIV);

        // The hint image hides itself after DOCUMENT_IMAGE_AUTO_HIDE_DELAY, 3000 ms.
        mHandler = new Handler();
        mHandler.postDelayed(runnable, DOCUMENT_IMAGE_AUTO_HIDE_DELAY);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            // Stops the hide runnable from touching mMainIV after the view is gone; once the
            // runnable has run, it has set mHandler to null and this step is skipped.
            mHandler.removeCallbacks(runnable);
        }
    }

    private View.OnClickListener mCaptureClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            KYCActivity activity = getKYCActivity();
            if (activity == null)
                return;
            // Locked here and unlocked in onPictureReady once the parent hands back the picture.
            activity.disableUserActions();
            takePhoto();
        }
    };

    private View.OnClickListener mGalleryClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            pickImage();
        }
    };

    private void pickImage() {
        if (getContext() == null)
            return;

        // Without the permission it asks for it instead; after a grant, onRequestPermissionsResult
        // calls pickImage again, which then opens the chooser.
        if (hasExternalStoragePermissions(getContext())) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE_PICK);
        } else {
            requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_PERMISSION_REQUEST);
        }
    }

    private boolean hasExternalStoragePermissions(Context context) {
        // Below API 23 (M) permissions are granted at install time, so no runtime check is made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, as one permission is requested; a denial leaves the
        // screen unchanged.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST) {
            pickImage();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other non-OK results are ignored without feedback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE_PICK) {
            // Rechecked here because the permission can change while the picker activity is in
            // front.
            if (!hasExternalStoragePermissions(getContext())) {
                Toast.makeText(getContext(), "Please turn on storage permission", Toast.LENGTH_LONG).show();
                return;
            }

            if (data == null || data.getData() == null) {
                Toast.makeText(getContext(), "Unsupported content", Toast.LENGTH_LONG).show();
                return;
            }

            Uri uri = data.getData();
            // FileUtils.getPath turns the content Uri into a file path; a null result ends in the
            // "File error" message from retrieveImage.
            mCurrentPath = FileUtils.getPath(getContext(), uri);
        }
        // Runs for every OK result; for other request codes it uses the path left by an earlier
        // pick, or shows the file error if there is none.
        retrieveImage();
    }

    private void retrieveImage() {
        if (getContext() == null) {
            return;
        }
        // A null path or a path with no file behind it shows "File error"; otherwise the path goes
        // to the listener.
        File file = mCurrentPath != null ? new File(mCurrentPath) : null;
        if (file == null || !file.exists()) {
            Toast.makeText(getContext(), "File error", Toast.LENGTH_SHORT).show();
        } else {
            if (mOnActionListener != null) {
                mOnActionListener.onDocPhotoPicked(mDocumentType,
                        mDocIssueCountry, mRegion, mDocIdentityId, mCurrentPath, mIsFrontSide, mIsRequired);
            }
        }
    }

    // Hides the document hint image after a delay
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mMainIV.setVisibility(View.INVISIBLE);
            // Clearing mHandler tells onDestroyView that nothing is left to cancel.
            mHandler = null;
        }
    };
}
