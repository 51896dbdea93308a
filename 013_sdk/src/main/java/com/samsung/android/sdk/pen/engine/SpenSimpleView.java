package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * A View that holds no drawing state of its own. construct creates a SpenSimpleInView, and every
 * public call is forwarded to it. The inner view owns the page, settings, listeners and drawing.
 * This class only adds a null guard with a fixed fallback result per method, and rejects the
 * platform background setters.
 */
public class SpenSimpleView extends View implements SpenSimpleViewInterface {
    private static final String TAG = "SpenSimpleView";
    /**
     * Assigned once in construct and never reassigned here. Each forwarding method checks it for
     * null first. Without it, void calls become no-ops and queries return null, 0, 0.f or false
     * instead of throwing.
     */
    private SpenSimpleInViewInterface mSpenInView = null;

    /**
     * The foreground flags sit in separate hex digits (0x1, 0x10, 0x100), as do the two background
     * flags, so OR-ing any of them never collides. These three stay private; callers reach them
     * only through CAPTURE_FOREGROUND_ALL (0x111) and CAPTURE_ALL, which works out to 0x10000000 |
     * 0x1000000 | 0x111 = 0x11000111.
     */
    private static final int CAPTURE_STROKE = 0x1;
    private static final int CAPTURE_TEXTBOX = 0x10;
    private static final int CAPTURE_IMAGE = 0x100;

    /**
     * If the flag is set to the <code>captureOption</code> argument of the
     * {@link SpenSimpleView#capturePage(float, int) capturePage} method, the image
     * will be included in the captured image.
     */
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x1000000;

    /**
     * If the flag is set to the <code>captureOption</code> argument of the
     * {@link SpenSimpleView#capturePage(float, int) capturePage} method, the background color
     * will be included in the captured image.
     */
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;

    /**
     * If the flag is set to the <code>captureOption</code> argument of the
     * {@link SpenSimpleView#capturePage(float, int) capturePage} method, all of objects which are
     * drawn on the foreground(Stroke, textbox, image) will be included in the captured image.
     */
    public static final int CAPTURE_FOREGROUND_ALL = (CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE);

    /**
     * If the flag is set to the <code>captureOption</code> argument of the
     * {@link SpenSimpleView#capturePage(float, int) capturePage} method, all objects including in
     * the background and foreground will be included in the captured image.
     */
    public static final int CAPTURE_ALL = (CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR
            | CAPTURE_FOREGROUND_ALL);

    /**
     * Each constructor calls the matching View constructor first and then construct, so the inner
     * view is created whichever constructor the caller or the layout inflater picks.
     */
    public SpenSimpleView(Context context) {
        super(context);
        construct(context);
    }

