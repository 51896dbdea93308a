/*
 * A toolbar widget that inflates its own layout and exposes back and close buttons, an icon, and a
 * light or dark theme switch. When the context is an Activity, the constructor wires back to
 * onBackPressed with a slide-right exit and close to finish with a slide-down exit. Callers can
 * replace either listener afterwards. The back button's visibility follows whether it has a
 * listener, while the show and hide methods set visibility directly.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lannenex.mati_kyc_sdk.GlideApp;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

public class MatiToolbar extends FrameLayout {

    private ImageView mCloseImage;
    private ImageView mBackImage;
    private ImageView mIcon;
    private LinearLayout mToolbar;

    public MatiToolbar(@NonNull Context context) {
        this(context, null);
    }

    public MatiToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this FrameLayout makes the inflated views its children, which the following
        // findViewById calls depend on.
        LayoutInflater.from(context).inflate(R.layout.widget_mati_toolbar, this, true);

        mCloseImage = findViewById(R.id.image_close);
        mBackImage = findViewById(R.id.image_back);
        mIcon = findViewById(R.id.image_icon);
        mToolbar = findViewById(R.id.toolbar_countainer);

        // For any context that is not itself an Activity, no default listeners are set. The
        // buttons then keep whatever visibility the layout gives them.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            setOnBackClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View pView) {
                    activity.onBackPressed();
                    // The transition is applied after the back press or finish so it animates that
                    // exit. The 0 means no enter animation for the screen underneath.
                    activity.overridePendingTransition(0, R.anim.slide_out_to_right);
                }
            });

            setOnCloseClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View pView) {
                    activity.finish();
                    activity.overridePendingTransition(0, R.anim.slide_out_to_bottom);
                }
            });
        }
    }

    public void setIcon(Object pImage) {
        // An Integer is treated as a drawable resource id. Any other value goes through Glide,
        // which loads it with both the memory and disk caches skipped, so every call fetches it
        // again.
        if (pImage instanceof Integer) {
            mIcon.setImageResource((Integer) pImage);
        } else {
            GlideApp.with(this)
                    .load(pImage)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mIcon);
        }
    }

    public void setOnCloseClickListener(OnClickListener pOnClickListener) {
        mCloseImage.setOnClickListener(pOnClickListener);
    }

    public void setOnBackClickListener(OnClickListener pOnClickListener) {
        // Passing null makes the button GONE so it takes no space. hideBackButton instead uses
        // INVISIBLE, which keeps its slot in the layout.
        mBackImage.setVisibility(pOnClickListener == null ? View.GONE : View.VISIBLE);
        mBackImage.setOnClickListener(pOnClickListener);
    }

    public void hideBackButton() {
        mBackImage.setVisibility(View.INVISIBLE);
    }

    public void hideCloseButton() {
        mCloseImage.setVisibility(View.INVISIBLE);
    }

    public void showBackButton() {
        mBackImage.setVisibility(View.VISIBLE);
    }

    public void showCloseButton() {
        mCloseImage.setVisibility(View.VISIBLE);
    }

    /**
     * The light theme pairs the dark-text logo with the light background colour, and the dark
     * theme does the reverse, so the logo text contrasts with the bar.
     */
    public void changeTheme(boolean light) {
        if (light) {
            setIcon(R.drawable.logo_mati_dark_text_vector);
            mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.matiBackgroundColorLight));
        } else {
            setIcon(R.drawable.logo_mati_light_text_vector);
            mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.matiBackgroundColorDark));
        }
    }
}
