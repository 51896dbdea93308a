/*
 * Shows a magnifying writing pad: a full-screen BoxView dims everything except a stroke box over
 * the canvas, and a pad near the screen bottom hosts a SpenNotePadDrawing. Strokes written there
 * at enlarged scale are mapped back into the box by absoluteCoordinate and sent to the host's
 * ActionListener. onTouchSelection sorts each touch into box move, box resize, pad move, strip
 * adjust or draw, and onTouchEvent routes draw input to pen, eraser or remover by the tool-action
 * map. Bar buttons and MoveHandler's delayed message both call setButtonState, which moves the
 * box, then runs checkBox, updateBox, updatePad and slide animations. start attaches the views,
 * stop detaches them, close releases them.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

class SpenNotePad extends View {
    public static final String TAG = "ZoomPad";

    /**
     * Cached once; it gates the PathInterpolator calls (21 and above) and the choice between
     * layout-direction and locale checks for right-to-left mode.
     */
    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    // Color values
    private static final int PAD_BG_COLOR = 0x33000000;
    /**
     * Outline colour of the stroke box, drawn by mBoxPaint with STROKE_BOX_WIDTH as its stroke
     * width.
     */
    private static final int STROKE_BOX_LINE_COLOR = 0xff0b8bd6;

    // Resources values
    private int STROKE_BOX_WIDTH;
    /**
     * Pixel inset of the drawing area from the pad's left, right and bottom edges, used in
     * makeLayout and getDrawingPadRectF.
     */
    private int STROKE_PAD_BORDER_WIDTH;
    /**
     * Read as a plain integer and multiplied by mOnePT wherever the resize handle is sized or
     * hit-tested, so it is effectively in dp.
     */
    private int STROKE_BOX_RESIZE;
    /**
     * Pixel gap that pulls the resize handle inward from the box corner, applied the same way in
     * BoxView.onDraw and in the hit test of onTouchSelection.
     */
    private int STROKE_BOX_RESIZE_GAP;
    /**
     * Minimum box height; initialize sets it to the pad drawing height divided by 3.5, and
     * checkBox and the right-to-left resize path clamp mBoxHeight up to it.
     */
    private int STROKE_BOX_HEIGHT_LIMIT = 30;
    /**
     * Largest allowed box height, recomputed by getStrokeBoxHeightMax whenever the pad or screen
     * geometry changes; checkBox clamps to it and updateLayout keeps this much room above the pad.
     */
    private float STROKE_BOX_HEIGHT_MAX = 0;
    /**
     * Unrounded twin of STROKE_BOX_HEIGHT_LIMIT; setBoxHeight multiplies it by 3.5 to get its
     * upper bound, which equals the pad drawing height.
     */
    private float STROKE_BOX_HEIGHT_LIMIT_FLOAT = 30;
    /**
     * Handle width and height are dp values from integer resources; they are multiplied by mOnePT
     * when laid out or hit-tested.
     */
    private int PAD_HANDLE_WIDTH;
    private int PAD_HANDLE_HEIGHT;
    /**
     * Already in pixels, subtracted from the handle's top margin so the handle sits above the pad
     * bottom.
     */
    private int PAD_HANDLE_MARGIN_BOTTOM;
    /**
     * Filled from the same resource as BUTTON_HEIGHT and used only as the width of the drag image
     * in the button bar.
     */
    private int PAD_HANDLER_WIDTH;
    /**
     * Button size in dp; BUTTON_HEIGHT * mOnePT is the button bar's pixel height, subtracted from
     * mPadRect everywhere to get the drawing area below it.
     */
    private int BUTTON_WIDTH;
    private int BUTTON_HEIGHT;

    // Constant values
    private static final int STATE_NONE = 0;
    private static final int STATE_BOX_MOVE = 1;
    private static final int STATE_BOX_RESIZE = 2;
    private static final int STATE_PAD_MOVE = 3;
    private static final int STATE_PAD_MOVING_RECT = 5;
    private static final int STATE_BTN_LEFT = 6;
    private static final int STATE_BTN_RIGHT = 7;
    private static final int STATE_BTN_ENTER = 8;
    private static final int STATE_DRAW = 9;
    private static final int STATE_BTN_UP = 10;
    private static final int STATE_BTN_DOWN = 11;
    /**
     * Current interaction mode; onTouchSelection sets it on ACTION_DOWN and clears it on up,
     * setButtonState stores the button state, and only STATE_DRAW lets onTouchEvent pass input to
     * the drawing.
     */
    private int mState = STATE_NONE;
    /**
     * Tolerance used by the left button to treat mDeltaX as zero.
     */
    private static final float SIGMA = (float) 0.0001; // Threshold for float number calculation
    private static final float SIGMAX = (float) 1.0; // Threshold for float number calculation

    // Cached values
    private Context mContext;
    /**
     * Resources of the package named by Spen.getSpenPackageName(); setDrawableBitmap falls back to
     * them, and they stay null when that package lookup fails.
     */
    private Resources mSdkResources = null; // SDK jar's resources
    protected LayoutInflater mInflater = null;
    /**
     * Child view holding the enlarged pad strokes; created in the constructor, added to the layout
     * by makeLayout and released in close.
     */
    private SpenNotePadDrawing mDrawing;
    /**
     * Display density, used as the dp-to-pixel factor for every resource value read as an integer.
     */
    private final float mOnePT;
    /**
     * Posts the delayed auto-move that advances the box after a stroke ends in the auto-moving
     * strip.
     */
    private MoveHandler mMoveHandler = null;
    /**
     * Right-to-left mode, recomputed in the constructor; it mirrors margins, the resize handle
     * corner, the auto-move strip side and the direction of box movement.
     */
    public boolean isArabic = true;

    // Graphic paints and bitmap
    private Paint mDimPaint;
    /**
     * Outline paint for the stroke box; BoxView insets the rectangle by half of its stroke width.
     */
    private Paint mBoxPaint;
    /**
     * Used to draw the resize handle bitmaps so scaling into dstRect is smoothed.
     */
    private Paint mAntiAliasPaint;
    private Paint mTransparentPaint;
    /**
     * View size from setScreenSize or onLayout; while either is zero, checkBox, updateBox and
     * updatePad only floor the box position and return.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Canvas bitmap size in unscaled units, given to start; multiplied by mRatio in getCanvasRectF
     * and getDistanceMoved.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * True between start and stop; start and stop do nothing when called in the wrong state, and
     * onTouchEvent consumes input without acting while it is false.
     */
    private boolean mEnable;
    /**
     * Five slots, of which start fills index 2 with the normal resize handle and index 4 with the
     * right-to-left one; close recycles any non-null entry.
     */
    private Bitmap[] mBitmap;
    /**
     * Optional background handed to the drawing with the box rect by updateBox; stop recycles it.
     */
    private Bitmap mReferenceBackground;
    /**
     * Maps MotionEvent tool types to action codes: onTouchEvent treats 2 as pen input, 3 as
     * eraser, 4 as remover and 5 as forward-only, and any other code is not drawn;
     * setToolTypeAction overrides entries.
     */
    private SparseIntArray mToolAndActionMap = new SparseIntArray(10);

    // Widget data
    private ViewGroup mParent;
    /**
     * Full-screen overlay recreated by initialize; it draws the dimming, outline and resize
     * handle.
     */
    private BoxView mBoxView;
    /**
     * Set while pen input is being drawn and cleared by any box, pad or button action; isStroking
     * reports it only in STATE_DRAW.
     */
    private boolean mIsStrokeDrawing = false;
    private boolean mIsMultiTouch = false;
    /**
     * When false, setBoxHeight is ignored, the resize handle is not drawn and dragging the handle
     * does not change the height.
     */
    private boolean mBoxHeightChange = true;
    /**
     * True from setPadDrawingAnimation until the pad animation ends; meanwhile touches are
     * consumed unprocessed and setButtonState returns at once.
     */
    private boolean isPadAutoMoving = false;

    // Button visibility
    private boolean mLeftButton = true;
    /**
     * These five flags are read by makeLayout: a disabled button gets no click listener and is
     * drawn with reduced alpha.
     */
    private boolean mRightButton = true;
    private boolean mEnterButton = true;
    private boolean mUpButton = true;
    private boolean mDownButton = true;
    /**
     * Image marking the inner edge of the auto-moving strip; makeMovingHandlerLP positions it and
     * updateLayout repositions it whenever the pad moves.
     */
    private ImageButton btMoveHandler;

    // Stroke and Pad RectF
    private float mBoxStartX = 0;
    /**
     * mBoxStartX and mBoxStartY give the stroke box's top-left relative to mScreenStartX and
     * mScreenStartY; add those to get view coordinates, as getStrokeBoxRectF does.
     */
    private float mBoxStartY = 0;
    /**
     * Box height in view pixels; the box width is always mBoxHeight * mBoxRate so the box has the
     * same shape as the pad drawing area.
     */
    private float mBoxHeight = 0;
    /**
     * Width-to-height ratio of the pad drawing area, e.g. a 1000 x 280 px area gives about 3.57.
     */
    private float mBoxRate = 0;
    /**
     * Position captured by updateBox when called with save = true; the Enter button returns the
     * box's X to mBoxSaveStartX.
     */
    private float mBoxSaveStartX = 0;
    private float mBoxSaveStartY = 0;
    /**
     * Horizontal pan captured with the saved position; Enter restores it through onChangePan.
     */
    private float mDeltaSaveX;

    /**
     * Offset of the canvas area in the view as given by setScreenStart.
     */
    private int mScreenStartX = 0;
    /**
     * Raw Y offset clamped to zero or more; used wherever the box is placed in view coordinates.
     */
    private int mScreenStartY = 0;
    /**
     * Unclamped Y offset, which may be negative; getCanvasRectF and updateFrameAndPadBuffers use
     * it, and absoluteCoordinate adds its magnitude when negative.
     */
    private int mRealScreenStartY = 0;
    /**
     * mDeltaX and mDeltaY are the host's current pan, floored in setPanAndZoom; pan changes
     * requested here go to onChangePan, not to these fields.
     */
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    /**
     * Host zoom factor; screen distances are divided by it to turn them into pan units.
     */
    private float mRatio = 1;
    /**
     * Largest pan values the host allows, compared with mDeltaX and mDeltaY to decide whether to
     * pan further or move the canvas instead.
     */
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;
    /**
     * Duration in ms shared by the fade, slide and margin animations.
     */
    private int mTimeAnimation = 150;
    /**
     * Pad bounds in view coordinates, including the button bar at its top; getPadRectF hands out
     * this same object.
     */
    private RectF mPadRect;
    /**
     * Strip of the drawing area on the trailing side (left in right-to-left mode, right
     * otherwise), below the bar; a pen stroke ending inside it schedules an auto-move.
     */
    private RectF mAutoMovingRect;
    /**
     * Distance from the pad's left edge to the strip's inner edge; initialize sets it to one fifth
     * (right-to-left) or four fifths of the pad width, and dragging the handle changes it.
     */
    private float mAutoMoveArea;
    /**
     * Canvas bitmap bounds on screen, rebuilt by getCanvasRectF whenever pan, zoom, screen size or
     * screen start change.
     */
    private RectF mCanvasRect;

    /**
     * Pad container holding the button bar and the drawing; rebuilt by makeLayout.
     */
    private RelativeLayout mRelative;
    /**
     * Last touch point; onTouchSelection takes move deltas as previous minus current.
     */
    private PointF mPrePoint = null;
    /**
     * Host callbacks; many methods return early or skip work while it is null.
     */
    private ActionListener mActionListener;
    private SpenHapticSound mSpenHapticSound;
    /**
     * When true, hovering over the drawing area shows a custom pen icon, and pen or mouse down
     * hides the pointer.
     */
    private boolean mIsToolTip = false;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    /**
     * Copy of the last event forwarded to the drawing, in drawing-local coordinates; used to end
     * an eraser or remover gesture with a synthesized ACTION_UP and to ignore bar clicks during a
     * move.
     */
    private MotionEvent preEvent = null;
    /**
     * Action code from mToolAndActionMap for the previous draw-state event; a change finishes the
     * previous tool's gesture first.
     */
    private int preToolType;
    private SPenUtilImage mImageUtil;
    private SpenUtilLayout mLayoutUtil;
    private SPenUtilText mTextUtil;

    /**
     * Callbacks through which the pad drives the host canvas: stroke forwarding, bitmap cropping,
     * panning and canvas moves.
     */
    public interface ActionListener {
        /**
         * Receives each pen event already converted by absoluteCoordinate into view coordinates
         * inside the stroke box; the event is recycled right after the call.
         */
        public void onUpdate(MotionEvent event);

        /**
         * Receives eraser, remover and forward-only events in drawing-local coordinates with the
         * box origin and the scale mBoxHeight / drawing height, so the host can map them itself.
         */
        public void onViewTouchEvent(MotionEvent event, float offsetX, float offsetY,
                float scaleX, float scaleY);

        /**
         * Asked to fill the pad bitmap from the canvas region under the box; a false result makes
         * callers fall back to updateFrameBuffer.
         */
        public boolean onCropBitmap(Bitmap bitmap, RectF rect, boolean boxSwitch);

        /**
         * Requests an absolute pan position, in the same units as mDeltaX and mDeltaY.
         */
        public void onChangePan(float deltaX, float deltaY);

        /**
         * Requests a vertical move of the canvas by the given screen distance, used when panning
         * alone cannot bring the box out from behind the pad.
         */
        public boolean onMoveCanvas(float deltaY);

        public void onSizeChanged();

        /**
         * Returning true consumes the event before any pad processing.
         */
        public boolean onPreTouch(MotionEvent event);

        /**
         * Called with the same event after processing; its result does not change what
         * onTouchEvent returns.
         */
        public boolean onPostTouch(MotionEvent event);

        /**
         * Asked to drop any stroke in progress; sent on start, stop, layout change, multi-touch
         * and pen setting changes.
         */
        public void onCancelStroke();

        public void onStop();
    }

    /**
     * Reads sizes from resources, builds paints and the tool-action map, creates the drawing child
     * with its stroke listener and decides right-to-left mode; the pad geometry itself is computed
     * later by initialize.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public SpenNotePad(Context context, boolean enabledGLDrawFuture) {
        super(context);
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mOnePT = displayMetrics.density;

        mImageUtil = new SPenUtilImage(context, "", 1.0f);
        mLayoutUtil = new SpenUtilLayout(context);
        mTextUtil = new SPenUtilText(context);

        // The handle size and button and handle dimensions are read as integers and later
        // multiplied by mOnePT, while the gap, line width, border and margin come back as pixel
        // sizes.
        STROKE_BOX_RESIZE = mLayoutUtil.getInteger("zoompad_selected_handle_size");
        STROKE_BOX_RESIZE_GAP = mLayoutUtil.getDimensionPixelSize("zoompad_selected_handle_margin");
        STROKE_BOX_WIDTH = mLayoutUtil.getDimensionPixelSize("zoompad_stroke_box_line_width");
        STROKE_PAD_BORDER_WIDTH = mLayoutUtil.getDimensionPixelSize("zoompad_stroke_pad_border_width");
        BUTTON_WIDTH = mLayoutUtil.getInteger("zoompad_button_width");
        BUTTON_HEIGHT = mLayoutUtil.getInteger("zoompad_button_height");
        PAD_HANDLER_WIDTH = mLayoutUtil.getInteger("zoompad_button_height");
        PAD_HANDLE_WIDTH = mLayoutUtil.getInteger("zoompad_handle_width");
        PAD_HANDLE_HEIGHT = mLayoutUtil.getInteger("zoompad_handle_height");
        PAD_HANDLE_MARGIN_BOTTOM = mLayoutUtil.getDimensionPixelSize("zoompad_handle_margin_bottom");

        // Only indices 2 and 4 are filled, by start.
        mBitmap = new Bitmap[5];

        mDimPaint = new Paint();
        mDimPaint.setColor(PAD_BG_COLOR);

        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);

        mBoxPaint = new Paint();
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(STROKE_BOX_WIDTH);
        mBoxPaint.setColor(STROKE_BOX_LINE_COLOR);

        mTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentPaint.setStyle(Paint.Style.FILL);
        mTransparentPaint.setColor(Color.WHITE);
        mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPrePoint = new PointF(0, 0);
        mPadRect = new RectF();
        mAutoMovingRect = new RectF();
        // Holds a weak reference to this view so a pending delayed message does not keep it alive.
        mMoveHandler = new MoveHandler(this);

        // If the package lookup throws, both mSdkResources and mInflater stay null, and
        // setDrawableBitmap returns null.
        try {
            PackageManager manager = context.getPackageManager();
            mSdkResources = manager.getResourcesForApplication(Spen.getSpenPackageName());
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Default action for each tool type
        mToolAndActionMap.put(MotionEvent.TOOL_TYPE_FINGER, 1);
        mToolAndActionMap.put(MotionEvent.TOOL_TYPE_STYLUS, 2);
        mToolAndActionMap.put(MotionEvent.TOOL_TYPE_ERASER, 3);
        mToolAndActionMap.put(MotionEvent.TOOL_TYPE_MOUSE, 2);

        mDrawing = new SpenNotePadDrawing(mContext, mOnePT);
        // Every pad event reaches this listener; for ordinary pens it is remapped and forwarded,
        // while beautify, magic and marker pens instead trigger a full pad update and have their
        // flags cleared.
        mDrawing.setActionListener(new SpenNotePadDrawing.ActionListener() {
            @Override
            public void onUpdate(MotionEvent event) {
                if (!mDrawing.getBeautifyPen() && !mDrawing.getMagicPen() && !mDrawing.getMarkerPen()) {
                    // absoluteCoordinate builds a new event and leaves the original untouched, so
                    // absoluteX below is still in drawing-local X; the copy is recycled once the
                    // host has it.
                    MotionEvent ev = absoluteCoordinate(event, false);
                    float absoluteX = event.getX();
                    mActionListener.onUpdate(ev);
                    ev.recycle();

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A new pen-down cancels any pending auto-move and resets mLastX to zero.
                        mMoveHandler.setMovingEnabled(false, 0);
                        mMoveHandler.removeMessages(MoveHandler.MOVING_MESSAGE);
                    } else if (action == MotionEvent.ACTION_UP) {
                        // Schedule the auto move when the stroke ends inside the auto-moving area
                        if (isArabic) {
                            // Compares the up point with the strip's right edge in pad-local X;
                            // e.g. pad left 100 and strip right 300 gives 200, so an up at x 150
                            // enables the move with 150.
                            if (mAutoMovingRect.right - mPadRect.left > absoluteX) {
                                mMoveHandler.setMovingEnabled(true, absoluteX);
                            }
                        } else if (mAutoMovingRect.left - mPadRect.left < absoluteX) {
                            mMoveHandler.setMovingEnabled(true, absoluteX);
                        }
                        // setMovingEnabled keeps the largest X since the last reset, and the
                        // message fires after MOVING_DELAY unless the next pen-down removes it.
                        if (mMoveHandler.isMovingEnabled()) {
                            mMoveHandler.sendEmptyMessageDelayed(MoveHandler.MOVING_MESSAGE,
                                    MoveHandler.MOVING_DELAY);
                        }
                    }
                } else {
                    updatePad();
                    mDrawing.setBeautifyPen(false);
                    mDrawing.setMagicPen(false);
                    mDrawing.setMarkerPen(false);
                }
            }
        });

        // API levels above 16 use the configuration's layout direction; older ones fall back to
        // whether the default locale language is "ar".
        if (SDK_VERSION > 16) {
            Configuration config = getResources().getConfiguration();
            if (config != null && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                isArabic = true;
            } else {
                isArabic = false;
            }
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
            isArabic = true;
        } else {
            isArabic = false;
        }

        // Pen sound is registered in start and on window focus, and unregistered in stop and on
        // focus loss.
        mSpenHapticSound = new SpenHapticSound(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, this);
    }

    /**
     * Builds a new single-pointer event whose coordinates are x * mBoxHeight / drawingHeight +
     * mBoxStartX and likewise for y plus spaceTop; e.g. drawing height 400 and box height 100 map
     * pad x 200 to 50 + mBoxStartX. The caller must recycle it.
     */
    private MotionEvent absoluteCoordinate(MotionEvent event, boolean isCancel) {
        // isCancel overrides the masked action with ACTION_CANCEL while keeping all samples.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (isCancel) {
            action = MotionEvent.ACTION_CANCEL;
        }

        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        // Only pointer 0 is carried over and it is given id 0, so any other pointers are dropped.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].id = 0;
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();
        // Finger input gets fixed pressure and axis values here and again in every sample below,
        // because each sample overwrites the pointer coords.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(25, 0.8f);
            pc[0].pressure = 0.5f;
        }
        // Fills pc[0] from the current sample; x, y and pressure are then set explicitly per
        // sample, so only the other axes keep these values.
        event.getPointerCoords(0, pc[0]);
        MotionEvent ev = null;
        // When the raw screen start is negative the canvas starts above the view, and that amount
        // is added to y: -30 gives 30, while 20 gives 0.
        int spaceTop = mRealScreenStartY > 0 ? 0 : -mRealScreenStartY;
        // With history, the first historical sample creates the event, the remaining ones and the
        // current sample are appended with addBatch, keeping time order.
        if (event.getHistorySize() > 0) {

            float x = event.getHistoricalX(0) * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                    + mBoxStartX;
            float y = event.getHistoricalY(0) * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                    + mBoxStartY + spaceTop;

            pc[0].x = x;
            pc[0].y = y;
            pc[0].pressure = event.getHistoricalPressure(0);
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(25, 0.8f);
                pc[0].pressure = 0.5f;

            }
            // Pointer count 1 matches the single-entry property and coords arrays.
            ev = MotionEvent.obtain(downTime, eventTime, action, 1,
                    pp, pc, metaState, buttonState, xPrecision, yPrecision,
                    deviceId, edgeFlags, source, flags);

            // Starts at 1 because sample 0 was used to obtain the event.
            for (int a = 1; a < event.getHistorySize(); a++) {

                pc[0].pressure = event.getHistoricalPressure(a);
                x = event.getHistoricalX(a) * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                        + mBoxStartX;
                y = event.getHistoricalY(a) * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                        + mBoxStartY + spaceTop;
                pc[0].x = x;
                pc[0].y = y;
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].setAxisValue(25, 0.8f);
                    pc[0].pressure = 0.5f;
                }
                ev.addBatch(event.getHistoricalEventTime(a), pc, metaState);

            }
            // The current sample is appended last with the event's own time, so it becomes the
            // returned event's getX and getY.
            x = event.getX() * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                    + mBoxStartX;
            y = event.getY() * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                    + mBoxStartY + spaceTop;

            pc[0].x = x;
            pc[0].y = y;
            pc[0].pressure = event.getPressure();
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(25, 0.8f);
                pc[0].pressure = 0.5f;

            }
            ev.addBatch(event.getEventTime(), pc, metaState);
        } else {

            // Without history a single sample is mapped the same way and obtained directly.
            float x = event.getX() * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                    + mBoxStartX;
            float y = event.getY() * mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT)
                    + mBoxStartY + spaceTop;
            pc[0].x = x;
            pc[0].y = y;
            pc[0].pressure = event.getPressure(0);
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(25, 0.8f);
                pc[0].pressure = 0.5f;

            }
            ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        }
        return ev;
    }

    /**
     * Synchronized with setPenSettingInfo so the drawing is not closed while settings are applied;
     * after this, onTouchEvent returns false because the tool map and drawing are null.
     */
    public synchronized void close() {
        Log.v(TAG, "syn close");

        if (mToolAndActionMap != null) {
            mToolAndActionMap.clear();
            mToolAndActionMap = null;
        }
        if (mDrawing != null) {
            mDrawing.close();
            mDrawing = null;
        }
        if (mBitmap != null) {
            for (Bitmap bitmap : mBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmap = null;
        }

        // Drawables of the pad layout are unbound while mImageUtil is still open; it is closed
        // further down.
        mImageUtil.unbindDrawables(mRelative);
        mRelative = null;
        mPadRect = null;
        mAutoMovingRect = null;
        dstRect = null;
        mActionListener = null;
        mPrePoint = null;
        mParent = null;
        mDimPaint = null;
        mBoxPaint = null;
        mAntiAliasPaint = null;
        mMoveHandler = null;
        mSdkResources = null;
        mContext = null;

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverPointer = null;

        // Release ImageUtil resource of widget
        if (mImageUtil != null) {
            mImageUtil.close();
            mImageUtil = null;
        }
        mTextUtil = null;
        mLayoutUtil = null;
    }

    private int mOffset = 0;

    /**
     * Computes pad size, auto-move strip, box limits and layout only while the box height is zero
     * or the pad rect is empty; a new BoxView is built on every call.
     */
    private void initialize() {
        if (mBoxHeight == 0 || mPadRect.isEmpty()) {
            DisplayMetrics displayMetrics = mContext.getResources()
                    .getDisplayMetrics();
            int screenWidth, screenHeight;
            // Swaps so screenWidth is the short side and screenHeight the long side in either
            // orientation.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                screenWidth = displayMetrics.heightPixels;
                screenHeight = displayMetrics.widthPixels;
            } else {
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
            // Screen diagonal in inches from pixel counts and dpi, which decides between the wide
            // and the full-width pad.
            double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
            double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            int w1, h1;
            w1 = (int) (screenWidth / mOnePT);

            // Over 8 inches the pad is 800 x 234 dp, e.g. 1600 x 468 px at density 2; if wider
            // than the short side it shrinks to that width with the same ratio, e.g. 1200 x 351.
            if (screenInches > 8.0) {
                w1 = (int) (800.0f * mOnePT);
                h1 = (int) (234.0f * mOnePT);
                if (w1 > screenWidth) {
                    w1 = screenWidth;
                    h1 = (int) (w1 * 234 / 800.0f);
                }
            } else {
                w1 = screenWidth;
                h1 = (int) (164.0f * mOnePT);
            }

            // A third of the short screen side.
            mOffset = screenWidth / 3;

            // The pad starts at the far corner of the short-by-long screen; onLayout re-centres it
            // at the bottom and updateLayout clamps it.
            mPadRect.set(screenWidth, screenHeight,
                    screenWidth + w1,
                    screenHeight + h1);

            Log.d(TAG, "initialize[" + BUTTON_WIDTH + " " + BUTTON_HEIGHT + " " + PAD_HANDLE_WIDTH
                    + " " + PAD_HANDLE_HEIGHT + "]");
            Log.d(TAG, "initialize[" + mPadRect.left + " " + mPadRect.top + " " + mPadRect.right
                    + " " + mPadRect.bottom + "]");

            // Both strips start below the button bar; e.g. a 1000 px pad gives x 0..200 in
            // right-to-left mode and 800..1000 otherwise, relative to the pad left.
            if (isArabic) {
                mAutoMoveArea = mPadRect.width() / 5;
                mAutoMovingRect.set(mPadRect.left, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.left
                        + mAutoMoveArea, mPadRect.bottom);
            } else {
                mAutoMoveArea = mPadRect.width() * 4 / 5;
                mAutoMovingRect.set(mPadRect.left + mAutoMoveArea, mPadRect.top + BUTTON_HEIGHT * mOnePT,
                        mPadRect.right, mPadRect.bottom);
            }
            initMovinghandler();
            // The minimum box height is the drawing height over 3.5; e.g. a 328 px pad with a 48
            // px bar gives 280 / 3.5 = 80.
            STROKE_BOX_HEIGHT_LIMIT = (int) (
                    (mPadRect.height() - BUTTON_HEIGHT * mOnePT) / 3.5);
            STROKE_BOX_HEIGHT_LIMIT_FLOAT = (float) (
                    (mPadRect.height() - BUTTON_HEIGHT * mOnePT) / 3.5);
            // The box starts at the minimum height, and the maximum is computed only after
            // mBoxRate below is set from the same drawing area.
            mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
            STROKE_BOX_HEIGHT_MAX = getStrokeBoxHeightMax();
            // The box copies this ratio, so the box region scales to exactly fill the drawing
            // area.
            mBoxRate = mPadRect.width() / (mPadRect.height() - BUTTON_HEIGHT * mOnePT);

            if (mDrawing != null) {
                mDrawing.setArabic(isArabic);
                mDrawing.setBoxHeight(mBoxHeight);
                mDrawing.setStrokeWidth(STROKE_PAD_BORDER_WIDTH);
            }

            // Old drawables are unbound before the layout is replaced.
            if (mRelative != null) {

                mImageUtil.unbindDrawables(mRelative);
            }
            mRelative = makeLayout();
        }
        // initLayout sizes it to the full view only once mScreenWidth and mScreenHeight are known.
        mBoxView = new BoxView(mContext);
        mBoxView.initLayout();
    }

    /**
     * Centres the handle horizontally on the strip's inner edge, e.g. strip left 800 and a 40 dp
     * handle at density 2 give leftMargin 760, and lifts its bottom PAD_HANDLE_MARGIN_BOTTOM above
     * the strip bottom.
     */
    private RelativeLayout.LayoutParams makeMovingHandlerLP() {
        RelativeLayout.LayoutParams movehandlerLP = new RelativeLayout.LayoutParams(
                (int) (PAD_HANDLE_WIDTH * mOnePT),
                (int) (PAD_HANDLE_HEIGHT * mOnePT));

        if (isArabic) {
            movehandlerLP.rightMargin = (int) Math
                    .ceil(mScreenWidth - mAutoMovingRect.right - PAD_HANDLE_WIDTH / 2.0f * mOnePT);
        } else {
            movehandlerLP.leftMargin = (int) (mAutoMovingRect.left - PAD_HANDLE_WIDTH / 2.0f
                    * mOnePT);
        }
        movehandlerLP.topMargin = (int) mAutoMovingRect.bottom
                - mImageUtil.getIntValueAppliedDensity(PAD_HANDLE_HEIGHT) - PAD_HANDLE_MARGIN_BOTTOM;
        return movehandlerLP;
    }

    /**
     * Creates the strip handle image and places it with makeMovingHandlerLP; start adds it to the
     * parent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initMovinghandler() {
        btMoveHandler = new ImageButton(mContext);
        if (btMoveHandler != null) {
            btMoveHandler.setImageDrawable(mImageUtil.setDrawableImg(
                    "zoompad_handle_bottom_sdk4", PAD_HANDLE_WIDTH, PAD_HANDLE_HEIGHT));
            btMoveHandler.setBackgroundColor(Color.TRANSPARENT);
            btMoveHandler.setLayoutParams(makeMovingHandlerLP());
            // Not clickable or focusable, so it does not take clicks; onTouchSelection finds the
            // handle area by geometry.
            btMoveHandler.setClickable(false);
            btMoveHandler.setFocusable(false);
        }
    }

    /**
     * Ignored while already started. It computes geometry, attaches box, pad and handle, loads the
     * resize handle bitmaps, sets up the drawing, clamps and saves the box, lays out, refreshes
     * the pad and plays the entry animations.
     */
    public void start(ViewGroup parent, int bitmapW, int bitmapH) {
        Log.v(TAG, "start");
        if (!mEnable) {
            mParent = parent;
            initialize();
            mParent.addView(mBoxView);
            mParent.addView(mRelative);
            if (btMoveHandler != null) {
                mParent.addView(btMoveHandler);
            }

            // Index 2 holds the handle drawn in the normal direction, index 4 the one drawn in
            // right-to-left mode.
            mBitmap[2] = setDrawableBitmap("zoompad_selected_handle_sdk4", STROKE_BOX_RESIZE,
                    STROKE_BOX_RESIZE);
            mBitmap[4] = setDrawableBitmap("zoompad_selected_handle_normal_arabic",
                    STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
            // The bitmap size must be set before getCanvasRectF, which scales it by mRatio.
            mBitmapWidth = bitmapW;
            mBitmapHeight = bitmapH;

            mCanvasRect = getCanvasRectF();
            // The drawing is shifted down by the bar height and gets the strip in pad-local
            // coordinates so it can mark the auto-move area.
            mDrawing.offset(0, BUTTON_HEIGHT * mOnePT);
            RectF tmpRect = new RectF(mAutoMovingRect);
            tmpRect.offset(-mPadRect.left, -mPadRect.top);
            mDrawing.updateRect(tmpRect);
            // The drawing bitmap matches the drawing area below the bar.
            mDrawing.createBitmap((int) mPadRect.width(),
                    (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));

            // Any stroke left on the host is cancelled before the box is placed.
            if (mActionListener != null) {
                mActionListener.onCancelStroke();
            }

            checkBox();

            if (mActionListener != null) {
                // save = true records the first position as the point the Enter button returns to.
                updateBox(true, 0);
            }

            updateLayout();
            updatePad();

            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }

            // Set before the animations start so touches are processed during the slide.
            mEnable = true;

            alphaAnimation(mBoxView, mTimeAnimation);
            // The pad and handle slide up from the view bottom: a pad top at 1500 in an 1800 px
            // view starts 300 px lower.
            setPadAnimation(mRelative, (mScreenHeight - mPadRect.top), mTimeAnimation);
            setPadAnimation(btMoveHandler, (mScreenHeight - mPadRect.top), mTimeAnimation);

        }
    }

    /**
     * Ignored unless started. It clears the enabled flag first, so touches and the posted layout
     * runnable stop acting, then detaches the views, notifies the host and stops pen sound; the
     * views are kept for the next start.
     */
    public void stop() {
        Log.v(TAG, "stop");
        if (mEnable) {
            mEnable = false;
            mIsStrokeDrawing = false;

            // The reference bitmap is recycled here, so it must not be used elsewhere after stop.
            if (mReferenceBackground != null) {
                mReferenceBackground.recycle();
                mReferenceBackground = null;
            }
            updatePad();

            if (mParent != null) {
                mParent.removeView(mRelative);
                mParent.removeView(btMoveHandler);
                mParent.removeView(mBoxView);
            }

            if (mActionListener != null) {
                mActionListener.onCancelStroke();
                mActionListener.onStop();
            }

            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
    }

    /**
     * Pen sound is active only while the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged() - Start");

        if (hasWindowFocus) {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }

        Log.d(TAG, "onWindowFocusChanged() - End");
    }

    /**
     * Reports whether the pad is started, not the View's own enabled flag.
     */
    @Override
    @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        return mEnable;
    }

    /**
     * Accepts heights from STROKE_BOX_HEIGHT_LIMIT * mRatio to STROKE_BOX_HEIGHT_LIMIT_FLOAT * 3.5
     * * mRatio and silently ignores others; e.g. limit 80 and ratio 1.5 allow 120 to 420.
     */
    public void setBoxHeight(float height) {

        if (!mBoxHeightChange)
            return;

        // Computes the limits on first use and builds a new BoxView.
        initialize();

        if (height < (STROKE_BOX_HEIGHT_LIMIT * mRatio)
                || height > (STROKE_BOX_HEIGHT_LIMIT_FLOAT * 3.5 * mRatio))
            return;

        // A box change ends stroke tracking before checkBox clamps the height to the maximum and
        // updateBox and updatePad move the canvas and refresh the pad.
        mIsStrokeDrawing = false;
        mBoxHeight = height;

        checkBox();
        updateBox(false, 0);
        updatePad();

        mDrawing.setBoxHeight(mBoxHeight);
    }

    public float getBoxHeight() {
        return mBoxHeight;
    }

    /**
     * Takes x and y relative to the screen start; values outside the short-by-long screen size are
     * ignored, and the pad updates only while started.
     */
    public void setBoxPosition(float x, float y) {
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
        mIsStrokeDrawing = false;
        int screenWidth, screenHeight;

        // As in initialize, the short side is the width in either orientation.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        } else {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        if (x < 0 || x > screenWidth || y < 0 || y > screenHeight)
            return;

        // In right-to-left mode the height is fixed at 132 and x is mirrored: width 1080, start 0
        // and x 100 give 1080 - 100 - 409.2 = 570.8.
        if (isArabic) {
            mBoxHeight = 132.0f;
            mBoxStartX = screenWidth - 2 * mScreenStartX - x - mBoxHeight * 3.1f;
        } else {
            mBoxStartX = x;
        }
        mBoxStartY = y;
        if (mBoxStartY < 0) {
            mBoxStartY = 0;
        }
        // Pulls the box up when its bottom passes mScreenHeight - mScreenStartY: height 1800,
        // start 100, box 200 and y 1600 give 1900 > 1700, so y becomes 1400.
        if (mBoxStartY + mScreenStartY + mBoxHeight > (mScreenHeight - mScreenStartY)
                && mScreenHeight != 0) {
            mBoxStartY = mScreenHeight - mScreenStartY - mScreenStartY - mBoxHeight;
        }

        if (mEnable) {
            checkBox();
            updateBox(false, 0);
            updatePad();
        }

    }

    /**
     * Moves the pad's top-left to (x, y); updateLayout then clamps it to the screen and keeps room
     * above it for the largest box.
     */
    public void setPadPosition(float x, float y) {

        if (!mEnable || mBoxView == null || mPadRect == null)
            return;
        mIsStrokeDrawing = false;

        // The offset moves the existing rect so its size is kept.
        float dx = x - mPadRect.left;
        float dy = y - mPadRect.top;

        mPadRect.offset(dx, dy);

        // updateBox with save = true also records the current box as the Enter return point.
        updateLayout();
        updateBox(true, 0);

        invalidate();
    }

    /**
     * Pan values are floored for local geometry, while the drawing receives them unrounded.
     */
    public void setPanAndZoom(float x, float y, float maxX, float maxY, float ratio) {
        Log.v(TAG, "setPanAndZoom");

        mDeltaX = (float) Math.floor((double) x);
        mDeltaY = (float) Math.floor((double) y);
        mMaxDeltaX = (float) Math.floor((double) maxX);
        mMaxDeltaY = (float) Math.floor((double) maxY);
        if (mDrawing != null) {
            mDrawing.setPanAndZoom(x, y, ratio);
            // The drawing bitmap is recreated only when the ratio changes to a value below 1, and
            // mRatio is compared before it is overwritten.
            if (mRatio != ratio && ratio < 1.0f) {
                mDrawing.createBitmap((int) mPadRect.width(),
                        (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
            }
        }

        mRatio = ratio;

        mCanvasRect = getCanvasRectF();

    }

    /**
     * Usually the same size onLayout stores; the canvas rect is rebuilt right away.
     */
    public void setScreenSize(int widht, int height) {
        Log.v(TAG, "setScreenSize");
        mScreenWidth = widht;
        mScreenHeight = height;
        mCanvasRect = getCanvasRectF();

    }

    public void setScreenStart(int x, int y) {
        Log.v(TAG, "setScreenStart");
        mScreenStartX = x;
        mRealScreenStartY = y;
        // Negative starts are clamped to zero for box placement but kept raw for the canvas rect
        // and cropping.
        mScreenStartY = mRealScreenStartY < 0 ? 0 : mRealScreenStartY;
        mCanvasRect = getCanvasRectF();
        if (mDrawing != null) {
            mDrawing.setScreenStart(x, y);
        }
        if (mSpenHapticSound != null) {
            // The haptic helper gets the scaled canvas size and the raw start.
            mSpenHapticSound.setScreenInfo((int) mCanvasRect.width(), (int) mCanvasRect.height(), x,
                    y);
        }
    }

    public void setLayer(ArrayList<Bitmap> layer) {
        if (mDrawing != null) {
            mDrawing.setLayer(layer);
        }
    }

    /**
     * Overrides the action code for one tool type; codes take effect on the next draw-state event.
     */
    public void setToolTypeAction(int toolType, int action) {
        Log.v(TAG, "setToolTypeAction");

        mToolAndActionMap.put(toolType, action);
    }

    /**
     * If a stroke is in progress when settings change, the host stroke is cancelled and the pad
     * refilled from the canvas.
     */
    public synchronized void setPenSettingInfo(
            SpenSettingPenInfo info) {
        Log.v(TAG, " syn setPenSettingInfo");
        if (mDrawing != null) {
            mDrawing.setPenSettingInfo(info);
            if (mActionListener != null && mDrawing.getStrokeState()) {
                mActionListener.onCancelStroke();
                refresh();
                if (false == updateFrameAndPadBuffers(false)) {
                    updateFrameBuffer();
                }
            }
        }
        // The pen name and size are passed to the sound helper even when no drawing exists.
        if (info != null) {
            mSpenHapticSound.setPenSize(info.name, info.size);
        }

    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        Log.v(TAG, "setEraserSettingInfo");
        if (mDrawing != null) {
            mDrawing.setEraserSettingInfo(info);
        }
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        Log.v(TAG, "setRemoverSettingInfo");
        if (mDrawing != null) {
            mDrawing.setRemoverSettingInfo(info);
        }
    }

    /**
     * Slides a view from start pixels below its place up to it; fill-before shows the start offset
     * at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setPadAnimation(View v, float start, int time) {
        if (v != null) {
            TranslateAnimation mAnim = new TranslateAnimation(
                    0, 0, start, 0);
            mAnim.setDuration(time);
            mAnim.setFillBefore(true);

            if (SDK_VERSION >= 21) {

                mAnim.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f));

            }
            v.startAnimation(mAnim);
        }
    }

    /**
     * Full-view overlay that dims everything outside the stroke box and draws the outline and
     * resize handle. During a box slide its layout is enlarged and shifted and its margins
     * animated, and initLayout restores it when the slide ends.
     */
    public class BoxView extends View {

        /**
         * Shift from the view's origin to view-parent coordinates while the layout is enlarged for
         * an animation, e.g. 200 when the layout starts 200 px to the left.
         */
        private float offsetX = 0;
        private float offsetY = 0;
        /**
         * Distance from the slide's start to its end; onDraw subtracts it so the box is drawn at
         * the old position while the view itself moves by that distance.
         */
        private float deltaX = 0;
        private float deltaY = 0;
        /**
         * Current layout size, used as the far edge of the dimming rectangles.
         */
        private int layoutWidth = 0;
        private int layoutHeight = 0;

        public BoxView(Context mContext) {
            super(mContext);
        }

        // Set the drawing offset of the box without updating layout size
        private void offset(float x, float y) {
            offsetX = x;
            offsetY = y;
        }

        // Set the offset of the box
        private void setDelta(float x, float y) {
            deltaX = x;
            deltaY = y;
        }

        // Update the layout size
        private void updateLayout(RectF r) {
            if (mScreenHeight == 0 || mScreenHeight == 0) {
                return;
            }

            layoutWidth = (int) r.width();
            layoutHeight = (int) r.height();

            RelativeLayout.LayoutParams boxLayoutParams = new RelativeLayout.LayoutParams(
                    layoutWidth, layoutHeight);
            if (isArabic) {
                boxLayoutParams.rightMargin = (int) (mScreenWidth - r.right);
            } else {
                boxLayoutParams.leftMargin = (int) r.left;
            }

            boxLayoutParams.topMargin = (int) r.top;
            mBoxView.setLayoutParams(boxLayoutParams);
        }

        /**
         * Returns the overlay to full view size with no offset or delta, so the box is drawn at
         * its real position.
         */
        private void initLayout() {
            if (mScreenWidth == 0 || mScreenHeight == 0) {
                return;
            }

            mBoxView.offset(0, 0);
            mBoxView.setDelta(0, 0);
            mBoxView.updateLayout(new RectF(0, 0, mScreenWidth, mScreenHeight));
        }

        /**
         * Temporarily shifts the shared box position by -delta and restores it at the end, because
         * getStrokeBoxRectF reads those fields; the position is unchanged once drawing is done.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (dstRect == null || mBitmap == null) {
                return;
            }

            // Subtracting delta draws the box at the slide's start point.
            mBoxStartX = mBoxStartX - deltaX;
            mBoxStartY = mBoxStartY - deltaY;

            // Four dim bands surround the box: full width above, left of the box, right of the
            // box, and full width below.
            canvas.drawRect(0, 0, layoutWidth, mBoxStartY + mScreenStartY + offsetY, mDimPaint);
            canvas.drawRect(0, mBoxStartY + mScreenStartY + offsetY, mBoxStartX + mScreenStartX
                    + offsetX, mBoxStartY + mScreenStartY + mBoxHeight
                    + offsetY, mDimPaint);
            canvas.drawRect(mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate + offsetX,
                    mBoxStartY + mScreenStartY + offsetY, layoutWidth, mBoxStartY + mScreenStartY
                            + mBoxHeight + offsetY, mDimPaint);
            canvas.drawRect(0, mBoxStartY + mScreenStartY + mBoxHeight + offsetY,
                    layoutWidth, layoutHeight, mDimPaint);

            // The handle sits in the bottom-left corner in right-to-left mode and the bottom-right
            // otherwise, pulled inward by the gap; onTouchSelection tests the same areas.
            if (isArabic) {
                dstRect.set((int) (mBoxStartX + mScreenStartX),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartX + mScreenStartX + STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight));
                dstRect.offset(offsetX + STROKE_BOX_RESIZE_GAP, offsetY - STROKE_BOX_RESIZE_GAP);
            } else {
                dstRect.set(
                        (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate
                                - STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight));
                dstRect.offset(offsetX - STROKE_BOX_RESIZE_GAP, offsetY - STROKE_BOX_RESIZE_GAP);
            }

            // The handle is drawn only while resizing is allowed.
            if (mBoxHeightChange) {
                if (isArabic) {
                    if (mBitmap[4] != null) {
                        canvas.drawBitmap(mBitmap[4], null, dstRect, mAntiAliasPaint);
                    }
                } else {
                    if (mBitmap[2] != null) {
                        canvas.drawBitmap(mBitmap[2], null, dstRect, mAntiAliasPaint);
                    }
                }
            }

            // Inset by half the line width so the outline lies fully inside the box.
            RectF boxRect = getStrokeBoxRectF();

            boxRect.offset(offsetX, offsetY);
            boxRect.inset(STROKE_BOX_WIDTH / 2.0f, STROKE_BOX_WIDTH / 2.0f);
            canvas.drawRect(boxRect, mBoxPaint);

            // Restores the position changed at the start of onDraw.
            mBoxStartX = mBoxStartX + deltaX;
            mBoxStartY = mBoxStartY + deltaY;
        }
    }

    // Set Alpha animation with the given duration
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void alphaAnimation(View v, int time) {
        if (v != null) {
            // Any running animation on the view, such as a box slide, is cancelled before the fade
            // from 0.1 to full opacity.
            v.clearAnimation();
            AlphaAnimation mAlpha = new AlphaAnimation(0.1f, 1.0f);
            mAlpha.setDuration(time);
            mAlpha.setFillBefore(true);

            if (SDK_VERSION >= 21) {
                mAlpha.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            }

            v.startAnimation(mAlpha);
        }
    }

    /**
     * Animates leftMargin and topMargin through three integer values, the current margin then x1
     * to x2 and y1 to y2, requesting layout on each frame; when the set ends, initLayout returns
     * the box view to full size.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void boxMarginAnimation(final View v, final float x1, final float x2, final float y1, final float y2) {
        if (v == null) return;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

        // The current margin comes first, so the animation starts where the view is now.
        ValueAnimator animatorX = ValueAnimator.ofInt(params.leftMargin, (int) x1, (int) x2);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int mX = (Integer) valueAnimator.getAnimatedValue();
                int mDeltaX = mX - params.leftMargin;

                params.leftMargin = mX;

                v.requestLayout();
            }
        });

        ValueAnimator animatorY = ValueAnimator.ofInt(params.topMargin, (int) y1, (int) y2);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                v.requestLayout();
            }
        });

        AnimatorSet mAnimSetXY = new AnimatorSet();
        mAnimSetXY.playTogether(animatorX, animatorY);

        if (SDK_VERSION >= 21) {
            mAnimSetXY.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.1f, 1.0f));
        }

        mAnimSetXY.setDuration(mTimeAnimation);

        mAnimSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing delta and offset here keeps the box drawn at its real position once the
                // view stops moving.
                if (mBoxView != null) {
                    mBoxView.initLayout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimSetXY.start();
    }

    // Animate the stroke box from one position to another
    private void setBoxAnimation(float fromX, float toX, float fromY, float toY) {
        // Enlarges the overlay by the movement and animates it from the old to the new box
        // position; e.g. from x 100 to 300: offX 200, layout left -200, offset 200, delta 200,
        // margin -200 to 0.
        if (mBoxView != null) {
            float offX = Math.abs(fromX - toX);
            float offY = Math.abs(fromY - toY);
            RectF aRect = new RectF(0, 0, mScreenWidth + offX, mScreenHeight + offY);
            // For rightward or downward moves the layout starts shifted back by the distance so
            // the far side still covers the view.
            if (fromX < toX) {
                aRect.offset(-offX, 0);
            }
            if (fromY < toY) {
                aRect.offset(0, -offY);
            }
            mBoxView.updateLayout(aRect);
            mBoxView.offset(-aRect.left, -aRect.top);
            mBoxView.setDelta(toX - fromX, toY - fromY);

            // Margin targets mirror the layout shift: 0 to -off when moving left or up, -off to 0
            // when moving right or down.
            boxMarginAnimation(mBoxView, fromX < toX ? -offX : 0, fromX < toX ? 0 : -offX, fromY < toY ? -offY : 0, fromY < toY ? 0 : -offY);
        }
    }

    /**
     * Same margin animation as boxMarginAnimation, but at its end, if a pad auto-move is running,
     * the drawing's layout is reset to the origin, the pad layer and buffers are rebuilt at
     * drawing size, and isPadAutoMoving is cleared so input is accepted again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void padMarginAnimation(final View v, final float x1, final float x2, final float y1, final float y2) {
        if (v == null) return;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

        ValueAnimator animatorX = ValueAnimator.ofInt(params.leftMargin, (int) x1, (int) x2);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int mX = (Integer) valueAnimator.getAnimatedValue();
                int mDeltaX = mX - params.leftMargin;

                params.leftMargin = mX;
                v.requestLayout();
            }
        });

        ValueAnimator animatorY = ValueAnimator.ofInt(params.topMargin, (int) y1, (int) y2);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                v.requestLayout();
            }
        });

        AnimatorSet mAnimSetXY = new AnimatorSet();
        mAnimSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Only the run started by setPadDrawingAnimation does this reset, because only
                // that sets isPadAutoMoving.
                if (isPadAutoMoving && mDrawing != null) {
                    RelativeLayout.LayoutParams totalLayoutParams = new RelativeLayout.LayoutParams(
                            (int) (mPadRect.width() * 50), (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT) * 50);
                    totalLayoutParams.leftMargin = 0;
                    totalLayoutParams.topMargin = 0;
                    mDrawing.setLayoutParams(totalLayoutParams);
                    refresh();
                    mDrawing.updatePadLayer((int) mPadRect.width(), (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                    if (false == updateFrameAndPadBuffers(false)) {
                        updateFrameBuffer();
                    }
                    mDrawing.invalidate();
                    isPadAutoMoving = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimSetXY.playTogether(animatorX, animatorY);

        if (SDK_VERSION >= 21) {
            mAnimSetXY.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.1f, 1.0f));
        }

        mAnimSetXY.setDuration(mTimeAnimation);

        mAnimSetXY.start();
    }

    /**
     * Scrolls the pad content from the old to the new box position: the pad layer covers the union
     * of both box rects at pad scale, the drawing is laid out larger, and its margins are
     * animated. Input is blocked until the animation ends.
     */
    private void setPadDrawingAnimation(float fromX, float toX, float fromY, float toY) {
        // Union in view coordinates of the box at its old and new positions.
        RectF aRect = new RectF();
        aRect.left = mScreenStartX + (fromX < toX ? fromX : toX);
        aRect.top = mScreenStartY + (fromY < toY ? fromY : toY);
        aRect.right = mScreenStartX + (fromX > toX ? fromX : toX) + mBoxHeight * mBoxRate;
        aRect.bottom = mScreenStartY + (fromY > toY ? fromY : toY) + mBoxHeight;

        if (mDrawing != null) {
            // Pad pixels per box pixel; e.g. a 1000 px pad over a 250 px box gives 4.
            float rate = mPadRect.width() / mBoxHeight / mBoxRate;
            // Moving a 250 px box right by 125 gives a 375 px union and a 1500 px pad layer.
            mDrawing.updatePadLayer((int) (aRect.width() * rate), (int) (aRect.height() * rate));

            // With isBoxMoveResize = true the host is asked to crop the whole union; if it
            // declines, the drawing fills its buffer from aRect itself.
            if (false == updateFrameAndPadBuffers(true)) {
                mDrawing.updateFrameBuffer(false, aRect);
            }

            // Shift in pad pixels between the union's edge and the destination: with rate 4 and a
            // 125 px move right, offX is 500.
            float offX = rate * (fromX > toX ? fromX - (aRect.left - mScreenStartX) : toX - (aRect.left - mScreenStartX));
            float offY = rate * (fromY > toY ? fromY - (aRect.top - mScreenStartY) : toY - (aRect.top - mScreenStartY));

            // The layout is ten times the scaled union so the moving content is never clipped.
            RelativeLayout.LayoutParams totalLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (aRect.width() * rate) * 10, (int) (aRect.height() * rate) * 10);
            // Moving left or up starts at -off and ends at 0; moving right or down starts at 0 and
            // ends at -off, e.g. 0 to -500.
            totalLayoutParams.leftMargin = (int) (fromX > toX ? -offX : 0);
            totalLayoutParams.topMargin = (int) ((fromY > toY ? -offY : 0));
            mDrawing.setLayoutParams(totalLayoutParams);
            // Set before the animation starts so onTouchEvent and setButtonState ignore input
            // until it ends.
            isPadAutoMoving = true;
            padMarginAnimation(mDrawing, fromX > toX ? -offX : 0, fromX > toX ? 0 : -offX, fromY > toY ? -offY : 0, fromY > toY ? 0 : -offY);
        }
    }

    /**
     * A null background is ignored and keeps the previous one; the stored bitmap is recycled by
     * stop.
     */
    public void setReference(Bitmap background) {
        if (background != null) {
            mReferenceBackground = background;
        }
    }

    // Enable or disable resizing of the stroke box
    public void setBoxHeightEnabled(boolean enable) {
        // Read by setBoxHeight, by BoxView.onDraw for the handle and by the resize branch of
        // onTouchSelection.
        mBoxHeightChange = enable;
    }

    // Enable or disable the pad buttons
    public void setButtonEnabled(boolean left, boolean right, boolean enter, boolean up,
            boolean down) {

        mLeftButton = left;
        mRightButton = right;
        mEnterButton = enter;
        mUpButton = up;
        mDownButton = down;

        // The bar is rebuilt only while stopped; while started the flags change but current
        // listeners stay until the layout is rebuilt.
        if (!mEnable) {
            if (mRelative != null) {

                mImageUtil.unbindDrawables(mRelative);
            }
            mRelative = makeLayout();
        }

    }

    // Update the Drawing Pad
    public void updatePad() {
        Log.v(TAG, "updatePad");

        // Without view size, canvas rect or host listener, only the box position is floored.
        if (mScreenWidth == 0 || mScreenHeight == 0 || mCanvasRect == null
                || mActionListener == null) {
            mBoxStartX = (float) Math.floor(mBoxStartX);
            mBoxStartY = (float) Math.floor(mBoxStartY);
            return;
        }

        // If the box bottom reaches more than 1 dp past the pad top, the host pans down by gap /
        // mRatio when there is room. E.g. ratio 2, gap 40 and room 10: it pans to the max and
        // moves the canvas by 10 * 2 - 40 = -20.
        if (mScreenStartY + mBoxStartY + mBoxHeight > mPadRect.top + 1 * mOnePT) {
            float gap = (mScreenStartY + mBoxStartY + mBoxHeight - mPadRect.top);
            if (mMaxDeltaY - mDeltaY >= (gap / mRatio)) {
                mActionListener.onChangePan(mDeltaX, mDeltaY + (gap / mRatio));
            } else {
                if (mMaxDeltaY != mDeltaY) {
                    float disPan = mMaxDeltaY - mDeltaY;
                    mActionListener.onChangePan(mDeltaX, mMaxDeltaY);
                    mActionListener.onMoveCanvas((disPan * mRatio) - gap);
                } else {
                    mActionListener.onMoveCanvas(-gap);
                }
            }
            // Whichever branch ran, the box ends just above the pad.
            mBoxStartY = mPadRect.top - mBoxHeight - mScreenStartY;
            updateLayout();
        }

        // A pad whose top is below the canvas bottom makes the host move the canvas by the
        // difference.
        if (mPadRect.top > mCanvasRect.bottom) {
            mActionListener.onMoveCanvas(mPadRect.top - mCanvasRect.bottom);
        }

        // Refresh, then the host crop, with the drawing's own frame buffer update as fallback.
        refresh();

        if (false == updateFrameAndPadBuffers(false)) {
            updateFrameBuffer();
        }

        invalidate();
    }

    // Update the Drawing Buffer of SpenNotePadDrawing
    public void updateFrameBuffer() {
        // Fallback used when the host does not crop; the drawing fills its buffer from the current
        // box rect.
        if (mDrawing != null) {
            mDrawing.updateFrameBuffer(true, getStrokeBoxRectF());
        }
    }

    // Update the Framebuffer and PadBuffer
    private boolean updateFrameAndPadBuffers(boolean isBoxMoveResize) {
        Log.v(TAG, "updateFrameAndPadBuffers");

        // Without a drawing bitmap nothing is cropped and false is returned, so callers use
        // updateFrameBuffer.
        Bitmap bitmap = mDrawing.getBitmap();

        if (bitmap == null) {
            return false;
        }

        // The box rect is made relative to the screen start, using the raw Y start, before the
        // host crops.
        RectF rect = getStrokeBoxRectF();
        rect.offset(-mScreenStartX, -mRealScreenStartY);

        return mActionListener.onCropBitmap(bitmap, rect, isBoxMoveResize);
    }

    /**
     * Must be set before start for the box to be saved and the pad filled; most updates are
     * skipped while it is null.
     */
    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Runs only when the view size changes and the pad exists. It cancels the current stroke,
     * stores the size, resets the overlay and re-centres the pad at the bottom, then posts the
     * rest to run after layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;

        if (mScreenWidth == w && mScreenHeight == h) {
            return;
        }

        if (mPadRect == null) {
            return;
        }

        Log.d(TAG, "onLayout w=" + w + " h=" + h);

        if (mDrawing != null && mActionListener != null) {
            mDrawing.setStrokeState(false);

            mActionListener.onCancelStroke();
        }

        mScreenWidth = w;
        mScreenHeight = h;

        if (mBoxView != null) {
            mBoxView.initLayout();
        }

        float width = mPadRect.width();
        float height = mPadRect.height();
        // Keeps pad size and centres it: a 1000 x 328 pad in a 1200 x 1900 view becomes 100, 1572,
        // 1100, 1900.
        mPadRect.set((mScreenWidth - width) / 2, mScreenHeight - height,
                ((mScreenWidth - width) / 2) + width, mScreenHeight);

        STROKE_BOX_HEIGHT_MAX = getStrokeBoxHeightMax();

        // Posted with zero delay so the host has finished layout before onSizeChanged; it does
        // nothing if the pad was stopped meanwhile.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mEnable) {
                    return;
                }

                if (mActionListener != null && mCanvasRect != null) {
                    // The box is stored relative to the canvas during onSizeChanged and converted
                    // back afterwards, so if the host changes the canvas rect or screen start the
                    // box stays on the same canvas spot.
                    mBoxStartX = mBoxStartX + mScreenStartX - mCanvasRect.left;
                    mBoxStartY = mBoxStartY + mScreenStartY - mCanvasRect.top;

                    mActionListener.onSizeChanged();

                    mBoxStartX = mBoxStartX + mCanvasRect.left - mScreenStartX;
                    mBoxStartY = mBoxStartY + mCanvasRect.top - mScreenStartY;
                }

                checkBox();
                updateBox(false, 0);
                updateLayout();

                // Offset, strip and bitmap are set up again for the new pad position, as in start.
                if (mDrawing != null) {
                    mDrawing.offset(0, BUTTON_HEIGHT * mOnePT);
                    RectF tmpRect = new RectF(mAutoMovingRect);
                    tmpRect.offset(-mPadRect.left, -mPadRect.top);
                    mDrawing.updateRect(tmpRect);
                    mDrawing.createBitmap((int) mPadRect.width(),(int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                    mDrawing.setBoxHeight(mBoxHeight);
                }
                updatePad();
                if (mActionListener != null) {
                    mActionListener.onMoveCanvas(0);
                }
            }
        }, 0);
    }

    /**
     * Destination rect of the resize handle bitmap, reused for each draw; close sets it to null,
     * after which BoxView.onDraw draws nothing.
     */
    RectF dstRect = new RectF();
    Paint clearPaint = new Paint();
    PorterDuffXfermode clearB = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * This view draws nothing of its own; each redraw also redraws the overlay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBoxView != null) {
            mBoxView.invalidate();
        }
    }
    // 버튼의 위치 번호
    int[] buttonState = {STATE_BTN_LEFT, STATE_BTN_RIGHT, STATE_BTN_ENTER, STATE_BTN_UP,
            STATE_BTN_DOWN};
    /**
     * Field of the same name as the loop variable captured in makeLayout's click listeners, which
     * read their own copy.
     */
    int buttonIndex = 0;

    // 버튼을 통해 입력 받은 명령을 수행한다.
    void setButtonState(int direction, boolean isHandleMsg) {

        // Ignored without a host listener, handler or canvas rect, or while a pad slide is
        // running.
        if (mActionListener == null || mMoveHandler == null || mCanvasRect == null || isPadAutoMoving) {
            return;
        }

        // Bar clicks are dropped while a stroke is moving; MoveHandler passes true to bypass this.
        if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE && !isHandleMsg) {
            return;
        }

        // The old position is kept for the box and pad slide animations at the end.
        float currentX = mBoxStartX, currentY = mBoxStartY;
        mState = direction;
        mIsStrokeDrawing = false;

        // A manual move cancels any pending auto-move.
        mMoveHandler.setMovingEnabled(false, 0);
        mMoveHandler.removeMessages(MoveHandler.MOVING_MESSAGE);

        boolean save = false;
        // Left and right steps move half a box width: a 70 px box with rate 3.5 is 245 px wide, so
        // each step is 122 px.
        int diff = (int) ((mBoxHeight * mBoxRate) / 2);

        switch (direction) {
            // Left direction
            case STATE_BTN_LEFT:

                // At the left edge with no horizontal pan the box wraps: in the normal direction
                // it goes one line up at the right end with pan at the max, in right-to-left mode
                // one line down; at the canvas top or bottom nothing moves.
                if (mBoxStartX <= 0 && (Math.abs((float) mDeltaX - 0) < SIGMA)) {
                    if (!isArabic && (Math.abs((int) (mCanvasRect.top - getStrokeBoxRectF().top)) > mOnePT)) {
                        mActionListener.onChangePan(mMaxDeltaX, mDeltaY);
                        mBoxStartX = (float) Math.ceil(mScreenWidth - mScreenStartX - mScreenStartX
                                - mBoxHeight * mBoxRate);
                        mBoxStartY = mBoxStartY - mBoxHeight;

                    } else if (isArabic
                            && (Math.abs((int) (mCanvasRect.bottom - getStrokeBoxRectF().bottom)) > mOnePT)) {
                        mActionListener.onChangePan(mMaxDeltaX, mDeltaY);
                        mBoxStartX = (float) Math.ceil(mScreenWidth - mScreenStartX - mScreenStartX
                                - mBoxHeight * mBoxRate);
                        mBoxStartY = mBoxStartY + mBoxHeight;

                    }
                } else {
                    mBoxStartX = mBoxStartX - diff;
                }
                break;
            // Right direction
            case STATE_BTN_RIGHT:

                // At the right edge, within 1 dp, and with pan at the max the box wraps: to X 0
                // with pan 0, one line down in the normal direction or one line up in
                // right-to-left mode, unless already at the canvas bottom or top.
                if (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate + 1 * mOnePT >= mScreenWidth
                        - mScreenStartX && ((float) mDeltaX + 1) >= mMaxDeltaX) {
                    if (!isArabic
                            && (Math.abs((int) (mCanvasRect.bottom - getStrokeBoxRectF().bottom)) > mOnePT)) {
                        mBoxStartY = mBoxStartY + mBoxHeight;
                        mBoxStartX = 0;

                        mActionListener.onChangePan(0, mDeltaY);
                    } else if (isArabic
                            && (Math.abs((int) (mCanvasRect.top - getStrokeBoxRectF().top)) > mOnePT)) {
                        mBoxStartY = mBoxStartY - mBoxHeight;
                        mBoxStartX = 0;

                        mActionListener.onChangePan(0, mDeltaY);
                    }

                } else {
                    mBoxStartX = mBoxStartX + diff;
                }
                break;
            // Enter direction
            case STATE_BTN_ENTER:
                Log.d(TAG, "STATE_BTN_ENTER=[" + mBoxSaveStartX + ", " + mBoxSaveStartY + "]");
                // Moves one box height plus the line width down and returns to the saved X and
                // pan, but only if the box bottom is at least 1 dp above the canvas bottom; the
                // new spot becomes the saved one either way.
                if (mBoxStartY + mScreenStartY + mBoxHeight + 1 * mOnePT <= mCanvasRect.bottom) {

                    mBoxStartY = mBoxStartY + mBoxHeight + STROKE_BOX_WIDTH;
                    mBoxStartX = mBoxSaveStartX;
                    mActionListener.onChangePan(mDeltaSaveX, mDeltaY);
                }
                save = true;
                break;
            case STATE_BTN_UP:

                // Up and down move a full box height plus the line width with no wrapping;
                // checkBox below keeps the box on the canvas.
                mBoxStartY = mBoxStartY - mBoxHeight - STROKE_BOX_WIDTH;

                break;
            case STATE_BTN_DOWN:

                mBoxStartY = mBoxStartY + mBoxHeight + STROKE_BOX_WIDTH;

                break;
            // Unknown directions return before any box or pad update.
            default:
                return;
        }

        // Keep the stroke box within the canvas
        checkBox();
        // Pan the canvas so that the stroke box stays within the visible area
        updateBox(save, 0);
        // Pad View 를 update 하고 캔버스를 이동시킨다.
        updatePad();
        // A running box slide is cancelled before the new one starts from the old position.
        mBoxView.clearAnimation();
        setBoxAnimation(currentX, mBoxStartX, currentY, mBoxStartY);
        setPadDrawingAnimation(currentX, mBoxStartX, currentY, mBoxStartY);

        Log.d(TAG, "direction = " + direction + " [" + mBoxStartX + ", " + mBoxStartY + "]");
    }

    /**
     * Clamps the height into STROKE_BOX_HEIGHT_LIMIT to the current maximum, then shifts the box
     * rect into the canvas rect; if the box is larger than the canvas, the bottom and right shifts
     * run last and win.
     */
    void checkBox() {
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            mBoxStartX = (float) Math.floor(mBoxStartX);
            mBoxStartY = (float) Math.floor(mBoxStartY);
            return;
        }

        if (mBoxHeight < STROKE_BOX_HEIGHT_LIMIT) {
            mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
        }

        STROKE_BOX_HEIGHT_MAX = getStrokeBoxHeightMax();
        if (mBoxHeight > STROKE_BOX_HEIGHT_MAX) {
            mBoxHeight = STROKE_BOX_HEIGHT_MAX;
        }

        RectF boxRect = getStrokeBoxRectF();
        // E.g. canvas left 0 and box left -30 shift the box 30 right; the rect's floor and ceil
        // rounding makes the stored start whole numbers.
        if (!mCanvasRect.contains(boxRect)) {
            if (boxRect.top < mCanvasRect.top) {
                boxRect.offset(0, mCanvasRect.top - boxRect.top);
            }
            if (boxRect.bottom > mCanvasRect.bottom) {
                boxRect.offset(0, mCanvasRect.bottom - boxRect.bottom);
            }
            if (boxRect.left < mCanvasRect.left) {
                boxRect.offset(mCanvasRect.left - boxRect.left, 0);
            }
            if (boxRect.right > mCanvasRect.right) {
                boxRect.offset(mCanvasRect.right - boxRect.right, 0);
            }
        }
        // Converted back to the screen-start-relative form kept in mBoxStartX and mBoxStartY.
        mBoxStartX = boxRect.left - mScreenStartX;
        mBoxStartY = boxRect.top - mScreenStartY;
    }

    // Pan the canvas so that the stroke box stays visible and, if requested, save its position
    void updateBox(boolean save, float distance) {
        // Without view size, only the box position is floored.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            mBoxStartX = (float) Math.floor(mBoxStartX);
            mBoxStartY = (float) Math.floor(mBoxStartY);
            return;
        }

        // Move the canvas when the stroke box overlaps the pad
        if (save
                && mScreenStartY + mBoxStartY + mBoxHeight > mPadRect.top + 1 * mOnePT) {
            // Same gap handling as updatePad, but only when saving, for example after a box move
            // ends.
            float gap = (mScreenStartY + mBoxStartY + mBoxHeight - mPadRect.top);
            if (mMaxDeltaY - mDeltaY >= (gap / mRatio)) {
                mActionListener.onChangePan(mDeltaX, mDeltaY + (gap / mRatio));
            } else {
                if (mMaxDeltaY != mDeltaY) {
                    float disPan = mMaxDeltaY - mDeltaY;
                    mActionListener.onChangePan(mDeltaX, mMaxDeltaY);
                    mActionListener.onMoveCanvas((disPan * mRatio) - gap);
                } else {
                    mActionListener.onMoveCanvas(-gap);
                }
            }
            mBoxStartY = mPadRect.top - mBoxHeight - mScreenStartY;
            updateLayout();
        }

        // Stroke Box 가 background canvas 범위를 벗어난 경우 예외처리를 하여,
        // Stroke Box 뿐만 아니라 box 안의 stroke 도 canvas 바깥으로 벗어나는 것을 막는다.
        RectF screenRect = new RectF(0, 0, mScreenWidth, mScreenHeight);
        // Edge panning happens only while the canvas rect extends past the view, for example when
        // zoomed in.
        if (!screenRect.contains(mCanvasRect)) {
            // A zero distance means the overhang: -40 for mBoxStartX gives 40, and a box right
            // edge at 1120 on a 1080 px view gives 40; MoveHandler passes its own value.
            if (distance == 0) {
                distance = mBoxStartX < 0 ? -mBoxStartX : (mBoxStartX + mBoxHeight
                        * mBoxRate)
                        - mScreenWidth;
            }
            // The box is past the left edge, so the host pans left by distance / mRatio and the
            // box is pinned at 0.
            if (mBoxStartX + mScreenStartX < mScreenStartX) {
                mActionListener.onChangePan(mDeltaX - (distance / mRatio), mDeltaY);
                mBoxStartX = 0;
            }

            if (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate > mScreenWidth
                    - mScreenStartX) {
                mActionListener.onChangePan(mDeltaX + (distance / mRatio), mDeltaY);
                mBoxStartX = (float) Math.floor(mScreenWidth - mScreenStartX - mScreenStartX
                        - mBoxHeight * mBoxRate);
            }

            // For a box above the top, getDistanceMoved tells how much moving the canvas can
            // absorb: with mBoxStartY -50 and disMoved -20 the canvas moves 20 and pans 30 /
            // mRatio; with -80 it only moves 50.
            if (mBoxStartY < 0) {
                float disMoved = getDistanceMoved(mCanvasRect.bottom);
                if (disMoved < 0) {
                    float deltaPan = ((-mBoxStartY) > (-disMoved) ? disMoved - mBoxStartY : 0);
                    float deltaMove = ((-mBoxStartY) > (-disMoved) ? -disMoved : -mBoxStartY);
                    mActionListener.onMoveCanvas(deltaMove);
                    if (deltaPan > 0) {
                        mActionListener.onChangePan(mDeltaX, mDeltaY - (deltaPan / mRatio));
                    }

                } else {
                    // If no canvas move is possible the whole overhang becomes upward pan.
                    mActionListener.onChangePan(mDeltaX, mDeltaY + (mBoxStartY / mRatio));
                }

                mBoxStartY = 0;
            }
        }
        // Positions are kept whole so the box, crop rect and handle line up.
        mBoxStartX = (float) Math.floor(mBoxStartX);
        mBoxStartY = (float) Math.floor(mBoxStartY);
        // Saving records the position and pan that the Enter button returns to.
        if (save) {
            mDeltaSaveX = mDeltaX;
            mBoxSaveStartX = mBoxStartX;
            mBoxSaveStartY = mBoxStartY;
        }

        // The drawing gets the reference background cut to the current box rect.
        if (mReferenceBackground != null) {
            mDrawing.setReferenceBitmap(mReferenceBackground, getStrokeBoxRectF());
        }
    }

    // Padding View 의 레이아웃 크기를 update한다
    void updateLayout() {
        // Clamps the pad inside the view, keeping its size; the top must also leave room for
        // mScreenStartY plus the largest box, and later rules win. It then rebuilds the strip,
        // layout params and handle position.
        float width = mPadRect.width();
        float height = mPadRect.height();

        if (mPadRect.left < 0) {
            mPadRect.left = 0;
            mPadRect.right = width;
        }
        if (mPadRect.right > mScreenWidth) {
            mPadRect.right = mScreenWidth;
            mPadRect.left = mScreenWidth - width;
        }
        if (mPadRect.top < 0) {
            mPadRect.top = 0;
            mPadRect.bottom = height;
        }
        // Keeps space above the pad for a box of maximum height.
        if (mPadRect.top < mScreenStartY + STROKE_BOX_HEIGHT_MAX) {
            mPadRect.top = mScreenStartY + STROKE_BOX_HEIGHT_MAX;
            mPadRect.bottom = mPadRect.top + height;
        }

        // One pixel of tolerance avoids re-clamping a pad whose float bottom sits just past the
        // view.
        if (mPadRect.bottom > mScreenHeight + 1) {
            mPadRect.bottom = mScreenHeight;
            mPadRect.top = mScreenHeight - height;
        }

        // The strip keeps its width from mAutoMoveArea and follows the pad.
        if (isArabic) {
            mAutoMovingRect.set(mPadRect.left, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.left
                    + mAutoMoveArea, mPadRect.bottom);
        } else {
            mAutoMovingRect.set(mPadRect.left + mAutoMoveArea, mPadRect.top + BUTTON_HEIGHT * mOnePT,
                    mPadRect.right, mPadRect.bottom);
        }

        if (mDrawing != null) {
            RectF tmpRect = new RectF(mAutoMovingRect);
            tmpRect.offset(-mPadRect.left, -mPadRect.top);
            mDrawing.updateRect(tmpRect);
        }

        if (mRelative != null) {

            // Width and left margin are rounded up and the top margin down so the layout covers
            // the float rect.
            RelativeLayout.LayoutParams totalLayoutParams = new RelativeLayout.LayoutParams(
                    (int) Math.ceil(mPadRect.width()), (int) Math.ceil(mPadRect.height()));

            if (isArabic) {
                totalLayoutParams.rightMargin = (int) Math.ceil(mScreenWidth - mPadRect.right);
            } else {
                totalLayoutParams.leftMargin = (int) Math.ceil(mPadRect.left);
            }
            totalLayoutParams.topMargin = (int) Math.floor(mPadRect.top);

            mRelative.setLayoutParams(totalLayoutParams);

            // The handle follows the strip's new inner edge.
            if (btMoveHandler != null) {
                btMoveHandler.setLayoutParams(makeMovingHandlerLP());
            }
        }
    }

    /**
     * View coordinates with the left and top floored and the right and bottom ceiled, so fractions
     * widen the rect: start 10.4 and width 245.3 give 10 to 256.
     */
    public RectF getStrokeBoxRectF() {
        RectF rect = new RectF();
        rect.left = (float) Math.floor(mBoxStartX + mScreenStartX);
        rect.top = (float) Math.floor(mBoxStartY + mScreenStartY);
        rect.right = (float) Math.ceil(mBoxStartX + mScreenStartX + (mBoxHeight * mBoxRate));
        rect.bottom = (float) Math.ceil(mBoxStartY + mScreenStartY + mBoxHeight);
        return rect;
    }

    // Returns the drawing area of the pad inside its border
    public RectF getDrawingPadRectF() {
        // Returns an empty rect after close; the top uses the bar height instead of the border.
        RectF rect = new RectF();
        if (mPadRect != null) {

            rect.left = mPadRect.left + STROKE_PAD_BORDER_WIDTH;
            rect.top = mPadRect.top + BUTTON_HEIGHT * mOnePT;
            rect.right = mPadRect.right - STROKE_PAD_BORDER_WIDTH;
            rect.bottom = mPadRect.bottom - STROKE_PAD_BORDER_WIDTH;
        }
        return rect;
    }

    /**
     * When the scaled bitmap is taller than the view, it returns the raw screen start if the
     * canvas bottom is above the view bottom, otherwise 0. When shorter, it is the centred gap
     * minus the gap below the canvas: view 1800, scaled height 1000, bottom 1500 gives 400 - 300 =
     * 100.
     */
    private float getDistanceMoved(float canvasBottom) {
        float disMove = 0;

        if ((mBitmapHeight * mRatio) > mScreenHeight) {
            disMove = canvasBottom < mScreenHeight ? mRealScreenStartY : 0;
        } else {
            disMove = (((mScreenHeight - (mBitmapHeight * mRatio)) / 2) - (mScreenHeight - canvasBottom));
        }
        return disMove;
    }

    /**
     * Vertical bounds always follow the raw start and pan: start 50, pan 100, ratio 2, height 1000
     * give top -150 and bottom 1850.
     */
    private RectF getCanvasRectF() {
        RectF canvas = new RectF();
        canvas.top = mRealScreenStartY - mDeltaY * mRatio;
        canvas.bottom = mRealScreenStartY - mDeltaY * mRatio + mBitmapHeight * mRatio;

        // A positive X start means the canvas sits at that offset and horizontal pan is ignored;
        // otherwise the left edge is -mDeltaX * mRatio.
        if (mScreenStartX > 0) {
            canvas.left = mScreenStartX;
            canvas.right = mScreenStartX + mBitmapWidth * mRatio;
        } else {
            canvas.left = 0 - mDeltaX * mRatio;
            canvas.right = 0 - mDeltaX * mRatio + mBitmapWidth * mRatio;
        }
        return canvas;
    }

    /**
     * Returns the live rect, so changes made by callers move the pad without the layout being
     * updated.
     */
    public RectF getPadRectF() {
        return mPadRect;
    }

    /**
     * Smallest of the pad drawing height, the usable view width divided by mBoxRate, and the view
     * height minus the pad and half the line width: e.g. 280, 302 and 1570 give 280.
     */
    private float getStrokeBoxHeightMax() {

        float maxValue = Math
                .min(Math.min(mPadRect.width() / mBoxRate, (mScreenWidth - mScreenStartX * 2)
                        /
                        mBoxRate), mScreenHeight - mPadRect.height() - STROKE_BOX_WIDTH / 2.0f);

        return maxValue;
    }

    /**
     * The drawing area below the bar without border insets, unlike getDrawingPadRectF.
     */
    public RectF getDrawingRectF() {
        return new RectF(mPadRect.left, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.right,
                mPadRect.bottom);
    }

    /**
     * True only while pen input is being drawn in draw state.
     */
    public boolean isStroking() {

        if (mIsStrokeDrawing) {
            return mState == STATE_DRAW;
        } else {
            return false;
        }
    }

    public void setToolTipEnabled(boolean enable) {
        mIsToolTip = enable;
    }

    /**
     * The pointer drawable is also cleared on pen or mouse down in onTouchEvent while the tooltip
     * is on.
     */
    public void setPointerDrawable(Drawable d) {
        if (mHoverPointer != null) {
            mHoverPointer.setPointerDrawable(d);
        }
    }

    /**
     * After the first guard every path returns true. Pre-touch and auto-move consume the event,
     * multi-touch cancels the stroke, onTouchSelection sets the state, and only draw-state input
     * reaches the drawing.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // After close these are null, and the event is not consumed.
        if (mToolAndActionMap == null || mDrawing == null || mActionListener == null) {
            return false;
        }
        if (!mEnable) {
            return true;
        }
        if (mActionListener.onPreTouch(event) || isPadAutoMoving) {
            return true;
        }

        // Multi-touch cancels the stroke and refills the pad; an eraser or remover gesture still
        // moving is ended with its last event as ACTION_UP so the host gets a complete gesture.
        if (event.getPointerCount() > 1) {
            mActionListener.onCancelStroke();
            refresh();
            if (false == updateFrameAndPadBuffers(false)) {
                updateFrameBuffer();
            }
            if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE &&
                    (preToolType == 3 || preToolType == 4)) {
                preEvent.setAction(MotionEvent.ACTION_UP);
                mActionListener.onViewTouchEvent(preEvent, mBoxStartX + mScreenStartX,
                        mBoxStartY + mScreenStartY,
                        mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT), mBoxHeight
                                / (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                preEvent = null;
            }
            return true;
        }

        onTouchSelection(event);

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Drawing area bounds in drawing-local coordinates, used to decide whether eraser and
        // remover input lies inside.
        RectF tmpRect = new RectF(0, 0, mPadRect.width(), mPadRect.height() - BUTTON_HEIGHT * mOnePT);
        if (mState == STATE_DRAW) {

            // Shifts the caller's event in place into drawing-local coordinates; onPostTouch later
            // gets it in that form.
            event.offsetLocation(-mPadRect.left, -(mPadRect.top + BUTTON_HEIGHT * mOnePT));
            // Tool types without an entry give 0, which does no drawing.
            int type = mToolAndActionMap.get(event.getToolType(0));

            // The haptic helper may consume the event.
            if (mSpenHapticSound != null && mSpenHapticSound.onTouchHaptic(event, type)) {
                return true;
            }

            if (event.getPointerCount() >= 2) {
                mIsMultiTouch = true;
            } else {
                mIsMultiTouch = false;
            }
            // On a tool change the pad is refilled and the previous gesture, if moving, is ended:
            // a pen stroke is cancelled, while eraser and remover get a synthesized ACTION_UP.
            if (preToolType != type) {
                refresh();
                if (false == updateFrameAndPadBuffers(false)) {
                    updateFrameBuffer();
                }
                if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (preToolType == 2) {

                        mActionListener.onCancelStroke();
                        preEvent = null;
                    }
                    if (preToolType == 3) {
                        preEvent.setAction(MotionEvent.ACTION_UP);
                        mDrawing.onTouchEraser(preEvent);
                        preEvent = null;
                    }
                    if (preToolType == 4) {
                        preEvent.setAction(MotionEvent.ACTION_UP);
                        mDrawing.onTouchRemover(preEvent);
                        preEvent = null;
                    }
                }
            }
            if (type == 2) {
                // Pen or mouse down with the tooltip on hides the hover pointer while drawing.
                if (action == MotionEvent.ACTION_DOWN && mIsToolTip &&
                        (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                    // Remove pointer
                    mHoverPointer.setPointerDrawable(null);
                }

                mIsStrokeDrawing = true;
                mDrawing.onTouchInput(event);
                // The copy keeps drawing-local coordinates for later synthesized ends.
                preEvent = MotionEvent.obtain(event);
            } else {
                mIsStrokeDrawing = false;
                if (type == 3 || type == 4 || type == 5) {

                    // Inside the area, a move with no previous event is turned into ACTION_DOWN so
                    // a gesture entering from outside starts cleanly.
                    if (tmpRect.contains(event.getX(), event.getY())) {
                        if (action == MotionEvent.ACTION_MOVE && preEvent == null) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                        }

                        if (type == 3) {
                            mDrawing.onTouchEraser(event);
                        } else if (type == 4) {
                            mDrawing.onTouchRemover(event);
                        }

                        // The host gets the event with the box origin and pad-to-box scale; e.g.
                        // box 70 and drawing 280 give 0.25.
                        if (!mIsMultiTouch) {
                            mActionListener.onViewTouchEvent(event,
                                    mBoxStartX + mScreenStartX, mBoxStartY + mScreenStartY,
                                    mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT),
                                    mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                        }

                        // The end of a gesture runs a full updatePad; moves only refill the
                        // buffers.
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            updatePad();
                        } else {
                            if (false == updateFrameAndPadBuffers(false)) {
                                updateFrameBuffer();
                            }
                        }

                        preEvent = MotionEvent.obtain(event);
                    } else {
                        // Leaving the area during a move, or a cancel, ends the gesture with
                        // ACTION_UP and a full pad update.
                        if (preEvent != null
                                && (preEvent.getAction() == MotionEvent.ACTION_MOVE || event
                                        .getAction() == MotionEvent.ACTION_CANCEL)) {

                            event.setAction(MotionEvent.ACTION_UP);

                            if (type == 3) {
                                mDrawing.onTouchEraser(event);
                            } else if (type == 4) {
                                mDrawing.onTouchRemover(event);
                            }
                            if (!mIsMultiTouch) {
                                mActionListener.onViewTouchEvent(event,
                                        mBoxStartX + mScreenStartX, mBoxStartY + mScreenStartY,
                                        mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT),
                                        mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                            }
                            preEvent = null;
                            updatePad();
                        }
                    }
                }
            }

            // Updated only for draw-state events, so tool changes are noticed between drawing
            // touches.
            preToolType = type;
        }
        // Both branches return true, so the host's result has no effect on consumption.
        if (mActionListener != null && mActionListener.onPostTouch(event)) {
            return true;
        }

        return true;
    }

    // 터치에 의한 영역 입력 값을 받는다.
    private boolean onTouchSelection(MotionEvent event) {
        // Returns true unless the drawing is gone; onTouchEvent ignores the result.
        if (mDrawing == null) {
            return false;
        }
        RectF tmpRect = new RectF();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX(), y = event.getY();
        // Deltas are previous minus current, so a finger moving right by 50 gives dx -50, and
        // moves subtract them.
        float dx = mPrePoint.x - x;
        float dy = mPrePoint.y - y;
        switch (action) {
        // Stroke_Box, Padding_View 영역을 터치한 경우
            case MotionEvent.ACTION_DOWN:
                mPrePoint.x = x;
                mPrePoint.y = y;
                // Down on the pad: the bar's middle 140 px starts a pad move, the rest of the bar
                // does nothing, the drawing area draws, and the handle area at the strip edge
                // adjusts the strip.
                if (mPadRect.contains(x, y)) {

                    tmpRect.set(
                            mPadRect.left,
                            mPadRect.top,
                            mPadRect.right,
                            mPadRect.top + BUTTON_HEIGHT * mOnePT);
                    // 버튼 바를 터치할 때(mState = STATE_PAD_MOVE)
                    if (tmpRect.contains(x, y)) {
                        // The grab zone is 70 px to each side of the pad centre, checked only
                        // inside the bar.
                        tmpRect.set(mPadRect.left + mPadRect.width() / 2 - 70,
                                mPadRect.top,
                                mPadRect.left + mPadRect.width() / 2 + 70,
                                mPadRect.bottom);
                        if (tmpRect.contains(x, y)) {
                            mState = STATE_PAD_MOVE;
                        } else {
                            mState = STATE_NONE;
                        }
                        // 캔버스를 터치할 때(mState = STATE_DRAW)
                    } else {
                        mState = STATE_DRAW;
                        // The handle's hit area is centred on the strip's inner edge, the right
                        // edge in right-to-left mode and the left otherwise, and reaches the
                        // handle height up from the bottom.
                        if (isArabic) {
                            tmpRect.set(
                                    mAutoMovingRect.right
                                            - (int) ((PAD_HANDLE_WIDTH / 2.0f) * mOnePT),
                                    mAutoMovingRect.bottom
                                            - (int) (PAD_HANDLE_HEIGHT * mOnePT),
                                    mAutoMovingRect.right
                                            + (int) ((PAD_HANDLE_WIDTH / 2.0f) * mOnePT),
                                    mAutoMovingRect.bottom);
                        } else {
                            tmpRect.set(
                                    mAutoMovingRect.left
                                            - (int) ((PAD_HANDLE_WIDTH / 2.0f) * mOnePT),
                                    mAutoMovingRect.bottom
                                            - (int) (PAD_HANDLE_HEIGHT * mOnePT),
                                    mAutoMovingRect.left
                                            + (int) ((PAD_HANDLE_WIDTH / 2.0f) * mOnePT),
                                    mAutoMovingRect.bottom);
                        }
                        // 이동을 위한 영역 선택할때
                        if (tmpRect.contains(x, y)) {
                            mState = STATE_PAD_MOVING_RECT;
                        }
                    }
                    // Stroke Box 영역을 터치할 때
                } else if (getStrokeBoxRectF().contains((int) x, (int) y)) {
                    // Down on the box moves it, unless the point is in the resize corner, which
                    // matches the corner where BoxView draws the handle.
                    mState = STATE_BOX_MOVE;

                    // Resize 를 위한 영역을 선택한 경우(mState = STATE_BOX_RESIZE)
                    if (isArabic) {
                        tmpRect.set((int) (mBoxStartX + mScreenStartX),
                                (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE
                                        * mOnePT),
                                (int) (mBoxStartX + mScreenStartX + STROKE_BOX_RESIZE * mOnePT),
                                (int) (mBoxStartY + mScreenStartY + mBoxHeight));
                        tmpRect.offset(STROKE_BOX_RESIZE_GAP, -STROKE_BOX_RESIZE_GAP);
                    } else {
                        tmpRect.set(
                                (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate - STROKE_BOX_RESIZE
                                        * mOnePT),
                                (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE
                                        * mOnePT),
                                (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate + STROKE_BOX_RESIZE
                                        * mOnePT),
                                (int) (mBoxStartY + mScreenStartY + mBoxHeight + STROKE_BOX_RESIZE
                                        * mOnePT));
                        tmpRect.offset(-STROKE_BOX_RESIZE_GAP, -STROKE_BOX_RESIZE_GAP);
                    }
                    if (tmpRect.contains(x, y)) {
                        mState = STATE_BOX_RESIZE;
                    }
                } else {
                    mState = STATE_NONE;
                }
                // Starting a box move or resize asks the host to crop the box region for the pad.
                if (mState == STATE_BOX_MOVE || mState == STATE_BOX_RESIZE) {
                    updateFrameAndPadBuffers(true);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer also ends a box or pad gesture; only a finished box move saves
                // the position as the Enter return point.
                if (mState == STATE_BOX_MOVE || mState == STATE_PAD_MOVE
                        || mState == STATE_BOX_RESIZE) {
                    // Resize 를 했을 때, Slider 의 Resize 를 적용한다.
                    if (mState == STATE_BOX_RESIZE) {
                        // A finished resize tells the drawing the new height.
                        mDrawing.setBoxHeight(mBoxHeight);
                    }

                    mBoxStartX = (float) Math.floor(mBoxStartX);
                    mBoxStartY = (float) Math.floor(mBoxStartY);
                    updateBox(mState == STATE_BOX_MOVE, 0);
                    updatePad();

                    mState = STATE_NONE;
                }

                break;
            case MotionEvent.ACTION_MOVE:
            // Stroke Box 이동과 관련한 경우
                if (mState == STATE_BOX_MOVE) {
                    // The box follows the finger, then checkBox keeps it on the canvas.
                    mBoxStartX = mBoxStartX - dx;
                    mBoxStartY = mBoxStartY - dy;
                    checkBox();
                    // Stroke Box Resize 와 관련한 경우
                } else if (mState == STATE_BOX_RESIZE) {
                    if (mBoxHeightChange) {
                        // The right edge is kept so a resize in right-to-left mode can stay
                        // anchored on that side.
                        float mBoxEndX = (float) Math.ceil(mBoxStartX + (mBoxHeight * mBoxRate));
                        // Height is the finger's Y minus the box top in view coordinates; in the
                        // normal direction only checkBox limits it.
                        mBoxHeight = event.getY() - mBoxStartY - mScreenStartY;
                        mBoxHeight = (float) Math.floor(mBoxHeight);

                        if (isArabic) {

                            if (mBoxHeight < STROKE_BOX_HEIGHT_LIMIT) {
                                mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
                            }

                            // In right-to-left mode the box width is capped at the pad width, and
                            // the start is moved so the right edge stays: end 500, height 100 and
                            // rate 3 give start 200.
                            if (mBoxHeight * mBoxRate > (float) mPadRect.width()) {
                                mBoxHeight = (float) mPadRect.width() / mBoxRate;
                            }
                            mBoxStartX = mBoxEndX - mBoxHeight * mBoxRate;
                        }

                        checkBox();
                    }
                    // Padding View 를 선택하여 이동할 때
                } else if (mState == STATE_PAD_MOVE) {
                    // dx, dy 로 모두 이동 한다.
                    mPadRect.offset(-dx, -dy);
                    // Padding View 를 업데이트 하고 최하단 위치에 대한 예외처리를 실시한다.
                    updateLayout();
                    // Padding View 가 canvas 하단 보다 내려간 경우 canvas 를 이동시킨다.
                    if (mPadRect.top > mCanvasRect.bottom) {
                        // Keeps the gap between the box top and the canvas bottom while the host
                        // moves the canvas, then snaps the pad top to the canvas bottom.
                        float delta = mCanvasRect.bottom - mBoxStartY - mScreenStartY;

                        mActionListener.onMoveCanvas(mPadRect.top - mCanvasRect.bottom);
                        mBoxStartY = mCanvasRect.bottom - delta - mScreenStartY;
                        mPadRect.offset(0, mCanvasRect.bottom - mPadRect.top);
                    }

                } else if (mState == STATE_PAD_MOVING_RECT) {
                    // In right-to-left mode the strip width stays between a fifth and a half of
                    // the pad width; e.g. with pad 1000 and area 200, dragging right by 50 gives
                    // 250.
                    if (isArabic) {
                        mAutoMoveArea = mAutoMoveArea - dx;
                        if (mAutoMoveArea > (mPadRect.width() / 2)) {
                            mAutoMoveArea = mPadRect.width() / 2;
                        }
                        if (mAutoMoveArea < (mPadRect.width() / 5)) {
                            mAutoMoveArea = mPadRect.width() / 5;
                        }
                        mAutoMovingRect.right = mPadRect.left + mAutoMoveArea;
                    } else {
                        // In the normal direction the inner edge stays between half and four
                        // fifths of the pad width: area 800 dragged right by 50 is clamped back to
                        // 800.
                        mAutoMoveArea = mAutoMoveArea - dx;

                        if (mAutoMoveArea < (mPadRect.width() / 2)) {
                            mAutoMoveArea = mPadRect.width() / 2;
                        }
                        if (mAutoMoveArea > ((mPadRect.width() * 4) / 5)) {
                            mAutoMoveArea = (mPadRect.width() * 4) / 5;
                        }
                        mAutoMovingRect.left = mPadRect.left + mAutoMoveArea;
                    }

                    // The drawing gets the strip in pad-local coordinates.
                    tmpRect.set(mAutoMovingRect);
                    tmpRect.offset(-mPadRect.left, -mPadRect.top);

                    if (btMoveHandler != null) {
                        btMoveHandler.setLayoutParams(makeMovingHandlerLP());
                        invalidate();
                    }
                    mDrawing.updateRect(tmpRect);
                }
                // Stored after handling, so the next move's delta is measured from this event.
                mPrePoint.x = x;
                mPrePoint.y = y;

                if (mState == STATE_BOX_RESIZE || mState == STATE_PAD_MOVE
                        || mState == STATE_PAD_MOVING_RECT || mState == STATE_BOX_MOVE) {

                    // Box move and resize refill the pad live from the drawing's frame buffer,
                    // without a host crop.
                    if (mState == STATE_BOX_RESIZE || mState == STATE_BOX_MOVE) {
                        refresh();
                        updateFrameBuffer();
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Only while started with the tooltip on: inside the drawing area a custom icon is set, with a
     * pen preview only in draw state; elsewhere or on exit the icon is removed. The event is
     * always reported as handled.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (mEnable && mIsToolTip && mHoverPointer != null && mDrawing != null) {
            RectF padDrawingRectF = getDrawingPadRectF();
            // Check focus area, set cursor image
            if (padDrawingRectF.contains(event.getX(), event.getY())
                    && event.getAction() != MotionEvent.ACTION_HOVER_EXIT) {
                // Set pen preview
                if (mState == STATE_DRAW) {
                    mHoverPointer.setPenHoverPoint(mDrawing.getPenName());
                } else {
                    mHoverPointer.setPenHoverPoint(null);
                }
                // Set cursor image when mState is draw
                mHoverPointer.setCustomHoveringSpenIcon();
            } else if (!padDrawingRectF.contains(event.getX(), event.getY())
                    || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                // Remove pointer
                mHoverPointer.removeHoveringIcon();
            }
        }
        return true;
    }

    /**
     * Builds the pad container: an optional ripple background, an inner layout for the drawing
     * inset by the border and placed below the bar, and the inflated bar whose first six children
     * must be image buttons and whose seventh is the drag image.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private RelativeLayout makeLayout() {

        // This local shadows the field; callers store the returned layout in mRelative.
        RelativeLayout mRelative = new RelativeLayout(mContext);
        RelativeLayout tmp = (RelativeLayout) mLayoutUtil
                .getLayout("engine_zoompad_layout_v41");

        ColorStateList colorStateList = new ColorStateList(
                new int[][] {
                    new int[] {android.R.attr.state_pressed}
                },
                new int[] {
                    Color.argb(30, 0, 0, 0)
                }
        );

        // Ripple backgrounds are set only above API 19.
        if (Build.VERSION.SDK_INT > 19) {
            mRelative.setBackground(new RippleDrawable(colorStateList, null, null));
        }

        RelativeLayout mDrawRelative = new RelativeLayout(mContext);
        // The drawing area is the pad minus both side borders in width, and minus the bar and
        // bottom border in height.
        RelativeLayout.LayoutParams drawingLayout = new RelativeLayout.LayoutParams(
                (int) (mPadRect.width() - (2 * STROKE_PAD_BORDER_WIDTH)), (int) (mPadRect.height() -
                        BUTTON_HEIGHT * mOnePT - STROKE_PAD_BORDER_WIDTH));
        if (isArabic) {
            drawingLayout.rightMargin = (int) Math.ceil(STROKE_PAD_BORDER_WIDTH);
        } else {
            drawingLayout.leftMargin = (int) Math.ceil(STROKE_PAD_BORDER_WIDTH);
        }
        drawingLayout.topMargin = (int) Math.floor(BUTTON_HEIGHT * mOnePT);

        mDrawRelative.setLayoutParams(drawingLayout);
        mRelative.addView(mDrawRelative);

        if (mDrawing != null) {
            mDrawRelative.addView(mDrawing);
            // The drawing's moving view sits in the outer layout so it is not clipped by the inner
            // drawing area.
            mRelative.addView(mDrawing.mPadMovingView);
        }

        ImageButton[] btnbar = new ImageButton[6];
        if (tmp != null) {
            mRelative.addView(tmp);
            String[] btnStrDesc = new String[] {
                    "move_left", "move_right", "enter", "move_up", "move_down", "close"
            };
            String[] btnStr = new String[] {
                    "left", "right", "enter", "up", "down", "close"
            };
            boolean[] btnEnable = new boolean[] {
                    mLeftButton, mRightButton, mEnterButton, mUpButton, mDownButton, true
            };

            for (int i = 0; i < 6; i++) {
                final int buttonIndex = i;
                // The cast and the index order assume the layout's first six children are the
                // image buttons in the same order as btnStr.
                btnbar[i] = (ImageButton) tmp.getChildAt(i);

                btnbar[i].setContentDescription(mTextUtil.setString("pen_string_" + btnStrDesc[i]));

                if (Build.VERSION.SDK_INT > 19) {
                    btnbar[i].setBackground(new RippleDrawable(colorStateList, null, null));
                }

                btnbar[i].setImageDrawable(mImageUtil.setDrawableImg(
                        "zoompad_menu_" + btnStr[i] + "_sdk4", (int) (BUTTON_WIDTH),
                        (int) (BUTTON_HEIGHT)));
                // Buttons 0 to 4 send their entry of buttonState to setButtonState; button 5 stops
                // the pad. Disabled buttons get no listener and alpha 77 of 255.
                if (btnEnable[i]) {
                    if (i < 5) {
                        btnbar[i].setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setButtonState(buttonState[buttonIndex], false);
                            }
                        });
                    } else {
                        btnbar[i].setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing is ignored while a stroke is still moving.
                                if (preEvent != null
                                        && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                    return;
                                }
                                stop();
                            }
                        });
                    }
                } else {
                    btnbar[i].setImageAlpha(77);
                }
            }

            // The seventh child is the drag image shown in the bar's middle, where
            // onTouchSelection starts pad moves.
            ImageView moveImage = (ImageView) tmp.getChildAt(6);

            moveImage.setImageDrawable(mImageUtil.setDrawableImg(
                    "zoompad_handler_sdk4", (int) (PAD_HANDLER_WIDTH),
                    (int) (BUTTON_HEIGHT)));

        }

        return mRelative;
    }

    /**
     * Looks the name up in the app package first and then in the SDK package, resizes it, and
     * returns a BitmapDrawable's own bitmap or draws any other drawable onto a new ARGB_8888
     * bitmap at intrinsic size. Returns null if it is not found or resources are missing.
     */
    Bitmap setDrawableBitmap(String drawableName, int width, int height) {

        if (mContext == null || mSdkResources == null) {
            return null;
        }
        Drawable drawable = null;

        int mDrawableResID = mContext.getResources().getIdentifier(
                drawableName, "drawable", mContext.getPackageName());
        // A zero identifier means the app package has no such drawable, so the SDK resources are
        // tried.
        if (mDrawableResID == 0) {
            mDrawableResID = mSdkResources.getIdentifier(drawableName, "drawable",
                    Spen.getSpenPackageName());
            if (mDrawableResID == 0) {
                return null;
            }
            drawable = mImageUtil.resizeImage(mSdkResources, mDrawableResID, width, height, false);
            Bitmap bitmap = null;
            if (drawable != null) {
                // The drawable's own bitmap is returned without copying, and close recycles it.
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                        .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            return bitmap;
        }

        drawable = mImageUtil.resizeImage(mContext.getResources(), mDrawableResID, width, height,
                false);
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    //drawing에 있는 refresh함수를 실행합니다.
    public void refresh() {
        // Redraws the drawing's content; the buffer fills that follow depend on it being done
        // first.
        if (mDrawing != null)
            mDrawing.refresh();
    }

    // Moves the stroke box automatically after a stroke ends inside the auto-moving area.
    private static class MoveHandler extends Handler {
        /**
         * Weak, so a pending message does nothing once the view is gone.
         */
        private final WeakReference<SpenNotePad> mSpenNotePad;
        private boolean mIsMoving = false;
        /**
         * Delay in ms between the pen lifting in the strip and the automatic box advance.
         */
        private static final int MOVING_DELAY = 600;
        private static final int MOVING_MESSAGE = 1;
        /**
         * Largest pad-local X of a stroke end since the last reset; it sets how far the box
         * advances.
         */
        private float mLastX;

        MoveHandler(SpenNotePad view) {
            mSpenNotePad = new WeakReference<SpenNotePad>(view);
        }

        /**
         * Enabling only raises mLastX, so ends at 850 then 820 keep 850; disabling resets it to 0.
         */
        public void setMovingEnabled(boolean enable, float x) {
            mIsMoving = enable;
            if (mIsMoving) {
                if (mLastX < x) {
                    mLastX = x;
                }
            } else {
                mLastX = 0;
            }
        }

        public boolean isMovingEnabled() {
            return mIsMoving;
        }

        /**
         * On the move message it either goes to the next line via Enter when the box is already at
         * its line end, or advances the box in proportion to mLastX, then clamps, pans, refreshes
         * and animates as a button move does.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MOVING_MESSAGE:
                    // Nothing happens if the view is collected or has no host listener.
                    SpenNotePad padView = mSpenNotePad.get();
                    if (padView == null || padView.mActionListener == null) {
                        return;
                    }

                    // The old position feeds the slide animations.
                    float currentX = padView.mBoxStartX, currentY = padView.mBoxStartY;
                    // Resetting the state keeps the next touch from continuing a stale gesture.
                    padView.mState = STATE_NONE;

                    if (padView.isArabic) {
                        // The box reached the left edge: go to the next line
                        if ((padView.mBoxStartX <= (1 * padView.mOnePT))
                                && (padView.mDeltaX == 0)) {
                            padView.setButtonState(STATE_BTN_ENTER, true);
                            return;
                        }
                        // Right-to-left mode moves left by (padWidth - mLastX - padWidth / 10) *
                        // boxWidth / padWidth; pad 1000, mLastX 150 and box 250 give 187.5.
                        padView.mBoxStartX = padView.mBoxStartX
                                - ((padView.mPadRect.width() - mLastX - (padView.mPadRect.width() / 10)) * (padView.mBoxHeight * padView.mBoxRate))
                                / padView.mPadRect.width();
                    } else {
                        // Already at the right edge, within 1 dp, with pan at the max, the message
                        // acts as Enter.
                        if ((padView.mBoxStartX + padView.mScreenStartX
                                + padView.mBoxHeight * padView.mBoxRate + (1 * padView.mOnePT)) >= (padView.mScreenWidth - padView.mScreenStartX)
                                && (padView.mDeltaX == padView.mMaxDeltaX)) {
                            padView.setButtonState(STATE_BTN_ENTER, true);
                            return;
                        }
                        // Moves right by (mLastX - padWidth / 10) * boxWidth / padWidth: pad 1000,
                        // mLastX 900 and box 250 give 200.
                        padView.mBoxStartX = padView.mBoxStartX
                                + (mLastX - (padView.mPadRect.width() / 10)) * (padView.mBoxHeight * padView.mBoxRate)
                                / padView.mPadRect.width();
                    }

                    // mLastX is kept until the next pen-down resets it.
                    mIsMoving = false;

                    // How far the box's right edge now passes the view width, e.g. start 950,
                    // width 250 and view 1080 give 120; updateBox uses it as the pan distance.
                    float dis = padView.mBoxStartX
                            + padView.mBoxHeight * padView.mBoxRate - padView.mScreenWidth;

                    Log.d(TAG, "move panning" + dis);

                    // The same clamp, pan, refresh and animate order as setButtonState.
                    padView.checkBox();
                    padView.updateBox(false, dis);
                    padView.updatePad();
                    padView.setBoxAnimation(currentX, padView.mBoxStartX, currentY, padView.mBoxStartY);

                    padView.setPadDrawingAnimation(currentX, padView.mBoxStartX, currentY,
                            padView.mBoxStartY);

            }
        }
    }
}
