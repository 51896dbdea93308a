/*
 * Error screen shown for a document upload: it shows an illustration for the document type and
 * side, a title and subtitle, the given error message and a single retake button. As in the other
 * document screens, newInstance packs the values into the arguments bundle and onCreate restores
 * them into fields. Through DocumentInterface it exposes the document type and the required flag
 * to other code.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

/**
 * The host activity must implement OnActionListener, since onAttach casts to it.
 */
public class DocUploadErrorFrag extends KYCBaseFragment
    implements DocumentInterface {

  private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
  private static final String EXTRA_KEY_ERROR_MESSAGE = "EXTRA_KEY_ERROR_MESSAGE";
  private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";
  private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";

  /**
   * These defaults are replaced in onCreate from the arguments.
   */
  private IdentityDocument.Type mDocType = IdentityDocument.Type.NATIONAL_ID;
  private boolean mIsFrontSide = false;
  private boolean mIsRequired = false;

  private String mErrorMessage;

  private OnActionListener mOnActionListener;

  public static DocUploadErrorFrag newInstance(IdentityDocument.Type pDocType, String pErrorMessage, boolean pIsFrontSide, boolean pIsRequired) {
    DocUploadErrorFrag fragment = new DocUploadErrorFrag();

    Bundle args = new Bundle();
    args.putString(EXTRA_KEY_TYPE, pDocType.getId());
    args.putString(EXTRA_KEY_ERROR_MESSAGE, pErrorMessage);
    args.putBoolean(EXTRA_KEY_FRONT_SIDE, pIsFrontSide);
    args.putBoolean(EXTRA_KEY_REQUIRED, pIsRequired);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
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

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    assert getArguments() != null;
    // The type travels as its id string and is mapped back here with fromId.
    mDocType = IdentityDocument.Type.fromId(getArguments().getString(EXTRA_KEY_TYPE));
    mErrorMessage = getArguments().getString(EXTRA_KEY_ERROR_MESSAGE);
    mIsFrontSide = getArguments().getBoolean(EXTRA_KEY_FRONT_SIDE);
    mIsRequired = getArguments().getBoolean(EXTRA_KEY_REQUIRED);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_doc_upload_error, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    ImageView mainIV = view.findViewById(R.id.main_iv_doc_upload_error_frag);
    TextView errorMessageTV = view.findViewById(R.id.error_message_tv_doc_upload_error_frag);
    TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_doc_upload_error_frag);
    TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_doc_upload_error_frag);
    TextView actionTV = view.findViewById(R.id.action_primary);
    actionTV.setText(Strings.get(R.string.action_doc_upload_error));
    actionTV.setOnClickListener(mActionClickListener);
    setUpMainActionButton(actionTV);
    // Picks the illustration from the type and side, for example NATIONAL_ID with mIsFrontSide
    // false gives ic_national_id_back.
    @DrawableRes int drawableRes;
    switch (mDocType) {
      case PASSPORT:
        drawableRes = R.drawable.ic_passport;
        break;
      case NATIONAL_ID:
        drawableRes = mIsFrontSide
            ? R.drawable.ic_national_id_front
            : R.drawable.ic_national_id_back;
        break;
      case DRIVING_LICENSE:
        drawableRes = mIsFrontSide
            ? R.drawable.ic_driving_license_front
            : R.drawable.ic_driving_license_back;
        break;
      case PROOF_OF_RESIDENCY:
        drawableRes = R.drawable.ic_proof_of_residency;
        break;
      // Any type not listed above throws, so the view cannot be built for such a type.
      default:
        throw new IllegalArgumentException("Document type not found");
    }
    Glide.with(view.getContext()).load(drawableRes).into(mainIV);
    // Two-sided documents show the type as the subtitle and the side as the title. Other types set
    // only the title, and the subtitle keeps its text from the layout.
    if (mDocType.bothSidesNeeded()) {
      innerSubtitleTV.setText(Strings.get(mDocType.getTitleRes()));
      innerTitleTV.setText(Strings.get(mIsFrontSide
          ? R.string.front_side
          : R.string.back_side));
    } else {
      innerTitleTV.setText(Strings.get(mDocType.getTitleRes()));
    }
    // A null message sets empty text.
    errorMessageTV.setText(mErrorMessage);
  }

  @Override
  public IdentityDocument.Type getDocumentType() {
    return mDocType;
  }

  @Override
  public boolean isRequired() {
    return mIsRequired;
  }

  public interface OnActionListener {
    void onRetakeIneSelected();
  }

  /**
   * Asks the host to retake and passes no document data.
   */
  private View.OnClickListener mActionClickListener = new SingleClickListener() {
    @Override
    public void onSingleClick(View pView) {
      if (mOnActionListener != null) {
        mOnActionListener.onRetakeIneSelected();
      }
    }
  };
}
