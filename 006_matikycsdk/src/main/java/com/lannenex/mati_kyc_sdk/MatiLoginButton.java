/*
 * Custom login button view that inflates a layout with two side images and a label, tints its
 * background with the current configuration color, and starts the KYC flow through
 * MatiLoginManager when clicked. init reads the declared layout size and the optional custom text
 * attribute. onMeasure uses that size to force a 5:1 shape and size the side images, and onDraw
 * paints a white rounded tab behind the left image. Configuration updates are only observed, and
 * clicks only act, when the view's context is an AppCompatActivity.
 */
package com.lannenex.mati_kyc_sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;
import com.lannenex.mati_kyc_sdk.utils.Util;

public class MatiLoginButton extends RelativeLayout {
    private float mCornerRadius;

    /**
     * Declared layout_width and layout_height: a pixel size or the negative WRAP_CONTENT or
     * MATCH_PARENT constants; onMeasure branches on these.
     */
    private int mAttrsWidth = 0;
    private int mAttrsHeight = 0;

    private Path mPath;
    private Paint mPaint;

    /**
     * Lifecycle owner for the configuration observer and the activity passed to login; null when
     * the view is inflated with any other context.
     */
    @Nullable
    private AppCompatActivity mActivity = null;

    private ImageView mLeftImage;
    private ImageView mRightImage;
    private TextView mText;

