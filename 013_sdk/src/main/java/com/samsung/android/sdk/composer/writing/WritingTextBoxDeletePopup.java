/*
 * Builds a small "delete" label in code, adds it hidden to the parent ViewGroup, and shows it near
 * a given rectangle, clamped inside the parent, for four seconds. Before showing, the caller
 * stores a start and end index through the setters. A touch-down on the label passes those two
 * indices to the registered listener and hides the label. A Handler created during construction
 * schedules the auto-hide, and each show cancels the pending hide before posting a new one, so the
 * timer restarts.
 */
package com.samsung.android.sdk.composer.writing;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenControlUtil;

/**
 * Manages Delete Popup
 */
class WritingTextBoxDeletePopup
{
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Receives delete requests from the delete popup
     */
    public interface DeletePopupListener
    {
        public void onDeleteLastSpeechInput(int start, int end);
    }

    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;
    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;
    private Handler mDeletePopupHandler = null;
    private DeletePopupListener mDeletePopupListener = null;

    /**
     * Posted by show with a 4000 ms delay; it is removed and re-posted on each show, so only the
     * latest display's timer hides the popup.
     */
    private final Runnable hideDeletePopupRunable = new Runnable()
    {
        @Override
        public void run()
        {
            hide();
        }
    };

    /**
     * A constructor for delete popup.
     *
     * @param context {@link android.content.Context}
     * @param parent view which displays delete popup
     */
    public WritingTextBoxDeletePopup(Context context, ViewGroup parent)
    {
        mContext = context;
        mParentLayout = parent;
        // init adds the hidden popup view to the parent right away, so the view exists before any
        // show call.
        init();
    }

    /**
     * Sets listener
     *
     * @param actionListener Writing SDK Listener
     */
    public void setListener(DeletePopupListener actionListener)
    {
        mDeletePopupListener = actionListener;
    }

    /**
     * Gets delete text popup view
     *
     * @return Delete text popup view instance
     */
    public TextView getDeleteTextPopupView()
    {
        return mDeleteTextPopup;
    }

    /**
     * Displays delete popup on the given position
     *
     * @param pos Position of delete text popup
     */
    public void show(RectF pos)
    {
        // A null position places the popup at the parent's top-left corner once the clamping below
        // runs.
        if (pos == null)
            pos = new RectF(0, 0, 0, 0);

        // Relies on the RelativeLayout.LayoutParams assigned in init.
        LayoutParams params = (LayoutParams) mDeleteTextPopup.getLayoutParams();
        // Shifts the popup 40dp left of pos.left; for example, pos.left 100 at density 2.0 gives
        // 100 - 80 = 20.
        params.leftMargin = (int) pos.left
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        params.topMargin = (int) pos.top;
        // Keeps the popup inside the parent horizontally; for example, parent width 1080, popup
        // width 170 and margin 1000 give 1170 > 1080, so the margin becomes 910. Before the first
        // layout pass getWidth returns 0, so only the parent edge is checked.
        if (params.leftMargin < 0)
            params.leftMargin = 0;
        else if (params.leftMargin + mDeleteTextPopup.getWidth() > mParentLayout.getWidth())
            params.leftMargin = mParentLayout.getWidth() - mDeleteTextPopup.getWidth();

        // Same clamp applied vertically; if the popup is taller than the parent, the margin
        // becomes negative.
        if (params.topMargin < 0)
            params.topMargin = 0;
        else if (params.topMargin + mDeleteTextPopup.getHeight() > mParentLayout.getHeight())
            params.topMargin = mParentLayout.getHeight() - mDeleteTextPopup.getHeight();

        mDeleteTextPopup.setLayoutParams(params);
        mDeleteTextPopup.setVisibility(View.VISIBLE);
        // Raises the popup above its siblings in the parent so it is drawn on top.
        mDeleteTextPopup.bringToFront();

        // Cancels any pending hide first so that an earlier show cannot hide this display early.
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000);
    }

    /**
     * Hides delete text popup
     */
    public void hide()
    {
        // mDeleteTextPopup is assigned only at the end of init, so the runnable and other callers
        // may run before it exists.
        if (mDeleteTextPopup != null)
        {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Sets start index of input
     *
     * @param index Position of start index
     */
    public void setStartIndexInput(int index)
    {
        // Stored without a range check and passed unchanged to the listener when the popup is
        // tapped.
        mStartIndexInput = index;
    }

    /**
     * Gets start index of input
     *
     * @return Position of start index
     */
    public int getStartIndexInput()
    {
        return mStartIndexInput;
    }

    /**
     * Sets end index of input
     *
     * @param index Position of end index
     */
    public void setEndIndexInput(int index)
    {
        mEndIndexInput = index;
    }

    /**
     * Gets end index of input
     *
     * @return Position of end index
     */
    public int getEndIndexInput()
    {
        return mEndIndexInput;
    }

    private void init()
    {
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The popup is 85dp wide and 35dp tall, converted to pixels for the current display
        // density.
        LayoutParams deleteLayoutParams =
                new LayoutParams(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, dm),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));

        TextView deletePopup = new TextView(mContext);
        deletePopup.setLayoutParams(deleteLayoutParams);
        deletePopup.setGravity(Gravity.CENTER);
        deletePopup.setBackgroundColor(0xFFDCDCDC);
        deletePopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        deletePopup.setTypeface(null, Typeface.BOLD);

        // Falls back to "Delete" when no localized string is found; the text is shown in upper
        // case.
        String stringDeleteText = SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        if (stringDeleteText == null)
            stringDeleteText = "Delete";
        deletePopup.setText(stringDeleteText.toUpperCase());
        deletePopup.setTextColor(Color.BLACK);

        setDeletePopupBackground(deletePopup);

        mParentLayout.addView(deletePopup);
        // Kept hidden until show makes it visible.
        deletePopup.setVisibility(View.GONE);
        deletePopup.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                // Only ACTION_DOWN triggers the delete and is consumed by returning true; every
                // other event returns false.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (mDeletePopupListener != null)
                    {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput, mEndIndexInput);
                    }

                    hide();
                    return true;
                }
                return false;
            }
        });
        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one, such as the UI thread.
        mDeleteTextPopup = deletePopup;
        mDeletePopupHandler = new Handler();
    }

    /**
     * Stacks two solid layers: a darker bottom layer and a lighter top layer inset by 1dp left,
     * 0.5dp top, 1dp right and 2dp bottom. The darker color shows as a thin border that is
     * thickest at the bottom. This replaces the plain background color set in init.
     */
    @TargetApi(16)
    private void setDeletePopupBackground(TextView textView)
    {
        Drawable bgDrawable = null;
        Drawable[] layers = new Drawable[2];
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        GradientDrawable g = new GradientDrawable();
        int color = 0xFFCACCCD;
        g.setColor(color);
        layers[0] = g;

        g = new GradientDrawable();
        color = 0xFFDCDCDC;
        g.setColor(color);
        layers[1] = g;

        bgDrawable = (Drawable) new LayerDrawable(layers);
        ((LayerDrawable) bgDrawable).setLayerInset(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));

        if (bgDrawable != null)
        {
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN)
            {
                textView.setBackgroundDrawable(bgDrawable);
            }
            else
            {
                textView.setBackground(bgDrawable);
            }
        }
    }
}