    /**
     * The inflater uses this one. attrs go to View only; construct does not read them.
     */
    public SpenSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    /**
     * defStyle is likewise handled by View alone. The inner view receives only the context and
     * this view.
     */
    public SpenSimpleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Binds the inner view to this View by passing this, so the inner view works for this
     * particular instance.
     */
    private void construct(Context context) {
        Log.d(TAG, "construct");
        mSpenInView = new SpenSimpleHwuiInView(context, this);
        if (mSpenInView == null) {
            SpenError.ThrowUncheckedException(9,
                    "failed to create SpenGLInView");
            return;
        }
        if (context == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

    }

    /**
     * This interface is used to indicate that the <code>SpenPageDoc</code>
     * object set to the View instance has been removed from the View.
     * <p>
     * Remove all of the resource of the <code>SpenSimpleView</code> connected
     * with the document when calling the <code>SpenPageDoc.close()</code>
     * method or connecting the instance with another document by calling the
     * <code>setPageDoc()</code> method after using the instance of the
     * <code>SpenSimpleView</code>.
     *
     * @see SpenSimpleView#setPageDoc(SpenPageDoc, boolean)
     *      setPageDoc(SpenPageDoc, Boolean)
     * @see SpenPageDoc#close()
     */
    @Override
    public void close() {
        Log.d(TAG, "close");
        // Every forwarding method starts with this guard. With no inner view, void methods do
        // nothing and queries return a fixed fallback.
        if (mSpenInView == null) {
            return;
        }
        // Releases the inner view's resources for the current document. The inner view stays
        // referenced here afterwards, so later calls keep forwarding to it.
        mSpenInView.close();
    }

    /**
     * Sets the S Pen setting information.
     *
     * @param info <code>SpenSettingPenInfo</code> object,
     *      which has the S Pen setting information
     * @see SpenSimpleView#getPenSettingInfo() getPenSettingInfo()
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setPenSettingInfo(info);
    }

    /**
     * Gets the S Pen setting information.
     *
     * @return  <code>SpenSettingPenInfo</code> object,
     *          which has the S Pen setting information
     * @see SpenSimpleView#setPenSettingInfo(SpenSettingPenInfo) setPenSettingInfo(SpenPenInfo)
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        // Returns null without an inner view, so callers must check before reading pen fields.
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.getPenSettingInfo();
    }

    /**
     * Sets the Pen Eraser setting information.
     *
     * @param info <code>SpenSettingRemoverInfo</code> object,
     *       which has the Pen Eraser setting information
     * @see SpenSimpleView#getRemoverSettingInfo() getRemoverSettingInfo()
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setRemoverSettingInfo(info);
    }

    /**
     * Gets the Pen Eraser setting information.
     *
     * @return <code>SpenSettingRemoverInfo</code> object,
     *         which has the Pen Eraser setting information
     * @see SpenSimpleView#setRemoverSettingInfo(SpenSettingRemoverInfo) setRemoverSettingInfo(SpenRemoverInfo)
     */
    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.getRemoverSettingInfo();
    }
    /**
     * Sets the settings to change the pen, remover or selection action when the S Pen's button is pressed.
     * <p>
     * You can set the settings to change the pen or remover action when the S Pen's button is pressed.
     *
     * @param toolType <code>SpenSimpleSurfaceView.TOOL_PEN</code> or <code>SpenSimpleSurfaceView.TOOL_ERASER </code>
     * @param action <code>SpenSimpleSurfaceView.ACTION_CHANGE_PEN_REMOVER</code> or
     *                <code>SpenSimpleSurfaceView.ACTION_CHANGE_SELECTION</code> or
     *                <code>SpenSimpleSurfaceView.ACTION_NOTHING</code>
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setToolTypeAction(toolType, action);
    }

    /**
     * Gets the pen or remover action setting value.
     *
     * @param toolType <code>SpenSimpleSurfaceView.TOOL_PEN</code> or <code>SpenSimpleSurfaceView.TOOL_ERASER</code>
     *
     * @return <code>SpenSimpleSurfaceView.ACTION_CHANGE_PEN_REMOVER</code> or
     *         <code>SpenSimpleSurfaceView.ACTION_CHANGE_SELECTION</code> or
     *         <code>SpenSimpleSurfaceView.ACTION_NOTHING</code>
     */
    @Override
    public int getToolTypeAction(int toolType) {
        if (mSpenInView == null) {
            // 0 comes back here when there is no inner view, whatever action constant it may
            // happen to equal.
            return 0;
        }
        return mSpenInView.getToolTypeAction(toolType);
    }

    /**
     * Gets canvas width of view.<br>
     * It can be used when you want to get the width size of view, check
     * <code>SpenPoint</code> event,  and receive <code>SpenPageDoc</code>'s objects.
     *
     * @return canvas width of view
     * @see SpenSimpleView#getCanvasHeight() getCanvasHeight()
     * @see SpenPageDoc
     */
    @Override
    public int getCanvasWidth() {
        if (mSpenInView == null) {
            // A width of 0 (and a height of 0 below) means there is no inner view. Code that
            // divides by canvas size must test for it first.
            return 0;
        }
        return mSpenInView.getCanvasWidth();
    }

