/*
 * Shows a hint screen for one side of an identity document and lets the user supply its photo from
 * the camera or the gallery. The arguments fix the document type, country, region, identity id and
 * side, and the type and side choose the picture and texts shown. The primary action hands off to
 * the host for guided capture, except for proof of residency, which launches the system camera
 * into a temp file. The secondary action opens an image picker. Both paths ask for the needed
 * runtime permission first and carry on once it is granted. The resulting file path is checked,
 * and if the file exists it goes to the host's onDocPhotoPicked with all the arguments.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.FileUtils;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

import java.io.File;
import java.io.IOException;

public class DocumentHintFragment extends KYCBaseFragment {
    /**
     * The permission request codes (1, 2) and activity request codes (10001, 10002) tell
     * onRequestPermissionsResult and onActivityResult which action they belong to.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST = 1;
    private static final int CAMERA_PERMISSION_REQUEST = 2;
    private static final int REQUEST_IMAGE_CAPTURE = 10001;
    private static final int REQUEST_IMAGE_PICK = 10002;
    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_DOC_ISSUE_COUNTRY = "EXTRA_KEY_DOC_ISSUE_COUNTRY";
    private static final String EXTRA_KEY_DOC_ISSUE_REGION = "EXTRA_KEY_DOC_ISSUE_REGION";
    private static final String EXTRA_KEY_DOC_IDENTITY_ID = "EXTRA_KEY_DOC_IDENTITY_ID";
    private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";
    private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";
    /**
     * Key used to save mCurrentPath in the instance state bundle.
     */
    private static final String STATE_KEY_CURRENT_PATH = "STATE_KEY_CURRENT_PATH";

    private OnActionListener mOnActionListener;
    private IdentityDocument.Type mDocumentType;
    private String mDocIssueCountry;
    private String mRegion;
    private String mDocIdentityId;
    /**
     * Path of the chosen photo. It is set to the temp file before the camera launches, or resolved
     * from a picked uri. It is saved in instance state so it survives if the fragment is recreated
     * while the camera app is open.
     */
    private String mCurrentPath;
    private boolean mIsFrontSide, mIsRequired;

    /**
     * Stores every argument in the bundle so it survives recreation; the type goes in by its id
     * and comes back out with fromId.
     */
    public static DocumentHintFragment newInstance(IdentityDocument.Type pDocumentType, String pDocIssueCountry, String pRegion, String pDocIdentityId, boolean pIsFrontSide, boolean pIsRequired) {
        DocumentHintFragment fragment = new DocumentHintFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_TYPE, pDocumentType.getId());
        bundle.putString(EXTRA_KEY_DOC_ISSUE_COUNTRY, pDocIssueCountry);
        bundle.putString(EXTRA_KEY_DOC_ISSUE_REGION, pRegion);
        bundle.putString(EXTRA_KEY_DOC_IDENTITY_ID, pDocIdentityId);
        bundle.putBoolean(EXTRA_KEY_FRONT_SIDE, pIsFrontSide);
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
        Bundle args = getArguments();
        assert args != null;
        mDocumentType = IdentityDocument.Type.fromId(args.getString(EXTRA_KEY_TYPE));
        mDocIssueCountry = args.getString(EXTRA_KEY_DOC_ISSUE_COUNTRY);
        mRegion = args.getString(EXTRA_KEY_DOC_ISSUE_REGION);
        mDocIdentityId= args.getString(EXTRA_KEY_DOC_IDENTITY_ID);
        mIsFrontSide = args.getBoolean(EXTRA_KEY_FRONT_SIDE);
        mIsRequired = args.getBoolean(EXTRA_KEY_REQUIRED);
        // The path is restored only on recreation; on a fresh start it stays null until a photo is
        // taken or picked.
        if (savedInstanceState != null) {
            mCurrentPath = savedInstanceState.getString(STATE_KEY_CURRENT_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_CURRENT_PATH, mCurrentPath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_hint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView mainIV = view.findViewById(R.id.main_iv_document_hint_frag);
        TextView primaryActionTV = view.findViewById(R.id.action_primary);
        TextView secondaryActionTV = view.findViewById(R.id.action_secondary);
        primaryActionTV.setText(Strings.get(R.string.action_document_hint));
        secondaryActionTV.setText(Strings.get(R.string.action_secondary_document_hint));
        primaryActionTV.setOnClickListener(mPrimaryActionClickListener);
        secondaryActionTV.setOnClickListener(mSecondaryActionClickListener);
        setUpMainActionButton(primaryActionTV);
        setUpSecondaryActionButton(secondaryActionTV);
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_document_hint_frag);
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_document_hint_frag);
        int drawableRes;
        // Picks the picture by type and side. For example, DRIVING_LICENSE with mIsFrontSide false
        // gives ic_driving_license_back. PASSPORT and PROOF_OF_RESIDENCY ignore the side, and any
        // other type throws.
        switch (mDocumentType) {
            case NATIONAL_ID:
                drawableRes = mIsFrontSide ? R.drawable.ic_national_id_front : R.drawable.ic_national_id_back;
                break;
            case PASSPORT:
                drawableRes = R.drawable.ic_passport;
                break;
            case PROOF_OF_RESIDENCY:
                // Only proof of residency sets the image rotation back to 0.
                mainIV.setRotation(0.f);
                drawableRes = R.drawable.ic_proof_of_residency;
                break;
            case DRIVING_LICENSE:
                drawableRes = mIsFrontSide ? R.drawable.ic_driving_license_front : R.drawable.ic_driving_license_back;
                break;
            default:
                throw new IllegalArgumentException("Document type not found");
        }
        // For two-sided documents, the type name becomes the subtitle and the title names the
        // side. Otherwise the title is the type name and the subtitle is left as the layout sets
        // it.
        if (mDocumentType.bothSidesNeeded()) {
            innerSubtitleTV.setText(Strings.get(mDocumentType.getTitleRes()));
            innerTitleTV.setText(Strings.get(mIsFrontSide ? R.string.front_side : R.string.back_side));
        } else {
            innerTitleTV.setText(Strings.get(mDocumentType.getTitleRes()));
        }
        Glide.with(view.getContext()).load(drawableRes).into(mainIV);
    }

    @Override
    protected void setUpSecondaryActionButton(TextView actionTV) {
        // Tints the button's compound drawables with the configured color. When the configuration
        // has not loaded yet (null), the drawables are left as they are.
        Configurations mConfigurations = Mati.getInstance().getConfigurations().getValue();
        if (mConfigurations != null) {
            for (Drawable drawable : actionTV.getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    drawable.setColorFilter(mConfigurations.getColor(), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Back navigation is allowed only on the front side.
        return mIsFrontSide;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, since each request asks for a single permission.
        // On a grant, the action that asked is retried; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            switch (requestCode) {
                case EXTERNAL_STORAGE_PERMISSION_REQUEST: {
                    pickImage();
                }
                break;
                case CAMERA_PERMISSION_REQUEST: {
                    takePhoto();
                }
                break;
            }
        }
    }

    private boolean hasExternalStoragePermissions(Context context) {
        // Below Android 6.0 permissions are granted at install time, so they count as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Cancelled results are ignored. For a pick, the returned uri is resolved to a file path. For
     * a camera capture, mCurrentPath already points to the temp file set in takePhoto, so the
     * result goes straight to retrieveImage.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && getContext() != null) {
            if (requestCode == REQUEST_IMAGE_PICK) {
                // Storage permission is checked again before reading the picked file.
                if (!hasExternalStoragePermissions(getContext())) {
                    Toast.makeText(getContext(), "Please turn on storage permission", Toast.LENGTH_LONG).show();
                    return;
                }
                if (data == null || data.getData() == null) {
                    Toast.makeText(getContext(), "Unsupported content", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = data.getData();
                // If the path cannot be resolved, it stays null and retrieveImage reports a file
                // error.
                mCurrentPath = FileUtils.getPath(getContext(), uri);
            }
            retrieveImage();
        }
    }

    /**
     * Forwards the photo only if its file exists. A null path or a missing file shows a "File
     * error" toast instead, and without a context nothing happens.
     */
    private void retrieveImage() {
        if (getContext() != null) {
            if (mCurrentPath != null) {
                File file = new File(mCurrentPath);
                if (file.exists()) {
                    // If the fragment has been detached, the picked photo is dropped without a
                    // message.
                    if (mOnActionListener != null) {
                        mOnActionListener.onDocPhotoPicked(mDocumentType, mDocIssueCountry, mRegion, mDocIdentityId, mCurrentPath, mIsFrontSide, mIsRequired);
                    }
                    return;
                }
            }
            Toast.makeText(getContext(), "File error", Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener mPrimaryActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            // Proof of residency goes straight to the system camera; every other type is handed to
            // the host's capture flow.
            if (mDocumentType == IdentityDocument.Type.PROOF_OF_RESIDENCY) {
                takePhoto();
            } else if (mOnActionListener != null) {
                mOnActionListener.onStartCapturingSelected(mDocumentType, mDocIssueCountry, mRegion, mDocIdentityId, mIsFrontSide, mIsRequired);
            }
        }
    };

    private View.OnClickListener mSecondaryActionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View pView) {
            pickImage();
        }
    };

    /**
     * Without camera permission this requests it, and a grant calls takePhoto again. If no app can
     * handle the capture intent, nothing happens.
     */
    private void takePhoto() {
        if (getContext() != null) {
            if (hasCameraPermission(getContext())) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // If the temp file cannot be created, the exception is printed and
                        // photoFile stays null, so the camera is not launched.
                        photoFile = File.createTempFile(
                                "TEMP_IMAGE",
                                ".jpg",
                                FileUtils.getStorageDir(getContext())
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (photoFile != null) {
                        // The path is stored before launch because the capture result carries no
                        // path and retrieveImage reads this field.
                        mCurrentPath = photoFile.getAbsolutePath();
                        // FileProvider builds a content uri for the temp file; the authority
                        // string must match a provider declared for the app.
                        Uri photoURI = FileProvider.getUriForFile(getContext(), getString(R.string.authority), photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        }
    }

    private void pickImage() {
        if (getContext() != null) {
            if (hasExternalStoragePermissions(getContext())) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_PICK);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Implemented by the host activity: one method starts the host's guided capture, the other
     * receives a ready photo path.
     */
    public interface OnActionListener {
        void onStartCapturingSelected(IdentityDocument.Type documentType, String docIssueCountry, String region, String docIdentityId, boolean isFrontSide, boolean isRequired);

        void onDocPhotoPicked(IdentityDocument.Type documentType, String docIssueCountry, String region, String docIdentityId, String photoPath, boolean isFrontSide, boolean isRequired);
    }

}
