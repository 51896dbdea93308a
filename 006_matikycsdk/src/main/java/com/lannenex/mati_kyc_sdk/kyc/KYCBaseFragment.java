/*
 * Base class for the KYC flow's fragments: it keeps the host, cast to KYCActivity, between
 * onAttach and onDetach, and styles action buttons from the SDK's current Configurations. When no
 * configurations have been set yet, both styling helpers leave the button untouched.
 */
package com.lannenex.mati_kyc_sdk.kyc;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;

public abstract class KYCBaseFragment extends Fragment {

  private KYCActivity mKYCActivity;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity is not a KYCActivity.
    mKYCActivity = (KYCActivity) context;
  }

  @Override
  public void onDetach() {
    // Cleared so that getKYCActivity returns null once detached, which callers check before use.
    mKYCActivity = null;
    super.onDetach();
  }

  /**
   * Subclasses state whether the back press may leave this screen.
   */
  protected abstract boolean backPressAllowed();

  protected void setUpMainActionButton(TextView actionTV) {
    final Configurations configurations = Mati.getInstance().getConfigurations().getValue();
    if (configurations != null) {
      // Tints the existing background with the configured color using SRC_OVER.
      actionTV.getBackground().setColorFilter(configurations.getColor(), PorterDuff.Mode.SRC_OVER);

      // On a dark configured background the inverse text color is used so the label stays
      // readable.
      @ColorRes final int textColor = configurations.isDarkBackgroundColor()
          ? R.color.matiPrimaryTextInverse
          : R.color.matiPrimaryText;
      actionTV.setTextColor(ContextCompat.getColor(actionTV.getContext(), textColor));
    }
  }

  protected void setUpSecondaryActionButton(TextView actionTV) {
    final Configurations configurations = Mati.getInstance().getConfigurations().getValue();
    if (configurations != null) {
      // The cast requires the button's background to be a GradientDrawable, and the 2 px stroke is
      // drawn in the configured color.
      GradientDrawable myGrad = (GradientDrawable)actionTV.getBackground();
      myGrad.setStroke(2, configurations.getColor());
      actionTV.setTextColor(configurations.getColor());
    }
  }

  @Nullable
  protected KYCActivity getKYCActivity() {
    return mKYCActivity;
  }
}