    public MatiLoginButton(@NonNull Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceType")
    public MatiLoginButton(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        if (context instanceof AppCompatActivity) {
            this.mActivity = (AppCompatActivity)context;
        }
        this.mPath = new Path();

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Corner radius of the drawn left tab, 6dp converted by Util.dpToPx.
        this.mCornerRadius = Util.dpToPx(getContext(), 6.0f);

        LayoutInflater.from(context).inflate(R.layout.widget_mati_login_button, this, true);
        this.mLeftImage = findViewById(R.id.image_close);
        this.mRightImage = findViewById(R.id.image_view_right);
        this.mText = findViewById(R.id.label_text);

        setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View pView) {
                // Clicks are ignored when the view has no activity to start the flow from.
                if (mActivity == null) {
                    return;
                }
                MatiLoginManager.getInstance().login(mActivity);
            }
        });

        // read the layout_width and layout_height attributes
        int[] systemAttrs = {android.R.attr.layout_width, android.R.attr.layout_height};
        TypedArray t = context.obtainStyledAttributes(attrs, systemAttrs);

        try {
            // Missing attributes fall back to WRAP_CONTENT, so a view created in code without
            // attrs takes the wrap-both branch in onMeasure.
            mAttrsWidth = t.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            mAttrsHeight = t.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT);

        } finally {
            t.recycle();
        }

        // load the custom text, if any
        boolean textChanged = false;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatiLoginButton, 0, 0);
        try {
            if (ta.hasValue(R.styleable.MatiLoginButton_text)) {
                // Remembered so that configuration changes do not overwrite a caller-supplied
                // label.
                textChanged = true;
                setText(ta.getString(R.styleable.MatiLoginButton_text));
            } else {
                setText(Strings.get(R.string.secure_login));
            }
        } finally {
            ta.recycle();
        }

        // This drawable is later tinted with a SRC_IN color filter, so only its opaque shape shows
        // the accent color.
        setBackgroundResource(R.drawable.bg_new_login);

        final boolean finalTextChanged = textChanged;
        if (mActivity != null) {
            // Mati.getInstance throws if init has not run, so Mati must be initialised before this
            // view is inflated in an activity; the observer is removed with the activity's
            // lifecycle.
            Mati.getInstance().getConfigurations().observe(mActivity, new Observer<Configurations>() {
                @Override
                public void onChanged(@Nullable Configurations pConfigurations) {
                    if (pConfigurations == null) {
                        return;
                    }
                    final int color = pConfigurations.getColor();
                    getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

                    final int textColorId;
                    if (pConfigurations.isDarkBackgroundColor()) {
                        textColorId = R.color.matiPrimaryTextInverse;
                    } else {
                        textColorId = R.color.matiPrimaryText;
                    }
                    mText.setTextColor(ContextCompat.getColor(getContext(), textColorId));

                    // The default label is re-read on every change so it follows the language that
                    // setConfigurations has just applied.
                    if (!finalTextChanged) {
                        setText(Strings.get(R.string.secure_login));
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widthToHeightRatio = 5.0f;
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;

        // Wrap in both directions: width is the smaller of the parent width and the 250dp cap, and
        // height follows the ratio; e.g. if the cap converts to 750px on a 1080px parent, the
        // result is 750 by 150.
        if (mAttrsWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mAttrsHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // try to preserve widthToHeightRatio
            width = Math.min(parentWidth, Util.dpToPx(getContext(), 250.0f)); // and limit width to 250dp
            height = Math.min(parentHeight, (int) (width / widthToHeightRatio));

        } else if  (mAttrsWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Negative here can only mean MATCH_PARENT, since WRAP_CONTENT was handled above, so
            // the parent's height is taken.
            height = mAttrsHeight < 0 ? parentHeight : Math.min(parentHeight, mAttrsHeight);
            width = Math.min(parentWidth, (int) (height * widthToHeightRatio));

        } else if (mAttrsHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = mAttrsWidth < 0 ? parentWidth : Math.min(parentWidth, mAttrsWidth);
            height = Math.min(parentHeight, (int) (width / widthToHeightRatio));

        } else if (parentWidth > parentHeight * widthToHeightRatio) {
            width = (int) (parentHeight * widthToHeightRatio);
            height = parentHeight;

        } else {
            width = parentWidth;
            height = (int) (parentWidth / widthToHeightRatio);
        }

        // Each side image gets a fifth of the width, with a quarter of that as padding; e.g. width
        // 750 gives 150px images with 37px padding.
        int imageWidth = (int)(width / 5f);
        int paddingInset = imageWidth/4;

        mLeftImage.setPadding(paddingInset, paddingInset, paddingInset, paddingInset);
        ViewGroup.LayoutParams leftImageParams = mLeftImage.getLayoutParams();
        leftImageParams.width = imageWidth;
        mLeftImage.setLayoutParams(leftImageParams);

        mRightImage.setPadding(paddingInset, paddingInset, paddingInset, paddingInset);
        ViewGroup.LayoutParams rightImageParams = mRightImage.getLayoutParams();
        rightImageParams.width = imageWidth;
        mRightImage.setLayoutParams(rightImageParams);

        // The computed size is passed down as EXACTLY specs, so the layout measures its children
        // against exactly this box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        super.onDraw(pCanvas);

        mPath.reset();
        // Traces from the top-left: a rounded top-left corner, a straight top to the image's right
        // edge, a curve bulging 40px to the right down to the bottom, then a rounded bottom-left;
        // the filled white shape covers the left image area.
        mPath.moveTo(0, mCornerRadius);
        mPath.cubicTo(0, mCornerRadius, 0, 0, mCornerRadius, 0);
        mPath.lineTo(mLeftImage.getWidth(), 0);
        mPath.cubicTo(mLeftImage.getWidth(), 0, mLeftImage.getWidth() + 40, mLeftImage.getHeight()/2, mLeftImage.getWidth(), mLeftImage.getHeight());
        mPath.lineTo(mCornerRadius, mLeftImage.getHeight());
        mPath.cubicTo(mCornerRadius, mLeftImage.getHeight(), 0, mLeftImage.getHeight(), 0, mLeftImage.getHeight() - mCornerRadius);
        mPath.close();
        pCanvas.drawPath(mPath, mPaint);
    }

    public void setText(final String pText) {
        this.mText.setText(pText);
    }

    public void setText(@StringRes final int pText) {
        this.mText.setText(pText);
    }
}
