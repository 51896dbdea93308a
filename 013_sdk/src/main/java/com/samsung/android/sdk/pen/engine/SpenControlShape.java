/*
 * Edits one shape object on a page: the control draws the shape's border and control-point
 * handles, lets the user drag those handles to reshape it, and hosts a SpenTextBox child that
 * edits the text inside the shape. The text box is created only in onAttachedToWindow, so text
 * methods called earlier keep what they can (margins, limit, soft-input flag) and otherwise return
 * early through checkTextBoxValidation. Touches go from onTouchEvent to the base class's touch
 * manager, which calls back handleTouchDownEvent, handleTouchMoveEvent and handleTouchUpEvent, and
 * to a GestureDetector whose tap listeners enter edit mode or place the cursor. mEditable is the
 * shared switch: it decides whether control-point touch zones are registered, whether handles are
 * drawn and whether the text box takes input.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenPath;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class SpenControlShape extends SpenControlBase implements SpenTextBoxInterface {

    private static final String TAG = "SpenControlShape";
    private static final boolean DBG = true;

    /**
     * Image resource name used to load the control-point icon.
     */
    private static final String DEFAULT_EDIT_POINT = "shape_point_edit";

    /**
     * Child view that edits the shape's text; null until onAttachedToWindow creates it and again
     * after close, which is why nearly every text method calls checkTextBoxValidation first.
     */
    private SpenTextBox mTextBox;
    /**
     * Last known text settings: setTextSettingInfo compares against it so that only changed fields
     * are sent, and the text box's onSettingTextInfoChanged callback overwrites it.
     */
    private SpenSettingTextInfo mTextSettingInfo = null;

    private GestureListener mGestureListener = null;
    /**
     * Where the current gesture began in view coordinates; onTouchEvent measures move distance
     * from here to decide when to hide the context menu.
     */
    private final PointF mTouchDownPoint;
    /**
     * Set by onSizeChanged; onDraw consumes it to refit the text box once, and the control-point
     * drag handler resets its movement threshold when it sees it.
     */
    private boolean mSizeChanged = false;
    private boolean mEditable = false;
    private boolean mDisableDoubleTapTextSelection = false;
    private final GestureDetector mGestureDetector;

    /**
     * One-shot flag read and cleared by isObjectChanged: while true, the next query reports no
     * change. onSizeChanged sets it, and so does fitInternal outside a touch-up.
     */
    private boolean mBlockObjectChanged = false;
    /**
     * Handed to the text box and then reset to true, so a false value affects only the next
     * hand-over.
     */
    private boolean mIsShowSoftInputEnable = true;

    /**
     * -1 means no limit is stored; a stored limit is applied when onAttachedToWindow creates the
     * text box.
     */
    private int mTextLimitCount = -1;

    /**
     * Margins are kept here so onAttachedToWindow can pass on values set before the text box
     * existed.
     */
    private int LEFT_MARGIN;
    private int RIGHT_MARGIN;
    private int TOP_MARGIN;
    private int BOTTOM_MARGIN;


    private SpenTextBoxInterface.ActionListener mActionListener = null;

    /**
     * Thread that constructed the control; fit compares against it and posts to
     * mTextUpdateHandler, which a no-argument Handler binds to that same thread's looper, when
     * called from any other thread.
     */
    private final Thread mCurrentThread;
    private final Handler mTextUpdateHandler = new Handler();

    private final Context mContext;

    /**
     * Unrotated copy of the shape in view-relative coordinates; control-point drags move its
     * points so drawPath can preview the new outline, while the document object changes only on
     * touch-up.
     */
    private SpenObjectShape mObjectShapeForMove = null;

    /**
     * Last accepted drag position in the shape's unrotated frame; the move handler measures dx and
     * dy from it.
     */
    private PointF mPrevRotatedPoint;

    /**
     * Becomes true once a control-point drag moves 20 pixels or more on either axis; until then
     * small moves are ignored, and touch-up commits the new point only while it is true.
     */
    private boolean mTrivialMovingEn = false;
    /**
     * Number of control-point touch zones last registered; fit registers zones again when the
     * shape reports a different count.
     */
    private int mShapeControlPointCount = 0;
    /**
     * True from a down (real, or made from a first move) until the next up.
     */
    private boolean mIsTouchDownEventHistory = false;
    /**
     * Set when a move arrives with no prior down; handleTouchDownEvent then passes the down to the
     * base class as a first touch-down and does not close on a type -1 zone.
     */
    private boolean mIsTouchDownOnFirstSelection = false;
    /**
     * Tinted handle icon and the shadowed bitmap built from it; drawControlPoint draws the bitmap,
     * and close recycles it.
     */
    private Drawable mControlPointDrawable;
    private Bitmap mControlShapePointShadowBitmap = null;

    /**
     * Half the resize-handle dimension, used as the size of the touch zones added in
     * registerTouchZone.
     */
    private float mControlPointZoneSize;
    /**
     * Raised at the start of handleTouchUpEvent so fitInternal calls made during the up leave
     * mBlockObjectChanged untouched.
     */
    private boolean mTransactionTouchUpEvent = false;

    private int mReferenceViewId = -1;
    private OnPositionChangedListener mPositionChangedListener;

    /**
     * Sets up gesture detection, loads and tints the control-point icon with its shadow bitmap,
     * and reads a platform feature flag; if reading the flag throws, double-tap text selection is
     * disabled.
     */
    public SpenControlShape(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
        if(DBG) Log.d(TAG, "SpenControlShape()");
        mContext = context;
        mTouchDownPoint = new PointF();

        // initialize Text setting info
        mTextSettingInfo = new SpenSettingTextInfo();

        // gesture setting
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mGestureDetector.setOnDoubleTapListener(new DoubleTapListener());

        // The icon is scaled to a dimension resource; if it cannot be loaded, no shadow bitmap
        // exists and drawControlPoint draws nothing.
        final int size = SpenControlUtil.getDimensionPixelSize(mContext, "control_handler_edit_icon_size");
        mControlPointDrawable = resizeImage(DEFAULT_EDIT_POINT, size, size);
        if(mControlPointDrawable != null) {
            mControlPointDrawable.setColorFilter(getControlPaint().getPaint(10).getColor(), PorterDuff.Mode.MULTIPLY);
            mControlShapePointShadowBitmap = addShadow(mControlPointDrawable, mControlPointDrawable.getIntrinsicHeight(),mControlPointDrawable.getIntrinsicWidth(), Color.BLACK, 3, 1, 3);
        }
        try {
            CscFeatureWrapper cscFeatureWrapper = CscFeatureWrapper.create(mContext);
            mDisableDoubleTapTextSelection = cscFeatureWrapper.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        // Recorded last so fit can tell calls on the constructing thread from calls on other
        // threads.
        mCurrentThread = Thread.currentThread();
    }

    /**
     * Switches between shape mode and text-edit mode. Entering edit mode hides the control's own
     * menu, raises the text box and enables input; leaving it reports the object change, hides the
     * text box and keyboard and asks the listener to redraw. Touch zones are registered again
     * because control-point zones exist only outside edit mode. Nothing happens when closed or
     * when the state is unchanged.
     */
    @Override
    public void setEditable(boolean editable) {
        if(DBG) Log.d(TAG, "setEditable() " + (editable ? "true" : "false"));
        if(isClosed() == true) {
            return;
        }
        if(mEditable == editable) {
            return;
        }
        mEditable = editable;
        if(mEditable == true) {
            super.setContextMenuVisible(false);
            if(mTextBox != null) {
                mTextBox.bringToFront();
                // The stored soft-input flag applies to this one hand-over; resetting it means
                // each suppressed entry needs its own setShowSoftInputEnable(false).
                mTextBox.setShowSoftInputEnable(mIsShowSoftInputEnable);
                mIsShowSoftInputEnable = true;
                mTextBox.enableTextInput(true);
            }
        } else {
            super.setContextMenuVisible(true);
            if(mTextBox != null) {
                // Runs with mEditable already false, the same state onUndo sets up around its own
                // onObjectChanged call.
                onObjectChanged();
                mTextBox.setFocusable(false);
                mTextBox.hideTextBox();
                mTextBox.hideSoftInput();
                if (getListener() != null) {
                    getListener().onVisibleUpdated(getObjectList(), true, true);
                }
            }
        }

        if(getObject() != null) {
            registerTouchZone();
        }
        if(mEditable == false) {
            bringToFront();
        }
    }

    @Override
    public boolean isEditable() {
        return mEditable;
    }

    @Override
    public void showSoftInput() {
        if(DBG) Log.d(TAG, "showSoftInput()");
        if(checkTextBoxValidation() == false) {
            return;
        } else {
            mTextBox.showSoftInput();
        }
    }

    @Override
    public void hideSoftInput() {
        if(DBG) Log.d(TAG, "hideSoftInput()");
        if(checkTextBoxValidation() == false) {
            return;
        } else {
            mTextBox.hideSoftInput();
        }
    }

    /**
     * Fits the control to its object, then fits the text box only in edit mode. A call from a
     * thread other than the constructing one posts an UpdateRunnable, so the text box is fitted on
     * the constructing thread; the base fit still runs on the calling thread.
     */
    @Override
    public void fit(boolean checkCursorPos) {
        if(DBG) Log.d(TAG, "fit() checkCursorPosition = " + (checkCursorPos ? "true" : "false"));
        super.fit();
        if (mTextBox != null && mEditable == true) {
            if (mCurrentThread == Thread.currentThread()) {
                mTextBox.fit(checkCursorPos, false);
            }else{
                mTextUpdateHandler.post(new UpdateRunnable(checkCursorPos));
            }
        }
    }
    /**
     * Like fit, but fits the text box whatever the edit state is, and outside a touch-up sets
     * mBlockObjectChanged so the following isObjectChanged query reports no change.
     */
    void fitInternal(boolean checkCursorPos) {
        if(mTransactionTouchUpEvent == false){
            mBlockObjectChanged = true;
        }
        super.fit();
        if (mTextBox != null) {
            mTextBox.fit(checkCursorPos, false);
        }
    }

    /**
     * Deferred text-box fit posted by fit; it checks mTextBox again when it runs because close may
     * have cleared it in between.
     */
    private class UpdateRunnable implements Runnable {
        private final boolean checkCursorPosition;

        UpdateRunnable(boolean checkCursorPosition) {
            this.checkCursorPosition = checkCursorPosition;
        }

        public void run() {
            if (mTextBox != null) {
                mTextBox.fit(this.checkCursorPosition, false);
            }
        }
    }

    /**
     * Stores the shape and builds mObjectShapeForMove as an unrotated copy whose rect is converted
     * into view-relative coordinates. A null argument is ignored and leaves the previous object in
     * place.
     */
    public void setObject(SpenObjectShape objBase) {
        if(DBG) Log.d(TAG, "setObject()");
        if(objBase == null) {
            return;
        }
        setObjectBase(objBase);
        // The same rebuild of the preview copy runs in onSizeChanged and fit, keeping it in step
        // with the current object and coordinates.
        mObjectShapeForMove = new SpenObjectShape();
        mObjectShapeForMove.copy(getObject());
        mObjectShapeForMove.setRotation(0.0f);
        RectF rectFif = new RectF();
        relativeCoordinate(rectFif, getObject().getRect(), getCoodinateInfo());
        mObjectShapeForMove.setRect(rectFif, false);
    }

    /**
     * Casts the object held by the base class to the shape type this control works with.
     */
    public SpenObjectShape getObject() {
        if(DBG) Log.d(TAG, "getObject()");
        return (SpenObjectShape)getObjectBase();
    }

    /**
     * Appends through the text box; null text goes to the error helper. An open control context
     * menu is shown again after the append.
     */
    @Override
    public void appendText(String text) {
        if(DBG) Log.d(TAG, "appendText()");
        if(checkTextBoxValidation() == false) {
            return;
        }
        if(text == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        mTextBox.appendText(text);
        if(isControlContextMenuShowing() == true) {
            showControlContextMenu();
        }
    }

    @Override
    public void removeText() {
        if(DBG) Log.d(TAG, "removeText()");
        if(checkTextBoxValidation() == false) {
            return;
        }

        mTextBox.removeText();
    }

    /**
     * Margins are stored before the text-box check so they survive until onAttachedToWindow
     * creates the text box.
     */
    @Override
    public void setMargin(int left, int top, int right, int bottom) {
        if(DBG) Log.d(TAG, "setMargin() left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
        LEFT_MARGIN = left;
        RIGHT_MARGIN = right;
        TOP_MARGIN = top;
        BOTTOM_MARGIN = bottom;
        if(checkTextBoxValidation() == false) {
            return;
        }
        mTextBox.setMargin(left, top,right, bottom);
    }

    @Override
    public void setText(String text) {
        if(DBG) Log.d(TAG, "setText()");
        if(checkTextBoxValidation() == false) {
            return;
        }
        if(text == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        mTextBox.setText(text);
    }

    /**
     * Returns null when no text box exists; allText is passed to the text box unchanged.
     */
    @Override
    public String getText(boolean allText) {
        if(DBG) Log.d(TAG, "getText()");
        if(checkTextBoxValidation() == false) {
            return null;
        }
        return mTextBox.getText(allText);
    }

    /**
     * Valid positions run from 0 to the text length inclusive, so for text "abc" position 3 puts
     * the cursor after the last character; anything outside goes to the error helper. Requires
     * edit mode through checkInvalidStateEditable.
     */
    @Override
    public void setTextCursorPosition(int position) {
        if(DBG) Log.d(TAG, "setTextCursorPosition() index = " + position);
        if(checkTextBoxValidation() == false) {
            return;
        }
        checkInvalidStateEditable();

        String text = mTextBox.getText(false);
        if(text == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }

        if(position < 0 || position > text.length()) {
            SpenError.ThrowUncheckedException(7);
            return;
        }

        mTextBox.setCursorPos(position);
    }

    /**
     * Returns 0 when no text box exists, which cannot be told apart from a cursor at the start.
     */
    @Override
    public int getTextCursorPosition() {
        if(DBG) Log.d(TAG, "getTextCursorPosition()");
        if(checkTextBoxValidation() == false) {
            return 0;
        }
        checkInvalidStateEditable();
        return mTextBox.getCursorPos();
    }

    /**
     * Cursor rect relative to the text box, as the text box reports it; null without a text box.
     */
    @Override
    public RectF getCursorRect() {
        if(DBG) Log.d(TAG, "getCursorRect()");
        if(checkTextBoxValidation() == false) {
            return null;
        }
        checkInvalidStateEditable();
        return mTextBox.getRelativeCursorRect();
    }

    /**
     * A limit of -1 or less goes to the error helper; any other value is stored for a text box
     * created later and applied now if one exists.
     */
    @Override
    public void setTextLimit(int limit) {
        if(DBG) Log.d(TAG, "setTextLimit() count : " + limit);
        if(limit <= -1) {
            SpenError.ThrowUncheckedException(7);
        } else {
            mTextLimitCount = limit;
        }
        if(checkTextBoxValidation() == false) {
            return;
        }
        mTextBox.setTextLimit(limit);
    }

    /**
     * Returns -1 without a text box, the same value mTextLimitCount uses for no stored limit.
     */
    @Override
    public int getTextLimit() {
        if(DBG) Log.d(TAG, "getTextLimit()");
        if(checkTextBoxValidation() == false) {
            return -1;
        }
        return mTextBox.getTextLimit();
    }

    /**
     * Requires edit mode, start not after end, and both within 0 to the text length. For text of
     * length 5, (2,2) becomes a cursor at 2 through the single-position call, while (1,4) uses the
     * range call.
     */
    @Override
    public void setSelection(int start, int end) {
        if(DBG) Log.d(TAG, "setSelection() start : " + start + ", end : " + end);
        if(checkTextBoxValidation() == false) {
            return;
        }
        checkInvalidStateEditable();
        String text = mTextBox.getText(false);
        if(text == null || start > end) {
            SpenError.ThrowUncheckedException(7);
            return;
        }

        if(start < 0 || end > text.length()) {
            SpenError.ThrowUncheckedException(7);
            return;
        }

        if(start == end) {
            mTextBox.setSelection(start, true);
        } else {
            mTextBox.setSelection(start, end, true, true);
        }
    }

    @Override
    public void selectAllText() {
        if(DBG) Log.d(TAG, "selectAllText()");
        if(checkTextBoxValidation() == false) {
            return;
        }
        checkInvalidStateEditable();
        mTextBox.setSelectionAll();
    }

    @Override
    public void setTextSelectionContextMenu(SpenContextMenu menu) {
        if(DBG) Log.d(TAG, "setTextSelectionContextMenu()");
        if(mTextBox != null) {
            mTextBox.setContextMenu(menu);
        }
    }

    /**
     * Applies a full settings object as incremental edits: each field that differs from
     * mTextSettingInfo becomes one span or paragraph sent to the text box, and the applied fields
     * are then copied into mTextSettingInfo. Values outside the ranges in checkSettingTextInfo go
     * to the error helper. Outside edit mode the control fits again and reports the object change.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo textInfo) {
        if(DBG) Log.d(TAG, "setTextSettingInfo()");
        if(DBG && textInfo != null) {
            Log.d(TAG, "size : " + textInfo.size +
                    ", color : " + textInfo.color +
                    ", style : " +  textInfo.style +
                    ", align : " + textInfo.align +
                    ", lineSpacing : " + textInfo.lineSpacing +
                    ", bullet :" + textInfo.bulletType +
                    ", isRTL : " + (textInfo.isRTLmode ? "true" : "false"));
        }
        if(checkTextBoxValidation() == false) {
            return;
        }
        checkSettingTextInfo(textInfo);

        if(mTextSettingInfo.style != textInfo.style) {
            // style bits that differ between the current and the new setting
            int temp = mTextSettingInfo.style ^ textInfo.style;

            // Example: current style 1 and new style 6 give temp 7, so all three bits are sent,
            // bit 1 as off and bits 2 and 4 as on.
            if((temp & 1) == 1) {
                mTextBox.setTextStyle(1, (textInfo.style & 1) == 1);
            }

            if((temp & 2) == 2) {
                mTextBox.setTextStyle(2, (textInfo.style & 2) == 2);
            }

            if((temp & 4) == 4) {
                mTextBox.setTextStyle(4, (textInfo.style & 4) == 4);
            }
        }

        if(mTextSettingInfo.color != textInfo.color) {
            SpenForegroundColorSpan txtSpan = new SpenForegroundColorSpan();
            txtSpan.setColor(textInfo.color);
            mTextBox.setTextFont(txtSpan);
        }

        if(mTextSettingInfo.size != textInfo.size) {
            SpenFontSizeSpan txtSpan = new SpenFontSizeSpan();
            txtSpan.setSize(textInfo.size);
            mTextBox.setTextFont(txtSpan);
        }

        // Font names are compared as strings; only a different name produces a font-name span.
        if(mTextSettingInfo.font.compareTo(textInfo.font) != 0) {
            SpenFontNameSpan txtSpan = new SpenFontNameSpan();
            txtSpan.setName(textInfo.font);
            mTextBox.setTextFont(txtSpan);
        }

        if(mTextSettingInfo.align != textInfo.align) {
            SpenAlignmentParagraph align = new SpenAlignmentParagraph();
            align.setAlignment((char)textInfo.align);
            mTextBox.setParagraph(align);
        }

        // Spacing type and amount go out together in one paragraph when either of them changes.
        if(mTextSettingInfo.lineSpacing != textInfo.lineSpacing
                || mTextSettingInfo.lineSpacingType != textInfo.lineSpacingType) {
            SpenLineSpacingParagraph lineSpace = new SpenLineSpacingParagraph();
            lineSpace.setLineSpacingType(textInfo.lineSpacingType);
            lineSpace.setLineSpacing(textInfo.lineSpacing);
            mTextBox.setParagraph(lineSpace);
        }

        if(mTextSettingInfo.bulletType != textInfo.bulletType) {
            SpenBulletParagraph bullet = new SpenBulletParagraph();
            bullet.setBulletType(textInfo.bulletType);
            mTextBox.setParagraph(bullet);
        }
        // Copied only after every difference was sent, so each comparison above sees the previous
        // settings.
        mTextSettingInfo.style = textInfo.style;
        mTextSettingInfo.color = textInfo.color;
        mTextSettingInfo.size = textInfo.size;
        mTextSettingInfo.font = textInfo.font;
        mTextSettingInfo.align = textInfo.align;
        mTextSettingInfo.lineSpacing = textInfo.lineSpacing;
        mTextSettingInfo.lineSpacingType = textInfo.lineSpacingType;
        mTextSettingInfo.direction = textInfo.direction;
        mTextSettingInfo.bulletType = textInfo.bulletType;
        mTextSettingInfo.isRTLmode = textInfo.isRTLmode;

        if(mEditable == false) {
            super.fit();
            onObjectChanged();
        }
    }

    /**
     * Returns a field-by-field copy, so callers can change the result without altering
     * mTextSettingInfo.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (DBG) {
            Log.d(TAG, "getTextSettingInfo() size : " + mTextSettingInfo.size +
                    ", color : " + mTextSettingInfo.color +
                    ", style : " + mTextSettingInfo.style +
                    ", align : " + mTextSettingInfo.align +
                    ", lineSpacing : " + mTextSettingInfo.lineSpacing +
                    ", bullet :" + mTextSettingInfo.bulletType +
                    ", isRTL : " + (mTextSettingInfo.isRTLmode ? "true" : "false"));
        }
        SpenSettingTextInfo tempTextInfo = new SpenSettingTextInfo();
        tempTextInfo.style = mTextSettingInfo.style;
        tempTextInfo.color = mTextSettingInfo.color;
        tempTextInfo.size = mTextSettingInfo.size;
        tempTextInfo.font = mTextSettingInfo.font;
        tempTextInfo.align = mTextSettingInfo.align;
        tempTextInfo.lineIndent = mTextSettingInfo.lineIndent;
        tempTextInfo.lineSpacing = mTextSettingInfo.lineSpacing;
        tempTextInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
        tempTextInfo.direction = mTextSettingInfo.direction;
        tempTextInfo.bulletType = mTextSettingInfo.bulletType;
        tempTextInfo.isRTLmode = mTextSettingInfo.isRTLmode;
        return tempTextInfo;
    }

    /**
     * Stored for DoubleTapListener and for a text box created later; forwarded now if one exists.
     */
    protected void setDisableDoubleTapTextSelection(boolean disable) {
        mDisableDoubleTapTextSelection = disable;
        if(checkTextBoxValidation() == false) {
            return;
        }
        mTextBox.setDisableDoubleTapTextSelection(disable);
    }

    /**
     * Without a text box this goes to the error helper and returns false.
     */
    @Override
    public boolean isSelectByKey() {
        if(DBG) Log.d(TAG, "isSelectByKey()");
        if(checkTextBoxValidation() == false) {
            SpenError.ThrowUncheckedException(8);
            return false;
        }
        return mTextBox.isSelectByKey();
	}

    /**
     * Maps view coordinates into the text box's own coordinates before sampling, subtracting the
     * box position plus 1 truncated to int: with the box at x 10.5, a request at x 20 reads column
     * 9. Returns 0 without a text box.
     */
    @Override
    public int getPixel(int x, int y) {
        if(DBG) Log.d(TAG, "getPixel() x : " + x + ", y : " + y);
        int pixel = 0;
        if(mTextBox != null) {
            x = x - (int)(mTextBox.getX() + 1);
            y = y - (int)(mTextBox.getY() + 1);
            pixel = mTextBox.getPixel(x, y);
        }
        return pixel;
    }

    /**
     * In edit mode the text box's menu is shown or hidden and its location refreshed; otherwise
     * the control's own menu is used.
     */
    @Override
    public void setContextMenuVisible(boolean show) {
        if(DBG) Log.d(TAG, "setContextMenuVisible() visible : " + (show ? "true" : "false"));
        if(mTextBox != null && isEditable()) {
            mTextBox.setContextMenuVisible(show);
            mTextBox.updateContextMenuLocation(false);
        } else {
            super.setContextMenuVisible(show);
        }
    }

    /**
     * Queries the same menu that setContextMenuVisible acts on in the current state.
     */
    @Override
    public boolean isContextMenuVisible() {
        if(DBG) Log.d(TAG,"isContextMenuVisible()");
        if(mTextBox != null && isEditable()) {
            return mTextBox.isContextMenuVisible();
        } else {
            return super.isContextMenuVisible();
        }
    }

    /**
     * Keeps the text box's touch handling in step with the control.
     */
    @Override
    public void setTouchEnabled(boolean touchEnable) {
        if (DBG) Log.d(TAG, "setTouchEnabled() enable : " + (touchEnable ? "true" : "false"));
        super.setTouchEnabled(touchEnable);
        if (mTextBox != null) {
            mTextBox.enableTouch(touchEnable);
        }
    }

    /**
     * Recycles the shadow bitmap, then shuts down the text box. With a valid page document the
     * text is parsed for hyper text, and then, if editing, the keyboard is hidden and the listener
     * told to redraw; otherwise the change is reported through onObjectChanged. A closed-document
     * exception raised there is printed and the text box is still closed. With an invalid page the
     * text box is closed without touching its object.
     */
    @Override
    public void close() {
        if(DBG) Log.d(TAG, "close()");
        if(mControlShapePointShadowBitmap != null) {
            mControlShapePointShadowBitmap.recycle();
            mControlShapePointShadowBitmap = null;
        }
        if(getPageDoc().isValid() == false) {
            if(mTextBox != null) {
                mTextBox.close();
                mTextBox = null;
            }
            super.close();
            return;
        }
        try {
            if(mTextBox != null) {
                SpenObjectShape textBox = mTextBox.getObjectText();
                try {
                    if(textBox != null) {
                        textBox.parseHyperText();
                        if (mEditable) {
                            mEditable = false;
                            mTextBox.hideSoftInput();
                            if (getListener() != null) {
                                getListener().onVisibleUpdated(getObjectList(), true, true);
                            }
                        } else {
                            mEditable = false;
                            onObjectChanged();
                        }
                    }
                } catch (SpenAlreadyClosedException e) {
                    e.printStackTrace();
                }
                mTextBox.close();
                mTextBox = null;
            }
        } catch (SpenAlreadyClosedException e) {
            e.printStackTrace();
        }
        super.close();
    }

    /**
     * Consumes every event while there is no text box or the control is closed, and cancels the
     * touch when touch is disabled. Each event goes first to the touch manager, whose answer is
     * the result, then to the gesture detector for taps, double taps and long presses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if(mTextBox == null || isClosed()) {
            return true;
        }
        if(isTouchEnabled() == false) {
            cancelTouchEvent();
            return false;
        }

        // Arms the gesture listener; onSingleTapUp ignores taps until at least one down has passed
        // through here.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mGestureListener.start();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views from intercepting the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                mIsTouchDownEventHistory = true;
                mTouchDownPoint.x = event.getX();
                mTouchDownPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no prior down is rewritten into a down, so the touch manager and
                // gesture detector see a start, and the touch is flagged as a first selection for
                // handleTouchDownEvent.
                if(mIsTouchDownEventHistory == false) {
                    event.setAction(MotionEvent.ACTION_DOWN);
                    mIsTouchDownEventHistory = true;
                    mIsTouchDownOnFirstSelection = true;
                    mTouchDownPoint.x = event.getX();
                    mTouchDownPoint.y = event.getY();
                    break;
                } else {
                    if(mIsTouchDownEventHistory == true) {
                        PointF pt = new PointF(event.getX(), event.getY());
                        // Straight-line distance from the down point, truncated to an int: a move
                        // of 50 by 60 pixels gives 78, which is over 70, so the menu hides.
                        int nTemp = (int) Math.sqrt(Math.pow(Math.abs(mTouchDownPoint.x - pt.x), 2.0) + Math.pow(Math.abs(mTouchDownPoint.y - pt.y), 2.0));
                        if(nTemp > 70) {
                            hideControlContextMenu();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsTouchDownEventHistory = false;
                performClick();
                // After a long press has started a selection in the text box, the up tells the
                // text box the selection changed.
                if(isLongPressStatus() == true)
                    mTextBox.selectionChange();
                break;
            default:
                break;
        }
        ret = getTouchManager().onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return ret;
    }

    /**
     * When set, scroll requests from the text box go to this listener instead of the control's own
     * onRequestScroll.
     */
    public void setOnPositionChangeListener(OnPositionChangedListener listener) {
        mPositionChangedListener = listener;
    }

    /**
     * Draws nothing while there is no text box. A size change seen since the last draw fits the
     * text box once, with the cursor check, before the base draw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if(checkTextBoxValidation() == false) {
            return;
        }
        if(mSizeChanged == true && mTextBox != null && mEditable == true) {
            mSizeChanged = false;
            mTextBox.fit(true, false);
        }
        super.onDraw(canvas);
    }

    /**
     * Handles taps and long presses from the GestureDetector. Each handler rotates the touch about
     * the shape rect's center by the negative of the shape's rotation, so the containment test and
     * the offsets from the rect's top-left work as if the shape were upright.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        boolean mIsStart = false;
        void start() {
            mIsStart = true;
        }
        @Override
        public boolean onDown(MotionEvent arg0) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                float arg3) {
            return false;
        }

        /**
         * In edit mode, a long press inside the shape starts a text selection at the point and
         * sets the long-press state that onTouchEvent reads and handleTouchUpEvent clears.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            SpenObjectShape objShape = (SpenObjectShape) getObjectBase();
            ControlTouchManager controlTouchManager = SpenControlShape.this.getTouchManager();

            if(controlTouchManager == null) {
                return;
            }

            RectF rectObject = controlTouchManager.getRelativeRect(objShape.getRect());

            if(rectObject == null) {
                return;
            }


            PointF pt = controlTouchManager.getRotatedPoint((int)e.getX(), (int) e.getY(), rectObject.centerX(), rectObject.centerY(), getObject().getRotation() * -1.0f);

            if(rectObject.contains(pt.x, pt.y) && mEditable == true) {
                mTextBox.setViewModeEnabled(false);
                mTextBox.longPress(pt.x - rectObject.left, pt.y - rectObject.top);
                setLongPressStatus(true);
            }
        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                float arg3) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        /**
         * A tap inside the shape moves the cursor and shows the keyboard when editing; when not
         * editing and the text is not read-only, it prepares the text box and enters edit mode.
         * After that the control context menu is shown unless the style is 2.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(mIsStart == false || mTextBox == null) {
                return true;
            }
            SpenObjectShape objShape = (SpenObjectShape) getObjectBase();
            ControlTouchManager controlTouchManager = SpenControlShape.this.getTouchManager();

            if(controlTouchManager == null) {
                return true;
            }

            RectF rectObject = controlTouchManager.getRelativeRect(objShape.getRect());

            if(rectObject == null) {
                return true;
            }

            PointF pt = controlTouchManager.getRotatedPoint((int)e.getX(), (int) e.getY(), rectObject.centerX(), rectObject.centerY(), getObject().getRotation() * -1.0f);

            if(rectObject.contains(pt.x, pt.y)) {
                if(mEditable == true) {
                    mTextBox.setCursorPos(pt.x - rectObject.left, pt.y - rectObject.top);
                    mTextBox.needSoftInputShow();
                    mTextBox.showSoftInput();
                } else if(objShape.isTextReadOnlyEnabled() == false) {
                    // editable
                    mTextBox.bringToFront();

                    // measure and lay out the text again
                    mTextBox.enableTextInput(true);
                    mTextBox.measureText(0);
                    mTextBox.measureText();
                    mTextBox.fit(true, true);

                    // setEditable runs after the text box is raised and fitted; it also registers
                    // the touch zones again, now without control-point zones.
                    setEditable(true);
                    hideControlContextMenu();
                }
            }

            if(getStyle() != 2){
                showControlContextMenu();
            }
            return true;
        }
    }

    /**
     * In edit mode, a double tap inside the shape selects text at the unrotated point and shows
     * the keyboard. The event is consumed but ignored when double-tap selection is disabled or
     * there is no touch manager or rect.
     */
    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if(mDisableDoubleTapTextSelection == true) {
                return true;
            }

            SpenObjectShape objShape = (SpenObjectShape) SpenControlShape.this.getObjectBase();
            ControlTouchManager controlTouchManager = SpenControlShape.this.getTouchManager();

            if(controlTouchManager == null) {
                return true;
            }

            RectF rectObject = controlTouchManager.getRelativeRect(objShape.getRect());

            if(rectObject == null) {
                return true;
            }

            PointF pt = controlTouchManager.getRotatedPoint((int)event.getX(), (int) event.getY(), rectObject.centerX(), rectObject.centerY(), getObject().getRotation() * -1.0f);
            if(rectObject.contains(pt.x, pt.y) && mEditable == true) {
                mTextBox.setSelection(pt.x - rectObject.left, pt.y - rectObject.top);
                mTextBox.needSoftInputShow();
                mTextBox.showSoftInput();
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }
    }


    /**
     * Callbacks from the text box: cursor, selection, focus and more-button events go on to
     * mActionListener, visibility and coordinate requests to the control listener, and layout
     * changes come back into this control's geometry.
     */
    private final SpenTextBox.TextBoxActionListener mTextBoxActionListener = new SpenTextBox.TextBoxActionListener() {

        @Override
        public void onUndo() {
            if(DBG) Log.d(TAG, "onUndo()");
            // mEditable is cleared around onObjectChanged and restored afterwards, the same state
            // that setEditable(false) and close use when they report a change.
            mEditable = false;
            SpenControlShape.this.onObjectChanged();
            mEditable = true;
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if(DBG) Log.d(TAG, "onUpdateCursorRect() " + rect);
            if (mActionListener != null) {
                mActionListener.onUpdateCursorRect(rect);
            }
        }

        @Override
        public void onVisibleUpdated(SpenObjectShape textBox, boolean bUpdateLayout, boolean bInvalidate) {
            if(DBG) Log.d(TAG, "onVisibleUpdated() visible = "+ (bUpdateLayout ? "true" : "false"));
            if(getListener() != null) {
                getListener().onVisibleUpdated(getObjectList(), bUpdateLayout, bInvalidate);
            }
        }

        // Mirrors the text box's settings into mTextSettingInfo on every non-null call, so the
        // next setTextSettingInfo compares against what the text box holds; mActionListener is
        // told only when endEditText is true.
        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo textInfo, boolean endEditText) {
            if(DBG && textInfo != null) {
                Log.d(TAG, "onSettingTextInfoChanged() size = " +  textInfo.size +
                        ", color = " + textInfo.color +
                        ", style = " + textInfo.style +
                        ", font = " + textInfo.font +
                        ", align = " + textInfo.align +
                        ", lineSpacing = " + textInfo.lineSpacing +
                        ", lineSpacingType = " + textInfo.lineSpacingType +
                        ", bulletType = " + textInfo.bulletType +
                        ", isRTL = " + (textInfo.isRTLmode ? "true" : "false"));
            }
            if(textInfo != null) {
                mTextSettingInfo.style = textInfo.style;
                mTextSettingInfo.color = textInfo.color;
                mTextSettingInfo.size = textInfo.size;
                mTextSettingInfo.font = textInfo.font;
                mTextSettingInfo.align = textInfo.align;
                mTextSettingInfo.lineIndent = textInfo.lineIndent;
                mTextSettingInfo.lineSpacing = textInfo.lineSpacing;
                mTextSettingInfo.lineSpacingType = textInfo.lineSpacingType;
                mTextSettingInfo.direction = textInfo.direction;
                mTextSettingInfo.bulletType = textInfo.bulletType;
                mTextSettingInfo.isRTLmode = textInfo.isRTLmode;
                if(mActionListener != null && endEditText == true) {
                    mActionListener.onSettingTextInfoChanged(textInfo);
                }
            }
        }

        // Without an action listener the selection change is accepted by returning true.
        @Override
        public boolean onSelectionChanged(int start, int count) {
            if(DBG) Log.d(TAG, "onSelectionChanged() start = "+ start + ", end = " + count);
            if(mActionListener != null) {
                return mActionListener.onSelectionChanged(start, count);
            }
            return true;
        }
        @Override
        public void onExceedLimit() {
        }

        // The text box changed the shape: coordinates are reset, the object rect adjusted and the
        // control fitted to it, then touch zones are recomputed and the view redrawn. Skipped when
        // there is no object or rect.
        @Override
        public void onObjectChanged(SpenObjectShape objText) {
            if (DBG) Log.d(TAG, "onObjectChanged()");
            if (getObject() == null || getObject().getRect() == null) {
                return;
            }
            resetCoordinateInfo();
            adjustObjectRect(getObject());
            fit(getObject(), getRect());
            getTouchManager().updateTouchZoneList();
            invalidate();
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape objText) {
            if (DBG) Log.d(TAG, "onMoreButtonDown()");
            if (mActionListener != null) {
                mActionListener.onMoreButtonDown(objText);
            }
        }

        @Override
        public void onRequestCoordinateInfo(CoordinateInfo Info) {
            if(getListener()!= null) {
                getListener().onRequestCoordinateInfo(Info);
            }
        }
        @Override
        public void onRequestScroll(float x, float y) {
            if (mPositionChangedListener != null) {
                mPositionChangedListener.onPositionChanged(x, y);
            } else {
                SpenControlShape.this.onRequestScroll(x, y);
            }
        }

        @Override
        public void onFocusChanged(boolean focus) {
            if (DBG) Log.d(TAG, "onFocusChanged() foucs = " + (focus ? "true" : "false"));
            if(mActionListener != null) {
                mActionListener.onFocusChanged(focus);
            }
        }
    };

    /**
     * Forwarded only in edit mode; otherwise the call has no effect.
     */
    protected void setCheckCursorOnScroll(boolean check) {
        if(mTextBox != null && mEditable == true) {
            mTextBox.setCheckCursorOnScroll(check);
        }
    }

    /**
     * Creates the text box when the control is attached, sized to the parent, and pushes into it
     * every setting stored while it did not exist: object text, cursor, margins, soft-input flag,
     * input state, hover and text limit. No text box is made when the fitted rect is empty. An
     * invalid page or a missing parent returns before the base attach runs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.fit();
        RectF rect = getRect();
        SpenObjectShape textBox = (SpenObjectShape) getObjectBase();
        if (verifyRect(rect) == false) {
        } else {
            if (getPageDoc().isValid() == false) {
                return;
            }
            ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) {
                return;
            }
            mTextBox = new SpenTextBox(getContext(), parent, parent.getWidth(), parent.getHeight());
            mTextBox.setObjectText(textBox);
            mTextBox.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
            mTextBox.setTextBoxListener(mTextBoxActionListener);
            // Starts the cursor where the shape object last recorded it.
            mTextBox.setSelection(textBox.getCursorPosition(), true);
            mTextBox.setMargin(LEFT_MARGIN, TOP_MARGIN,RIGHT_MARGIN, BOTTOM_MARGIN);
            mTextBox.setShowSoftInputEnable(mIsShowSoftInputEnable);
            mIsShowSoftInputEnable = true;
            mTextBox.enableTextInput(mEditable);
            mTextBox.setHoverEnabled(isHoverEnabled());
            if (mTextLimitCount != -1) {
                mTextBox.setTextLimit(mTextLimitCount);
            }
            String desctription = mTextBox.getText(false);
            if (desctription == null)
                desctription = "";
            // The accessibility description is "TextBox" followed by a space and the text, or by
            // nothing when the text is null.
            setContentDescription("TextBox" + " " + desctription);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            // In edit mode the text is laid out at once; otherwise the control is raised above the
            // new text box.
            if (mEditable) {
                // measure and lay out the text again
                mTextBox.measureText(0);
                mTextBox.measureText();
                mTextBox.fit(true, false);
            } else {
                bringToFront();
            }
        }
        super.onAttachedToWindow();
    }

    /**
     * Takes effect the next time the flag is handed to the text box, in setEditable or
     * onAttachedToWindow, after which it goes back to true.
     */
    protected void setShowSoftInputEnable(boolean enable) {
        mIsShowSoftInputEnable = enable;
    }

    /**
     * In edit mode the key depends only on which side is longer, so equal width and height give
     * "HeightWidth"; outside edit mode the base key is used.
     */
    @Override
    protected String getPanKey(int width, int height) {
        if(mTextBox != null && mEditable == true) {
            if(width > height) {
                return new String("WidthHeight");
            } else {
                return new String("HeightWidth");
            }
        } else {
            return super.getPanKey(width, height);
        }
    }

    protected void setActionListener(SpenTextBoxInterface.ActionListener l) {
        mActionListener = l;
    }

    /**
     * Lets the base class handle the down, then closes the control when the touch hits no zone, or
     * hits a type -1 zone on a normal down. On a control-point zone it records the start point in
     * the shape's unrotated frame for the move handler. In edit mode without focus the text box
     * switches to view mode and the control is raised.
     */
    @Override
    protected void handleTouchDownEvent(ControlTouchManager.TouchZone touchZone, PointF absPoint, boolean isFirstTouchDown) {
        if(mIsTouchDownOnFirstSelection) {
            super.handleTouchDownEvent(touchZone, absPoint, true);
        } else {
            super.handleTouchDownEvent(touchZone, absPoint, false);
        }
        if(touchZone == null) {
            close();
            return;
        } else if(touchZone.getType() == -1 && mIsTouchDownOnFirstSelection == false) {
            close();
            return;
        }

        // The first-selection flag covers only this one down.
        mIsTouchDownOnFirstSelection = false;

        // shape control point
        if (touchZone.getType() == 11) {
            PointF shapeControlPivot = getControlPivot(touchZone.getType());
            mPrevRotatedPoint = getTouchManager().getRotatedPoint((int)absPoint.x, (int)absPoint.y, shapeControlPivot.x, shapeControlPivot.y, -getBorderAngle());
        }

        if(mEditable == true && isFocused() == false) {
            mTextBox.setViewModeEnabled(true);
            bringToFront();
        }
    }

    /**
     * Drags one control point of the preview copy: the touch is mapped into the unrotated frame
     * about the zone's pivot, ignored while it is under 20 pixels from the last accepted point on
     * both axes, then written into mObjectShapeForMove. Example: from a start at (100,100), a move
     * to (110,115) is ignored, while (125,100) starts the drag.
     */
    @Override
    protected void handleTouchMoveEvent(ControlTouchManager.TouchZone touchZone, PointF absPoint) {
        super.handleTouchMoveEvent(touchZone, absPoint);
        if (touchZone == null) {
            return;
        }
        if (touchZone.getType() == -1) {
            return;
        }

        if (touchZone.getType() == 11) {
            PointF shapeControlPivot = getControlPivot(touchZone.getType());
            PointF point = getTouchManager().getRotatedPoint((int) absPoint.x, (int) absPoint.y, shapeControlPivot.x, shapeControlPivot.y, -getBorderAngle());

            int i = touchZone.getControlPointIndex();

            float dx = point.x - mPrevRotatedPoint.x;
            float dy = point.y - mPrevRotatedPoint.y;

            if(mTrivialMovingEn == false && Math.abs(dx) < 20 && Math.abs(dy) < 20) {
                return;
            }

            mTrivialMovingEn = true;

            PointF popPoint = mObjectShapeForMove.getControlPoint(i);
            Log.d(TAG,"orgControlPoint = "+ popPoint);
            mObjectShapeForMove.moveControlPoint(i, point);

            mPrevRotatedPoint = point;

            // A size change during the drag clears the started flag and restores the 20-pixel
            // threshold, so the preview path is no longer drawn and touch-up commits nothing
            // unless the drag passes the threshold again.
            if (mSizeChanged)
            {
                mSizeChanged = false;
                mTrivialMovingEn =false;
            }

            invalidate();
        }
    }

    /**
     * Ends a gesture: clears the long-press state, commits a control-point drag that passed the
     * threshold by moving the document object's point to the release position, and lays out the
     * text again in edit mode. Returns early after the base handling when the zone is missing, of
     * type -1, or there is no object.
     */
    @Override
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF absPoint) {
        mTransactionTouchUpEvent = true;
        setLongPressStatus(false);
        super.handleTouchUpEvent(touchZone, absPoint);
        if(touchZone == null || touchZone.getType() == -1) {
            return;
        }
        if(getObjectBase() == null) {
            return;
        }
        if (touchZone.getType() == 11 && mTrivialMovingEn == true) {
            mTrivialMovingEn = false;

            int i = touchZone.getControlPointIndex();
            // The release point is converted to absolute coordinates for the document object,
            // unlike the view-relative points of the preview copy.
            PointF pt = getTouchManager().getAbsoluteCoordinate(absPoint);
            getObject().moveControlPoint(i, pt);
            onObjectChanged();
        }

        if(mEditable == true && mTextBox != null) {
            mTextBox.setViewModeEnabled(false);

            // measure and lay out the text again
            mTextBox.measureText(0);
            mTextBox.measureText();
            mTextBox.fit(true, false);
        }
        mTransactionTouchUpEvent = false;
    }


    /**
     * After the base zones, adds outside edit mode one type 11 zone per shape control point,
     * carrying the point's index; a type 9 zone is added in both modes, and the zone list is then
     * refreshed.
     */
    @Override
    protected void registerTouchZone() {
        super.registerTouchZone();
        if (mEditable == false) {
            SpenObjectShape objShape = getObject();

            /* add control point */
            mShapeControlPointCount = objShape.getControlPointCount();
            Log.d(TAG, "controlPointCount = " + mShapeControlPointCount);
            mControlPointZoneSize = (SpenControlUtil.getDimensionPixelSize(mContext, "control_handler_resize_icon_size")) / 2f;
            if(mShapeControlPointCount > 0) {
                int[] touchZoneIdList = new int[mShapeControlPointCount];
                for (int i=0; i<touchZoneIdList.length; i++) {
                    ControlTouchManager.TouchZone touchZoneControlPoint = new ControlTouchManager.TouchZone(11, mControlPointZoneSize,
                            objShape.getControlPoint(i, 0.0f), i);

                    touchZoneIdList[i] = getTouchManager().add(touchZoneControlPoint);
                }
            }
        }
        ControlTouchManager.TouchZone touchZoneControlPoint = new ControlTouchManager.TouchZone(9,
                mControlPointZoneSize);
        getTouchManager().add(touchZoneControlPoint);
        getTouchManager().updateTouchZoneList();
    }

    /**
     * Handles are drawn over the base border.
     */
    @Override
    protected void onDrawBorder(Canvas canvas, RectF rect, SpenObjectBase objectBase) {
        super.onDrawBorder(canvas, rect, objectBase);
        drawControlPoint(canvas);
    }

    /**
     * Marks the size change for onDraw and the drag handler, suppresses the next object-changed
     * report, moves an open text-box menu, and rebuilds the preview copy for the new coordinates.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBlockObjectChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
        mSizeChanged = true;
        if (mTextBox != null && mTextBox.isContextMenuShowing()) {
            mTextBox.updateContextMenuLocation(true);
        }

        if(mObjectShapeForMove != null) {
            mObjectShapeForMove.copy(getObject());
            mObjectShapeForMove.setRotation(0.0f);
            RectF rectFif = new RectF();
            relativeCoordinate(rectFif, getObject().getRect(), getCoodinateInfo());
            mObjectShapeForMove.setRect(rectFif, false);
        }
    }

    /**
     * Gives the base class the shape's own control points for the requested rotation.
     */
    @Override
    protected PointF getControlPoint(int index, float rotation) {
        return getObject().getControlPoint(index, rotation);
    }

    /**
     * Sends the error helper code 8 when not editing; cursor and selection methods call it before
     * using the text box.
     */
    private void checkInvalidStateEditable() {
        if(mEditable == false) {
            SpenError.ThrowUncheckedException(8);
        }
    }

    /**
     * Only checks that the text box exists; it says nothing about edit mode.
     */
    private boolean checkTextBoxValidation() {
        if(mTextBox == null) {
            return false;
        }
        return true;
    }

    /**
     * Accepted ranges: align -1 to 3, direction 0 or 1, style 0 to 7 (any mix of the three style
     * bits), non-negative size and line spacing, and a non-null font.
     */
    private void checkSettingTextInfo(SpenSettingTextInfo textInfo) {
        if(textInfo.align < -1 || textInfo.align > 3) {
            SpenError.ThrowUncheckedException(7);
        }

        if(textInfo.direction < 0 || textInfo.direction > 1) {
            SpenError.ThrowUncheckedException(7);
        }

        if(textInfo.font == null || textInfo.lineSpacing < 0 || textInfo.size < 0) {
            SpenError.ThrowUncheckedException(7);
        }

        if(textInfo.style < 0 || textInfo.style > 7) {
            SpenError.ThrowUncheckedException(7);
        }
    }

    /**
     * A rect counts as usable only with positive width and height; onAttachedToWindow creates no
     * text box otherwise.
     */
    private boolean verifyRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        if (rect.width() <= 0 || rect.height() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Reports a change unless blocked and clears the block, so one block suppresses one report:
     * after onSizeChanged the first call returns false and the second true.
     */
    @Override
    protected boolean isObjectChanged() {
        boolean objectChanged = mBlockObjectChanged;
        mBlockObjectChanged = false;
        return !objectChanged;
    }

    /**
     * Registers touch zones again when the shape's control-point count differs from the last
     * registration, rebuilds the preview copy, then runs the base fit.
     */
    @Override
    public void fit() {
        final SpenObjectShape spenObjectContainer = getObject();
        int nNewPTCount = spenObjectContainer.getControlPointCount();
        if (mShapeControlPointCount != nNewPTCount) {
            registerTouchZone();
        }
        if (mObjectShapeForMove != null) {
            mObjectShapeForMove.copy(getObject());
            mObjectShapeForMove.setRotation(0.0f);
            RectF rectFif = new RectF();
            relativeCoordinate(rectFif, getObject().getRect(), getCoodinateInfo());
            mObjectShapeForMove.setRect(rectFif, false);
        }
        super.fit();
    }

    /**
     * Draws the outline of the preview copy, showing the shape's new form during a drag before it
     * is committed.
     */
    private void drawPath(Canvas canvas){
        SpenPath spenPath = new SpenPath();

        mObjectShapeForMove.getPath(spenPath);
        Path androidPath = spenPath.copyToAndroidPath();
        canvas.drawPath(androidPath,getControlPaint().getPaint(0));
    }

    /**
     * Outside edit mode, draws the shadowed handle bitmap centered on each control point, then the
     * preview outline while a drag is active and no size change is pending.
     */
    private void drawControlPoint(Canvas canvas) {
        if(mControlPointDrawable == null) {
            return;
        }
        if(mEditable) {
            return;
        }
        int size = SpenControlUtil.getDimensionPixelSize(mContext, "control_handler_edit_icon_size");
        Rect srcBound = null;
        int nControlPointCount = getObject().getControlPointCount();
        for (int i = 0; i < nControlPointCount; i++) {
            final RectF rectControl;
            rectControl = getTouchManager().getControlRect(size, getObject().getControlPoint(i, 0.0f));

            int w = mControlPointDrawable.getIntrinsicWidth();
            int h = mControlPointDrawable.getIntrinsicHeight();
            // Example: a 31-pixel icon gives a half size of 16 (15.5 rounded up), so the bounds
            // span 32 pixels centered on the point.
            int halfX = Math.round(w / 2.0f);
            int halfY = Math.round(h / 2.0f);
            int CenterX = Math.round(rectControl.centerX());
            int CenterY = Math.round(rectControl.centerY());
            srcBound = new Rect();
            srcBound.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mControlPointDrawable.setBounds(new Rect(srcBound.left, srcBound.top, srcBound.right, srcBound.bottom));
            canvas.drawBitmap(mControlShapePointShadowBitmap, srcBound.left, srcBound.top, null);
        }
        if(mTrivialMovingEn && !mSizeChanged) {
            drawPath(canvas);
        }
    }

    /**
     * Keeps the text box's hover setting in step; onAttachedToWindow copies the current value when
     * it creates the box.
     */
    @Override
    protected void setHoverEnabled(boolean enabled) {
        super.setHoverEnabled(enabled);
        if(mTextBox != null) {
            mTextBox.setHoverEnabled(enabled);
        }
    }

    /**
     * Hides the keyboard when the control becomes invisible and shows it when visible; GONE
     * changes neither, and both calls do nothing without a text box.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.INVISIBLE) {
            hideSoftInput();
        } else if(visibility == View.VISIBLE){
			showSoftInput();
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Receives scroll requests from the text box in place of the control's own scrolling, once set
     * through setOnPositionChangeListener.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(float x, float y);
    }
}