    /**
     * Gets canvas height of view.<br>
     * It can be used when you want to get the height size of view, check
     * <code>SpenPoint</code> event,  and receive <code>SpenPageDoc</code>'s objects.
     *
     * @return canvas height of view
     * @see SpenSimpleView#getCanvasWidth() getCanvasWidth()
     * @see SpenPageDoc
     */
    @Override
    public int getCanvasHeight() {
        if (mSpenInView == null) {
            return 0;
        }
        return mSpenInView.getCanvasHeight();
    }

    /**
     * Closes opened dialog.
     */
    @Override
    public void closeControl() {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.closeControl();
    }

    /**
     * Sets a listener to be invoked when the background color is changed.
     * <p>
     * To remove the SpenBackgroundColorChangeListener object, set null to this method.
     *
     * @param object the object set in <code>setPageDoc</code> method
     * @param listener <code>SpenBackgroundColorChangeListener</code> to set
     */
    @Override
    public void setBackgroundColorChangeListener(Object object, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setBackgroundColorChangeListener(object, listener);
    }

    /**
     * Sets a <code>SpenPageDoc</code> object to the <code>SpenSimpleView</code>.
     * <p>You can switch the displayed <code>SpenPageDoc</code> by calling this method again
     * if the <code>SpenSimpleView</code> is already set with another <code>SpenPageDoc</code> object.
     *
     * @param pageDoc A <code>SpenPageDoc</code> object to set
     * @param isFlag Passed on to the inner view together with the page
     * @return      <code>false</code> if failed to set the page,
     *              <code>true</code> if the page is successfully set
     * @see SpenPageDoc
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, boolean isFlag) {
        if (mSpenInView == null) {
            // false here means no inner view exists. Otherwise the inner view's result is
            // returned, and isFlag is passed through untouched.
            return false;
        }
        return mSpenInView.setPageDoc(pageDoc, isFlag);
    }

    /**
     * Sets whether to use the zoom function of the <code>SpenSimpleView</code> instance.
     * <p>
     * To enable pinch-zoom and pan functions,
     * change the <code>TouchListener</code> to <code>null</code> in {@link SpenSimpleView#setPreTouchListener(SpenTouchListener) setPreTouchListener(SpenTouchListener)}
     * and {@link SpenSimpleView#setTouchListener(SpenTouchListener) setTouchListener(SpenTouchListener)} methods.
     *
     * @param flag  Set to <code>true</code> to support the zoom function,
     *              <code>false</code> to discard the zoom function
     */
    @Override
    public void setZoomable(boolean flag) {
        // Zoom enabling, ratio limits and pan all live in the inner view. This class keeps no
        // copy, so the getters always report the inner view's state.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setZoomable(flag);
    }

    /**
     * Checks whether the zoom function can be used in the currently set
     * <code>SpenPageDoc</code> instance.
     *
     * @return      <code>true</code> if the zoom function can be used,
     *              <code>false</code> if it cannot
     */
    @Override
    public boolean isZoomable() {
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.isZoomable();
    }

