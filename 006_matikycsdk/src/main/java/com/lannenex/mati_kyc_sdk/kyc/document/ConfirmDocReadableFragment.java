/*
 * Shows the photo just taken of a document and lets the user confirm it is readable or ask to
 * retake it. newInstance packs the document's metadata and the photo path into the arguments
 * bundle, and onCreate unpacks them into fields. The primary button hands all of these fields back
 * unchanged to the host's OnActionListener, and the secondary button only requests a retake. The
 * host activity must implement OnActionListener.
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

public class ConfirmDocReadableFragment extends KYCBaseFragment {

  private static final String EXTRA_KEY_PHOTO_PATH = "EXTRA_KEY_PHOTO_PATH";
  private static final String EXTRA_KEY_DOC_TYPE = "EXTRA_KEY_DOC_TYPE";
  private static final String EXTRA_KEY_DOC_ISSUE_COUNTRY = "EXTRA_KEY_DOC_ISSUE_COUNTRY";
  private static final String EXTRA_KEY_DOC_ISSUE_REGION = "EXTRA_KEY_DOC_ISSUE_REGION";
  private static final String EXTRA_KEY_DOC_IDENTITY_ID = "EXTRA_KEY_DOC_IDENTITY_ID";
  private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";
  private static final String EXTRA_KEY_IS_REQUIRED = "EXTRA_KEY_IS_REQUIRED";

  private OnActionListener mOnActionListener;

  private IdentityDocument.Type mDocType;
  private String mRegion;
  private String mDocIssueCountry;
  private String mDocIdentityId;
  private String mPhotoPath;
  private boolean mIsFrontSide;
  private boolean mIsRequired;

  /**
   * The type is stored by its id string and restored with fromId, so pDocType must not be null.
   * The other strings may be null and are returned as given.
   */
  public static ConfirmDocReadableFragment newInstance(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pPath, boolean pIsFrontSide, boolean pIsRequired) {
    ConfirmDocReadableFragment fragment = new ConfirmDocReadableFragment();
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_KEY_DOC_TYPE, pDocType.getId());
    bundle.putString(EXTRA_KEY_DOC_ISSUE_COUNTRY, pDocIssueCountry);
    bundle.putString(EXTRA_KEY_DOC_ISSUE_REGION, pRegion);
    bundle.putString(EXTRA_KEY_DOC_IDENTITY_ID, pDocIdentityId);
    bundle.putString(EXTRA_KEY_PHOTO_PATH, pPath);
    bundle.putBoolean(EXTRA_KEY_FRONT_SIDE, pIsFrontSide);
    bundle.putBoolean(EXTRA_KEY_IS_REQUIRED, pIsRequired);
    fragment.setArguments(bundle);
    return fragment;
  }

  public ConfirmDocReadableFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException unless the host implements OnActionListener.
    mOnActionListener = (OnActionListener) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The assert only checks when assertions are enabled. Otherwise a missing bundle fails on the
    // next use with a NullPointerException.
    assert getArguments() != null;
    Bundle args = getArguments();
    // Converts the stored id back to the enum value written by newInstance.
    mDocType = IdentityDocument.Type.fromId(args.getString(EXTRA_KEY_DOC_TYPE));
    mDocIssueCountry = args.getString(EXTRA_KEY_DOC_ISSUE_COUNTRY);
    mRegion = args.getString(EXTRA_KEY_DOC_ISSUE_REGION);
    mDocIdentityId = args.getString(EXTRA_KEY_DOC_IDENTITY_ID);
    mPhotoPath = args.getString(EXTRA_KEY_PHOTO_PATH);
    mIsFrontSide = args.getBoolean(EXTRA_KEY_FRONT_SIDE);
    mIsRequired = args.getBoolean(EXTRA_KEY_IS_REQUIRED);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_confirm_doc_readable, container,  false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ImageView documentImageView = view.findViewById(R.id.main_iv_confirt_doc_readable_frag);
    TextView primaryActionTV = view.findViewById(R.id.action_primary);
    TextView secondaryActionTV = view.findViewById(R.id.action_secondary);
    primaryActionTV.setText(Strings.get(R.string.action_confirm_doc_readable));
    secondaryActionTV.setText(Strings.get(R.string.action_secondary_confirm_doc_readable));
    primaryActionTV.setOnClickListener(mPrimaryActionClickListener);
    secondaryActionTV.setOnClickListener(mSecondaryActionClickListener);
    // Only the primary button takes the configured color. The secondary keeps its layout styling.
    setUpMainActionButton(primaryActionTV);
    // Memory and disk caching are both skipped, so a new photo written to the same path is loaded
    // from the file rather than from a cached copy.
    GlideApp.with(this)
        .load(mPhotoPath)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(documentImageView);
  }

  @Override
  public void onDetach() {
    // With the listener cleared, clicks that arrive after detach do nothing.
    mOnActionListener = null;
    super.onDetach();
  }

  @Override
  protected boolean backPressAllowed() {
    return true;
  }

  /**
   * Implemented by the host activity. The confirm call gets back the same values this fragment was
   * created with.
   */
  public interface OnActionListener {
    void onConfirmDocTextReadable(IdentityDocument.Type pDocType, String pDocIssueCountry, String pRegion, String pDocIdentityId, String pPhotoPath, boolean pIsFrontSide, boolean pIsRequired);

    void onRetakePhotoRequested();
  }

  /**
   * Reads the fields at click time, so it passes the values unpacked in onCreate.
   */
  private View.OnClickListener mPrimaryActionClickListener = new SingleClickListener() {
    @Override
    public void onSingleClick(View pView) {
      if (mOnActionListener != null) {
        mOnActionListener.onConfirmDocTextReadable(mDocType, mDocIssueCountry, mRegion, mDocIdentityId, mPhotoPath, mIsFrontSide, mIsRequired);
      }
    }
  };

  /**
   * Asks the host for a retake and carries no document data.
   */
  private View.OnClickListener mSecondaryActionClickListener = new SingleClickListener() {
    @Override
    public void onSingleClick(View pView) {
      if (mOnActionListener != null) {
        mOnActionListener.onRetakePhotoRequested();
      }
    }
  };
}
