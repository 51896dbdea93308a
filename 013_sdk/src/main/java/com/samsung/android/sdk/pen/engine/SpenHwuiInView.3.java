package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface,
            ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    private long nativeCanvas;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenControlListener mControlListener = null;
    private SpenColorPickerListener   mColorPickerListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private SpenControlBase mControl;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private long mHoverEnterTime = -1;
    private SpenHyperTextSpan mHoverSpan = null;
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1.f;
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;
    private SpenNotePad mNotePad;
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1;
    private float mStretchYRatio = 1;
    private boolean mIsTouchPre = false;
    private SpenHapticSound mSpenHapticSound;
    private SpenGLImageAnimation mImageAnimation;

    @Override
    public boolean setForceStretchView(boolean isStretch, int width, int height) {
        // Without a native canvas nothing is stored and false is returned.
        if (nativeCanvas == 0) {
            return false;
        }
        StretchInfo info = new StretchInfo();

        mIsStretch = isStretch;
        info.isStretch = isStretch;
        mStretchWidth = width;
        info.stretchWidth = width;
        mStretchHeight = height;
        info.stretchHeight = height;

        mStretchYRatio = 1;
        mStretchXRatio = 1;
        // A stretch ratio is computed only for a positive bitmap dimension; otherwise it stays 1,
        // which also avoids dividing by zero. For example, stretch width 2000 over bitmap width
        // 1000 gives 2.
        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float) mStretchWidth / (float) mBitmapWidth;
            }
            if (mBitmapHeight > 0) {
                mStretchYRatio = (float) mStretchHeight / (float) mBitmapHeight;
            }
        }

        ArrayList<Object> temp_objList = new ArrayList<Object>();
        temp_objList.add(info);
        // Hands the stretch settings to the native canvas as a one-element list under command 1.
        Native_command(nativeCanvas, 1,
                temp_objList, temp_objList.size());

        // The stretch ratios change the scroll limits and the scaled page size, so these are
        // recomputed at once.
        deltaZoomSizeChanged();

        info = null;
        return true;
    }

    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsStretch) {
            // Scroll limit in bitmap units: the content size minus the part visible on screen. For
            // example, bitmap 1000 wide, screen 800, ratio 2 gives 400 visible and a limit of 600.
            // When stretched, the stretched size is divided back by the stretch ratio.
            mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        }
        // Content narrower than the visible area cannot scroll, so the limit floors at 0.
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }

        // Only the upper bound is enforced here, so a larger pan left over from the previous zoom
        // or size snaps back inside the content.
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        if (mIsStretch) {
            mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
        } else {
            mMaxDeltaY = (mBitmapHeight - mScreenHeight / mRatio);
        }
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }

        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        if (mIsStretch) {
            mRatioBitmapWidth  = (int) (mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth  = (int) (mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
        }

        // Visible page area on screen: the scaled page size capped at the screen size, e.g.
        // min(2000, 800) = 800.
        mRtoBmpItstScrWidth  = (mRatioBitmapWidth < mScreenWidth)
                        ? mRatioBitmapWidth  : mScreenWidth;
        mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight)
                        ? mRatioBitmapHeight : mScreenHeight;

        // Centres the page horizontally when it is narrower than the screen. For example, a
        // 600-wide scaled page on an 800-wide screen starts at x = 100.
        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0F);
        // The vertical start is recomputed only when a note pad exists and is disabled; otherwise
        // the previous value is kept.
        if (mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0F);
        }
    }

    private void deltaZoomSizeChanged() {
        // The limits must be recomputed and the deltas clamped first, so the gesture detector,
        // scroll bar and haptics below all receive the clamped values.
        getVariableForOnUpdateCanvas();

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }
        if (mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY,
                    mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                    mScreenStartX, mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                    mScreenStartX, mScreenStartY);
        }


        Log.d("SpenHwuiInView", "onZoom." + " dx : " + mDeltaX + ", dy : "
                + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX
                + ", MaxDy : " + mMaxDeltaY);
    }
    private void onZoom(float deltaX, float deltaY, float ratio) {
        if (nativeCanvas == 0) {
            return;
        }

        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;

        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        if (mPageDragHandler != null) {
            // Runs after deltaZoomSizeChanged, so the page drag handler sees the clamped vertical
            // pan.
            mPageDragHandler.setPanY(mDeltaY);
        }

        if (mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if (mZoomListener != null) {
            // The listener gets the values as passed in, which may differ from the clamped mDeltaX
            // and mDeltaY used everywhere else.
            mZoomListener.onZoom(deltaX, deltaY, ratio);
        }

        if (mControl != null) {
            // Text boxes and shapes refit to the new zoom before the control's own onZoom runs.
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox) mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape) mControl).fitInternal(false);
            }

            mControl.onZoom();
        }
    }

    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenHwuiInView", "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            if (mControl != null && (mControl instanceof SpenTextBoxInterface)) {
                // x and y are shifted by the screen start offset before the control's pixel is
                // read.
                int pixelColor = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);

                // Blend the control's pixel over the picked canvas color.
                if (pixelColor != 0) {
                    // Weights the control pixel by its own alpha, and the result is always opaque.
                    // For example, alpha 128 gives about 50% of each colour.
                    float a0 = Color.alpha(pixelColor) / 255f;
                    float a1 = 1f - a0;
                    color = Color.argb(
                            255,
                            (int)(Color.red(pixelColor) * a0 + Color.red(color) * a1),
                            (int)(Color.green(pixelColor) * a0 + Color.green(color) * a1),
                            (int)(Color.blue(pixelColor) * a0 + Color.blue(color) * a1));
                }
            }

            mColorPickerListener.onChanged(color, x, y);
        }
    }

    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
    }

    /**
     * Both listeners are notified. The plain replay listener does not receive the layer id.
     */
    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    private void onCompleted() {
        Log.d("SpenHwuiInView", "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    private boolean onSelectObject(
            ArrayList<SpenObjectBase> objectList,
            int toolType, int pressType, float x, float y, int userdata) {

        // Pressing again with press type 0 on the same selection while a control is open is
        // ignored. equals compares the lists element by element.
        if (mControl != null && pressType == 0 && objectList.equals(mSelectObjectList)) {
            return false;
        }

        if (mControl != null) {
            // A control that refuses touch stays open, and the new selection is rejected.
            if (!mControl.isTouchEnabled()) {
                return false;
            }
            closeControl();
        }

        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<SpenObjectBase>();
        }
        // The new list is recorded even when it is null or empty, before those cases are rejected
        // below.
        mSelectObjectList = objectList;

        if (objectList == null) {
            Log.d("SpenHwuiInView", "onSelectObject ObjectList is nulll");
            return false;
        } else if (objectList.size() == 0) {
            Log.d("SpenHwuiInView", "onSelectObject : selected list size is zero.");
            return false;
        }

        final ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
        final ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
        final ArrayList<Integer> styleList = new ArrayList<Integer>();
        PointF point = new PointF(x, y);
        RectF tempRelativeRectF = new RectF();
        SpenObjectBase tempObject = null;
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d("SpenHwuiInView", "onSelectObject : objectList.size() ="
                + objectList.size());

        for (int i = 0; i < objectList.size(); i++) {
            tempObject = objectList.get(i);
            // One null entry aborts the whole selection.
            if (tempObject == null) {
                Log.d("SpenHwuiInView", "onSelectObject : object is null.");
                return false;
            }
            Rect relativeRect = new Rect();
            // Converts each object's document rect to screen coordinates using the current pan and
            // zoom, rounded to whole pixels.
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF,
                    tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);
            relativeObjectRectList.add(relativeRect);
            boundaryRect.union(relativeRect);
        }
        Log.d("SpenHwuiInView", "onSelectObject : boundaryRect finished");
        // Default style 0. The control listener may change index 0, which is read back when the
        // control is built.
        styleList.add(0);

        if (objectList.size() > 1) {
            if (mControlListener != null) {
                boolean continueProcess = mControlListener.onCreated(objectList,
                        relativeObjectRectList, menuList, styleList, pressType, point);
                // A listener returning false takes over the selection. Here that happens before
                // the page doc selects anything, and true still reports the event as handled.
                if (!continueProcess) {
                    return true;
                }
            }

            // Objects are selected in the page doc only when nothing is selected yet, so an
            // existing selection is left as it is.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            SpenControlList control = new SpenControlList(mContext, mPageDoc);

            control.setStyle(styleList.get(0));
            control.setContextMenu(menuList);
            control.setObject(objectList);
            setControl(control);
            return true;
        } else {
            SpenObjectBase object = objectList.get(0);

            SpenControlBase control;
            control = null;
            // For a single object the page doc selection happens before the listener is asked, the
            // reverse of the multi-object path.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(object);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            boolean isEditable = true;

            // Types without a case leave the control null. The listener is still called, and the
            // method then returns false.
            switch (object.getType()) {
                case 1:
                    Log.d("SpenHwuiInView", "TYPE_STROKE");
                    SpenControlStroke controlStroke;
                    controlStroke = new SpenControlStroke(mContext, mPageDoc);
                    controlStroke.setObject((SpenObjectStroke) object);
                    control = controlStroke;

                    break;
                case 2:
                    Log.d("SpenHwuiInView", "TYPE_TEXT_BOX");
                    SpenObjectTextBox textObject = null;

                    // Not editable while any tool is in hypertext mode (6) or on hover press.
                    if (getToolTypeAction(1) == 6
                            || getToolTypeAction(2) == 6
                            || getToolTypeAction(3) == 6
                            || getToolTypeAction(4) == 6
                            || pressType == 2) {
                        isEditable = false;
                    }
                    if (mTextSettingInfo == null) {
                        mTextSettingInfo = new SpenSettingTextInfo();
                    }
                    SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                    textObject = (SpenObjectTextBox) object;
                    SpenControlTextBox controlTextbox = new SpenControlTextBox(mContext, mPageDoc);
                    controlTextbox.setObject(textObject);
                    // The soft keyboard can open only for an editable text box selected with press
                    // type 0.
                    if (pressType == 0) {
                        if (isEditable) {
                            controlTextbox.setShowSoftInputEnable(mIsTouchPre);
                        }
                    }
                    controlTextbox.setEditable(isEditable);
                    control = controlTextbox;
                    break;

                case 3:
                    Log.d("SpenHwuiInView", "TYPE_IMAGE");
                    SpenControlImage controlImage;
                    controlImage = new SpenControlImage(mContext, mPageDoc);
                    controlImage.setObject((SpenObjectImage) object);
                    control = controlImage;
                    break;
                case 4:
                    Log.d("SpenHwuiInView", "TYPE_CONTAINER");
                    SpenControlContainer controlContainer;
                    controlContainer = new SpenControlContainer(mContext, mPageDoc);
                    controlContainer.setObject((SpenObjectContainer) object);
                    control = controlContainer;
                    break;
                case 7:
                    Log.d("SpenHwuiInView", "TYPE_SHAPE");
                    boolean isEditableShape = false;
                    // Editable only when a tool is in shape mode (7) and the press type is 1.
                    if ((getToolTypeAction(1) == 7
                            || getToolTypeAction(2) == 7
                            || getToolTypeAction(3) == 7)
                            && pressType == 1) {
                        isEditableShape = true;
                    }
                    if (mTextSettingInfo == null) {
                        mTextSettingInfo = new SpenSettingTextInfo();
                    }
                    SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                    SpenControlShape controlShape = new SpenControlShape(mContext, mPageDoc);
                    controlShape.setObject((SpenObjectShape) object);
                    if (isEditableShape) {
                        controlShape.setShowSoftInputEnable(mIsTouchPre);
                    }
                    controlShape.setEditable(isEditableShape);
                    control = controlShape;
                    break;
                case 8:
                    Log.d("SpenHwuiInView", "TYPE_LINE");
                    SpenControlLine controlLine;
                    controlLine = new SpenControlLine(mContext, mPageDoc);
                    controlLine.setObject((SpenObjectLine) object);
                    control = controlLine;
                    break;

                default:
                    break;
            }

            if (mControlListener != null) {
                boolean continueProcess = mControlListener.onCreated(objectList,
                        relativeObjectRectList, menuList, styleList, pressType, point);
                if (!continueProcess) {
                    return true;
                }
            }

            if (control != null) {
                control.setStyle(styleList.get(0));
                control.setContextMenu(menuList);

                control.setFocusable(true);
                control.requestFocus();
                control.setNextFocusDownId(240784);

                // When the control gains focus, a right-arrow key down is sent to whichever
                // control is current at that moment.
                control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && (mControl != null)) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }

                    }
                });

                setControl(control);
                return true;
            }
        }
        return false;
    }

    private void onHyperText(String text, int setting, int handle) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase textBox = mPageDoc.getObjectByRuntimeHandle(handle);
            if (textBox.getType() == 2) {
                mHyperTextListener.onSelected(text, setting, (SpenObjectTextBox) textBox);
            } else if (textBox.getType() == 7) {
                SpenObjectTextBox temp = new SpenObjectTextBox(false);
                temp.setText(((SpenObjectShape) textBox).getText());
                temp.setTextSpan(((SpenObjectShape) textBox).getTextSpan());
                temp.setTextParagraph(((SpenObjectShape) textBox).getTextParagraph());
                mHyperTextListener.onSelected(text, setting, temp);
            }
        }
    }

    private void resetVariableForHoverHyperText() {
        // The popup is dismissed only if a span was being hovered.
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        // -1 marks that no hover is in progress.
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }
}
