/*
 * Builds a small "DELETE" label inside the given parent layout that, when touched, reports a
 * stored start/end index pair to a listener and hides itself. The constructor creates the label,
 * attaches it to the parent while hidden, and creates the timer handler. show places the label
 * near a rectangle, keeps it inside the parent's bounds, and schedules an automatic hide after
 * four seconds. A touch-down or the timer both end in hide. Callers set the index pair beforehand
 * with the setters, and it is passed unchanged to DeletePopupListener.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenControlUtil;

class SpenTextBoxDeletePopup {
    public interface DeletePopupListener {
        public void onDeleteLastSpeechInput(int startIndex, int endIndex);
    }

    /**
     * Read once and used to pick the background-setting API, since setBackground only exists from
     * API 16.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;
    /**
     * The start and end indexes are reported to the listener on touch-down exactly as set, with no
     * range or order checks.
     */
    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;
    /**
     * Created in init with no arguments, so it posts to the Looper of the thread that builds this
     * popup.
     */
    private Handler mDeletePopupHandler = null;
    private DeletePopupListener mDeletePopupListener = null;

    public SpenTextBoxDeletePopup(Context context, ViewGroup parent) {
        mContext = context;
        mParentLayout = parent;

        // show dereferences the label and the handler, so both must exist before any call; init
        // creates them here.
        init();
    }

    /**
     * Sets the listener for the status of {@link SpenTextBoxDeletePopup}. Invoked when deletes the
     * last speech input.
     *
     * @param actionListener The listener the status of {@link SpenTextBoxDeletePopup}
     * @see DeletePopupListener
     */
    public void setListener(DeletePopupListener actionListener) {
        mDeletePopupListener = actionListener;
    }

    /**
     * Returns the delete popup of TextView, which displays a delete text popup window.
     *
     * @return The delete popup of TextView
     */
    public TextView getDeleteTextPopupView() {
        return mDeleteTextPopup;
    }

    /**
     * Shows the pop-up to delete the last speech input.
     *
     * @param pos The coordinates
     */
    public void show(RectF pos) {
        // A null position is treated as the origin, which puts the popup at the parent's top-left
        // corner.
        if (pos == null) {
            pos = new RectF(0, 0, 0, 0);
        }

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mDeleteTextPopup.getLayoutParams();

        // Shifts the popup 40dp left of the target; at density 2, a pos.left of 300 gives 300 - 80
        // = 220.
        params.leftMargin = (int) pos.left - (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,
                mContext.getResources().getDisplayMetrics()));
        params.topMargin = (int) pos.top;

        // Sizes come from getWidth/getHeight, which are 0 before the first layout pass. For
        // example, with a 1080px parent and a 170px popup, a margin of 1000 becomes 910.
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        } else if (params.leftMargin + mDeleteTextPopup.getWidth() > mParentLayout.getWidth()) {
            params.leftMargin = mParentLayout.getWidth() - mDeleteTextPopup.getWidth();
        }

        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else if (params.topMargin + mDeleteTextPopup.getHeight() > mParentLayout.getHeight()) {
            params.topMargin = mParentLayout.getHeight() - mDeleteTextPopup.getHeight();
        }

        mDeleteTextPopup.setLayoutParams(params);
        mDeleteTextPopup.setVisibility(View.VISIBLE);
        mDeleteTextPopup.bringToFront();

        // hide the popup automatically after a while
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        // The pending hide is removed first, so repeated show calls restart the four-second
        // countdown instead of stacking several hides.
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000L);
    }

    /**
     * Hides the delete popup of TextView.
     */
    public void hide() {
        // The null check guards calls made before init has assigned the label.
        if (mDeleteTextPopup != null) {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the start index.
     *
     * @param index The start index
     */
    public void setStartIndexInput(int index) {
        mStartIndexInput = index;
    }

    /**
     * Gets the current start index.
     *
     * @return The start index
     */
    public int getStartIndexInput() {
        return mStartIndexInput;
    }

    /**
     * Sets the end index.
     *
     * @param index The end index
     */
    public void setEndIndexInput(int index) {
        mEndIndexInput = index;
    }

    /**
     * Gets the current end index.
     *
     * @return The end index
     */
    public int getEndIndexInput() {
        return mEndIndexInput;
    }

    private void init() {
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The popup has a fixed size of 85dp by 35dp; text longer than that is not resized.
        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85f, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, dm));
        TextView deletePopup = new TextView(mContext);
        deletePopup.setLayoutParams(deleteLayoutParams);
        deletePopup.setGravity(Gravity.CENTER);
        deletePopup.setBackgroundColor(0xffdcdcdc);
        deletePopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        deletePopup.setTypeface(null, Typeface.BOLD);
        String stringDeleteText =
                SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        // Falls back to "Delete" when the localized lookup returns null; the text is then
        // uppercased with the default locale.
        if (stringDeleteText == null) {
            stringDeleteText = "Delete";
        }
        deletePopup.setText(stringDeleteText.toUpperCase());
        deletePopup.setTextColor(Color.BLACK);
        setDeletePopupBackground(deletePopup);

        // The label is added to the parent immediately but hidden, so show only needs to
        // reposition it and make it visible.
        mParentLayout.addView(deletePopup);
        deletePopup.setVisibility(View.GONE);
        deletePopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN triggers the delete, and it is consumed; every other action
                // returns false and passes through. The listener runs before hide.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mDeletePopupListener != null) {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput,
                                mEndIndexInput);
                    }

                    hide();

                    return true;
                }

                return false;
            }
        });

        mDeleteTextPopup = deletePopup;
        mDeletePopupHandler = new Handler();
    }

    @TargetApi(16)
    private void setDeletePopupBackground(TextView v) {
        // Layer 0 is a darker full fill, and layer 1 is a lighter fill inset by 1dp left, 0.5dp
        // top, 1dp right and 2dp bottom. The gap shows as a thin border that is thickest along the
        // bottom.
        Drawable[] layers = new Drawable[2];
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        GradientDrawable firstShape = new GradientDrawable();
        firstShape.setColor(0xffcacccd);
        layers[0] = firstShape;

        GradientDrawable secondShape = new GradientDrawable();
        secondShape.setColor(0xffdcdcdc);
        layers[1] = secondShape;

        LayerDrawable bgDrawable = new LayerDrawable(layers);
        bgDrawable.setLayerInset(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));

        if (bgDrawable != null) {
            if (SDK_VERSION < 16) {
                v.setBackgroundDrawable(bgDrawable);
            } else {
                v.setBackground(bgDrawable);
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks in show can match and cancel the hide that is
     * already pending.
     */
    private final Runnable hideDeletePopupRunable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