    /**
     * Sets the zoom function of the set <code>SpenPageDoc</code> using the center point and
     * the ratio values.
     *
     * @param centerX The x coordinates of the point to become the center
     *      when zooming in or out
     * @param centerY The y coordinates of the point to become the center
     *      when zooming in or out
     * @param ratio The zoom ratio
     *
     * @see SpenSimpleView#setZoomable(boolean) setZoomable(boolean)
     */
    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setZoom(centerX, centerY, ratio);
    }

    /**
     * Gets a current zoom ratio of the currently set <code>SpenPageDoc</code>.
     *
     * @return current zoom ratio
     */
    @Override
    public float getZoomRatio() {
        if (mSpenInView == null) {
            // 0.f is not a usable ratio, since multiplying sizes by it yields zero. Treat 0 as "no
            // inner view" rather than a zoom level; the same holds for the max and min limits.
            return 0.f;
        }
        return mSpenInView.getZoomRatio();
    }

    /**
     * Sets the zoom function to the maximum zoom ratio of the <code>SpenPageDoc</code> set in the <code>SpenSimpleView</code>.
     *
     * @param ratio the maximum zoom ratio.
     *
     * @return success status of setting <code>maxZoomRatio</code>.
     *
     * @see SpenSimpleView#setMinZoomRatio(float) setMinZoomRatio(float)
     * @see SpenSimpleView#getMinZoomRatio() getMinZoomRatio()
     * @see SpenSimpleView#getMaxZoomRatio() getMaxZoomRatio()
     */
    @Override
    public boolean setMaxZoomRatio(float ratio) {
        // false is returned both when no inner view exists and when the inner view refuses the
        // ratio, so a false result alone does not say which.
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.setMaxZoomRatio(ratio);
    }

    /**
     * Gets a maximum zoom ratio limit set for the currently set <code>SpenPageDoc</code>.
     *
     * @return maximum zoom ratio limit set for the currently set <code>SpenPageDoc</code>
     * @see SpenSimpleView#setMaxZoomRatio(float) setMaxZoomRatio(float)
     * @see SpenSimpleView#setMinZoomRatio(float) setMinZoomRatio(float)
     * @see SpenSimpleView#getMinZoomRatio() getMinZoomRatio()
     */
    @Override
    public float getMaxZoomRatio() {
        if (mSpenInView == null) {
            return 0.f;
        }
        return mSpenInView.getMaxZoomRatio();
    }

    /**
     * Sets a minimum zoom ratio of the <code>SpenPageDoc</code>.
     *
     * @param ratio the minimum zoom ratio
     *
     * @return success status of setting <code>minZoomRatio</code>.
     *
     * @see SpenSimpleView#setMaxZoomRatio(float) setMaxZoomRatio(float)
     * @see SpenSimpleView#getMinZoomRatio() getMinZoomRatio()
     * @see SpenSimpleView#getMaxZoomRatio() getMaxZoomRatio()
     */
    @Override
    public boolean setMinZoomRatio(float ratio) {
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.setMinZoomRatio(ratio);
    }
    /**
     * Gets a minimum zoom ratio limit set for the currently set <code>SpenPageDoc</code>.
     *
     * @return minimum zoom ratio limit set for the currently set <code>SpenPageDoc</code>
     * @see SpenSimpleView#setMaxZoomRatio(float) setMaxZoomRatio(float)
     * @see SpenSimpleView#setMinZoomRatio(float) setMinZoomRatio(float)
     * @see SpenSimpleView#getMaxZoomRatio() getMaxZoomRatio()
     */
    @Override
    public float getMinZoomRatio() {
        if (mSpenInView == null) {
            return 0.f;
        }
        return mSpenInView.getMinZoomRatio();
    }
    /**
     * Moves the <code>SpenPageDoc</code> by the specified offset.
     *
     * @param pointF    the offset to move, used <code>android.graphics.PointF</code> class
     * @see SpenSimpleView#getPan() getPan()
     * @see PointF
     */
    @Override
    public void setPan(PointF pointF) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setPan(pointF);
    }

    /**
     * Gets an offset between the <code>SpenPageDoc</code> and a start point of the <code>SpenSimpleView</code>.
     *
     * @return      an offset between <code>SpenPageDoc</code> and the start point of <code>SpenSimpleView</code>.
     *
     * @see SpenSimpleView#setPan(PointF) setPan(PointF)
     */
    @Override
    public PointF getPan() {
        if (mSpenInView == null) {
            // Returns null, not (0, 0), when there is no inner view, so callers reading x or y
            // must check.
            return null;
        }
        return mSpenInView.getPan();
    }


    /**
     * Changes the background color of the blank area that is out of the page's <code>SpenPageDoc</code> area.
     *
     * @param blankColor the blank color to be changed
     * @see SpenSimpleView#getBlankColor() getBlankColor()
     */
    @Override
    public void setBlankColor(int blankColor) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setBlankColor(blankColor);
    }

    /**
     * Gets the background color of the blank area that is out of the <code>SpenPageDoc</code> area.
     *
     * @return the blank color
     *
     * @see SpenSimpleView#setBlankColor(int) setBlankColor(int)
     */
    @Override
    public int getBlankColor() {
        if (mSpenInView == null) {
            // 0 is also a valid ARGB value (fully transparent), so this fallback cannot be told
            // apart from a real blank color of 0.
            return 0;
        }
        return mSpenInView.getBlankColor();
    }

    /**
     * Sets a listener to be invoked when the S Pen setting is changed.<br>
     * <p>To remove the <code>SpenPenChangeListener</code> object, set null to this method.
     *
     * @param listener                 <code>SpenPenChangeListener</code> to set
     * @see SpenPenChangeListener
     */
    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setPenChangeListener(listener);
    }

    /**
     * Sets a listener to be invoked when the Pen Eraser setting is changed.
     * <p>To remove the <code>SpenRemoverChangeListener</code> object, set null to this method.
     *
     * @param listener                 <code>SpenRemoverChangeListener</code> to set
     * @see SpenRemoverChangeListener
     */
    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setRemoverChangeListener(listener);
    }
    /**
     * Passes a <code>MotionEvent</code> to the <code>SpenSimpleView</code> to process.
     *
     * @param ev A <code>MotionEvent</code> to handle
     * @return <code>true</code> if processed the event,
     *            <code>false</code> is cannot process the event
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed. For ACTION_DOWN the framework then stops
        // sending the rest of that gesture to this view.
        if (mSpenInView == null) {
            return false;
        }
        // Consumption is decided entirely by the inner view. The pre-touch and touch listeners are
        // held there, not here.
        return mSpenInView.onTouchEvent(ev);
    }

    /**
     * layout this view.
     */
    @Override
    @SuppressLint("WrongCall")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no inner view the method returns before super.onLayout, so View's own layout step
        // is skipped as well.
        if (mSpenInView == null) {
            return;
        }
        // The inner view is laid out first with the same bounds, then View's default handling
        // runs.
        mSpenInView.onLayout(changed, left, top, right, bottom);

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Passes <code>onAttachedToWindow()</code> event to <code>SpenSimpleView</code>.
     */
    @Override
    @SuppressLint("WrongCall")
    protected void onAttachedToWindow() {
        Log.d(TAG, " onAttachedToWindow()");
        // View's attach handling runs before the inner view is told, so the inner view sees a view
        // that is already attached.
        super.onAttachedToWindow();
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.onAttachedToWindow();
    }

    /**
     * Passes <code>onDetachedFromWindow()</code> event to <code>SpenSimpleView</code>.
     */
    @Override
    @SuppressLint("WrongCall")
    protected void onDetachedFromWindow() {
        Log.d(TAG, " onDetachedFromWindow()");
        // The framework detach runs first here too; the inner view is notified only after this
        // view is off the window.
        super.onDetachedFromWindow();
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.onDetachedFromWindow();
    }

    /**
     * make update of SpenSimpleView.
     */
    @Override
    public void update() {
        // update and the undo/redo variants only forward. Any redraw is left to the inner view.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.update();
    }

    /**
     * Called when undo works.
     *
     * @param infoArray The array about information of updated objects
     */
    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infoArray) {
        // infoArray goes to the inner view unchanged; null or empty arrays are not checked here.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.updateUndo(infoArray);
    }

    /**
     * Called when redo works.
     *
     * @param infoArray The array about information of updated objects
     */
    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infoArray) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.updateRedo(infoArray);
    }
    /**
     * Apply ScrollBar visibility.
     *
     * @param enable  if true, display scrollbar else, no display scrollbar.
     * @see SpenSimpleView#isScrollBarEnabled()
     */
    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setScrollBarEnabled(enable);
    }

    /**
     * Check whether SpenSimpleView apply ScrollBar.
     *
     * @return <code>true</code> if  apply scrollBar.
     * @see SpenSimpleView#setScrollBarEnabled(boolean)
     */
    @Override
    public boolean isScrollBarEnabled() {
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.isScrollBarEnabled();
    }

    /**
     * setBackground is unsupported method in SpenSimpleView.
     *
     * @param background        the drawable to be used as the background
     * @see SpenSimpleView#setBlankColor(int) setBlankColor(int)
     */
    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // Always throws, whatever the argument, because the area behind the page is painted by the
        // inner view. Use setBlankColor for the color outside the page. All four background
        // setters use the same error code 13.
        SpenError.ThrowUncheckedException(13, " : setBackground not supported");
    }

    /**
     * setBackgroundDrawable is unsupported method in SpenSimpleView.
     *
     * @param background        the drawable to be used as the background
     * @see SpenSimpleView#setBlankColor(int) setBlankColor(int)
     */
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundDrawable not supported");
    }

    /**
     * setBackgroundColor is unsupported method in SpenSimpleView.
     *
     * @param color         the background color to set with the ARGB value
     * @see SpenSimpleView#setBlankColor(int) setBlankColor(int)
     */
    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundColor not supported");
    }

    /**
     * setBackgroundResource is unsupported method in SpenSimpleView.
     *
     * @param resid         resource id of the background drawable
     * @see SpenSimpleView#setBlankColor(int) setBlankColor(int)
     */
    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
    }

    /**
     * Sets a listener to be invoked when the system set color picker dialog is finished.
     *
     * @param listener The object of <code>SpenColorPickerListener</code> to set
     * @see SpenColorPickerListener
     */
    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setColorPickerListener(listener);
    }

    /**
     * Sets a listener to be invoked before processing touch event in <code>SpenSimpleView</code>.
     *
     * @param listener The object of <code>SpenTouchListener</code> to set
     */
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setPreTouchListener(listener);
    }

    /**
     * Sets a listener to be invoked after processing touch event in <code>SpenSimpleView</code>.
     *
     * @param listener The object of <code>SpenTouchListener</code> to set
     */
    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setTouchListener(listener);
    }
    /**
     * Returns the captured <code>Bitmap</code> object from the <code>SpenPageDoc</code>.
     *
     * @param zoomRatio zoom ratio of the captured <code>Bitmap</code> object
     * @param captureOption combination of the <code>CAPTURE_</code> flags
     *
     * @return the captured <code>Bitmap</code> object
     */
    @Override
    public Bitmap capturePage(float zoomRatio, int captureOption) {
        // Returns null when there is no inner view. captureOption is forwarded untouched; combine
        // the CAPTURE_ constants with |, for example CAPTURE_FOREGROUND_ALL |
        // CAPTURE_BACKGROUND_COLOR = 0x10000111.
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.capturePage(zoomRatio, captureOption);
    }

    /**
     * Returns the captured <code>Bitmap</code> object from the <code>SpenSimpleView</code>.
     *
     * @param isBlankRelease Apply BlankRelease property of the <code>SpenPageDoc</code> currently set.
     *                       Set to <code>true</code> to change the size to capture
     *                       the <code>SpenSimpleView</code> based on the blank-released area.
     *                       Otherwise, set to <code>false</code>.
     *
     * @return the captured <code>Bitmap</code> object
     */
    @Override
    public Bitmap captureCurrentView(boolean isBlankRelease) {
        // isBlankRelease is forwarded as is; the result is null when there is no inner view.
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.captureCurrentView(isBlankRelease);
    }

    /**
     * Forwards the bitmap and wrapping mode to the inner view, and returns false if there is none.
     * wrappingMode values are interpreted only by the inner view.
     */
    @Override
    public boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode) {
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.setTransparentBackgroundImage(bitmap, wrappingMode);
    }

    /**
     * enable and backgroundColor go to the inner view together; the result is false if there is no
     * inner view.
     */
    @Override
    public boolean setTransparentBackgroundColor(boolean enable, int backgroundColor) {
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.setTransparentBackgroundColor(enable, backgroundColor);
    }

    /**
     * Apply ToolTipView visibility.
     *
     * @param enable  if true, display ToolTipView else, no display ToolTipView.
     * @see SpenSimpleView#isToolTipEnabled()
     */
    @Override
    public void setToolTipEnabled(boolean enable) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setToolTipEnabled(enable);
    }

    /**
     * Check whether SpenSimpleView apply ToolTipView.
     *
     * @return <code>true</code> if  apply ToolTipView.
     * @see SpenSimpleView#setToolTipEnabled(boolean)
     */
    @Override
    public boolean isToolTipEnabled() {
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.isToolTipEnabled();
    }

    /**
     * Cancels the current stroke.<br>
     * <p>The <code>cancelStroke()</code> method must be invoked when intended to cancel
     * drawing a stroke in <code>SpenSimpleView</code> with an internal or external
     * <code>SpenTouchListener</code> in <code>SpenSimpleView</code>.<br>
     *
     */
    @Override
    public void cancelStroke() {
        // Without an inner view there is no stroke in progress to cancel, so nothing happens.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.cancelStroke();
    }

    /**
     * Sets a listener to be invoked when a selection on the object is created,
     * changed, or released.
     * <p>
     * To remove the <code>SpenSelectionChangeListener</code> object,
     * set null to this method.
     *
     * @param listener  <code>SpenSelectionChangeListener</code> to set
     *
     * @see SpenSelectionChangeListener
     * @see #setSelectionSettingInfo(SpenSettingSelectionInfo) setSelectionInfo(SpenSelectionInfo)
     */
    @Override
    public void setSelectionChangeListener(
            SpenSelectionChangeListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setSelectionChangeListener(listener);
    }

    /**
     * Sets a listener to be invoked when an UI related to the S Pen long press
     * has occurred.
     *
     * @param listener  Class implementing <code>SpenLongPressListener</code> interface
     *          Set to <code>null</code> to remove the <code>SpenLongPressListener</code> object
     *
     * @see SpenLongPressListener
     */
    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setLongPressListener(listener);
    }

    /**
     * Sets a listener to be invoked when the page zoom state (zoom ratio, position) of
     * the <code>SpenSimpleView</code> is changed.
     * <p>
     * To remove the <code>SpenZoomListener</code> object, set null to this method.
     *
     * @param listener <code>SpenZoomListener</code> to set
     *
     * @see SpenZoomListener
     */
    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setZoomListener(listener);
    }

    /**
     * Sets a listener to be invoked when the pen is detached.
     * <p>
     * To remove the <code>SpenPenDetachmentListener</code> object,
     * set null to this method.
     *
     * @param listener  <code>SpenPenDetachmentListener</code> to set
     *
     * @see SpenPenDetachmentListener
     */
    @Override
    public void setPenDetachmentListener(
            SpenPenDetachmentListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setPenDetachmentListener(listener);
    }

    /**
     * Sets the Selection related setting information.
     *
     * @param info
     *            <code>SpenSettingSelectionInfo</code> object
     *
     * @see SpenSimpleView#getSelectionSettingInfo() getSelectionSettingInfo()
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setSelectionSettingInfo(info);
    }

    /**
     * Gets the Selection related setting information.
     *
     * @return  <code>SpenSettingSelectionInfo</code> object
     * @see SpenSimpleView#setSelectionSettingInfo(SpenSettingSelectionInfo) setSelectionSettingInfo(SpenSettingSelectionInfo)
     */
    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.getSelectionSettingInfo();
    }

    /**
     * Sets the <code>SpenControlBase</code> to the <code>SpenSimpleView</code>.
     *
     * @param control An <code>SpenControlBase</code> object
     *
     */
    @Override
    public void setControl(SpenControlBase control) {
        // The control is stored by the inner view. getControl reads it back from there and returns
        // null when there is no inner view.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setControl(control);
    }

    /**
     * Gets <code>SpenControlBase</code> object set in the <code>SpenSimpleView</code>.
     *
     * @return The <code>SpenControlBase</code> object set in the <code>SpenSimpleView</code>
     */
    @Override
    public SpenControlBase getControl() {
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.getControl();
    }
    /**
     * Sets a listener for the control of the <code>SpenSimpleView</code>.
     *
     * @param listener An <code>SpenControlListener</code> object
     *
     */
    @Override
    public void setControlListener(SpenControlListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setControlListener(listener);
    }

    /**
     * Sets the option to stretch the <code>SpenSimpleView</code> to a designated size.
     *
     * @param enable        Set to <code>true</code> to force the <code>SpenSimpleView</code> to be stretched,
     *                      <code>false</code> to base it on the previously designated size.
     *
     * @param width         The stretched width of the <code>SpenSimpleView</code>, in pixels.
     * @param height        The stretched height of the <code>SpenSimpleView</code>, in pixels.
     *
     * @return          <code>true</code> if succeeded in setting the option,
     *                  <code>false</code> if failed
     *
     */
    @Override
    public boolean setForceStretchView(boolean enable, int width, int height) {
        // false covers both a missing inner view and a refusal by the inner view. width and height
        // are forwarded without range checks here.
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.setForceStretchView(enable, width, height);
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        // As with touch, hover events are left unconsumed when there is no inner view.
        if (mSpenInView == null) {
            return false;
        }
        return mSpenInView.onHoverEvent(ev);
    }

    /**
     * Sets the Eraser settings information.
     *
     * @param info <code>SpenSettingEraserInfo</code> object,
     *       which has the Eraser settings information
     * @see #getEraserSettingInfo()
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setEraserSettingInfo(info);
    }

    /**
     * Gets the Eraser settings information.
     *
     * @return <code>SpenSettingEraserInfo</code> object,
     *         which has the Eraser settings information
     * @see #setEraserSettingInfo(SpenSettingEraserInfo) setEraserInfo(SpenEraserInfo)
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.getEraserSettingInfo();
    }

    /**
     * Sets a listener to be invoked when the Eraser setting information is changed.
     * <p>To remove the <code>SpenEraserChangeListener</code> object, set null to this method.
     *
     * @param listener <code>SpenEraserChangeListener</code> object for receiving the Eraser change event
     * @see #setEraserSettingInfo(SpenSettingEraserInfo) setEraserSettingInfo(SpenSettingEraserInfo)
     * @see #getEraserSettingInfo()
     */
    public void setEraserChangeListener(
            SpenEraserChangeListener listener) {
        // SpenSimpleViewInterface does not list this method or the three after it.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setEraserChangeListener(listener);
    }

    /**
     * Sets a listener to be invoked when the zoom animation is ended
     */
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setZoomAnimationListener(listener);
    }

    /**
     * Sets whether double tapping zooms the view.
     *
     * @param flag <code>true</code> to use double tap zoom, <code>false</code> to disable
     */
    public void setDoubleTapZoomable(boolean flag) {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setDoubleTapZoomable(flag);
    }

    /**
     * Gets the frame start position of the page.
     *
     * @return the frame start position, or null if it could not be obtained
     */
    public PointF getFrameStartPosition() {
        // Returns null both when there is no inner view and when the inner view cannot obtain the
        // position.
        if (mSpenInView == null) {
            return null;
        }
        return mSpenInView.getFrameStartPosition();
    }

    /**
     * Sets a listener to be invoked when a <code>SpenPageDoc</code> is set to the <code>SpenSimpleView</code>.
     *
     * @param listener <code>SpenSetPageDocListener</code> to set
     */
    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        // The listener goes to the inner view; null is forwarded as is.
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.setSetPageDocListener(listener);
    }

    @Override
    @SuppressLint("WrongCall")
    protected void onDraw(Canvas canvas) {
        // With no inner view onDraw returns before super.onDraw, so nothing is drawn at all.
        if (mSpenInView == null) {
            return;
        }
        super.onDraw(canvas);
        // The inner view draws after View's own onDraw on the same canvas, so its content ends up
        // on top.
        mSpenInView.onDraw(canvas);
    }
}
