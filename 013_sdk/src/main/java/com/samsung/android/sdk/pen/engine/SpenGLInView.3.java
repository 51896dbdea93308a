package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {

    private long nativeCanvas;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenControlListener mControlListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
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
    private int mScreenOrientation;

    private SpenTextMeasure mTextMeasure = null;
    private float mDeltaX = 0f;
    private float mDeltaY = 0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0f;
    private float mMaxDeltaY = 0f;

    private SpenNotePad mNotePad;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsTouchPre = false;

    private SpenHapticSound mSpenHapticSound;
    private SpenGLImageAnimation mImageAnimation;

    /**
     * Refreshes the pan, zoom and screen fields first, then pushes them to the gesture detector,
     * scroll bar and haptics. Pushing before the refresh would hand them stale values.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }

        if (mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d("SpenGLInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX
                + ", MaxDy : " + mMaxDeltaY);
    }

    private void onZoom(float centerX, float centerY, float ratio) {
        // Without a native canvas no state changes and no listener is told.
        if (nativeCanvas == 0) return;

        // The incoming centre becomes the pan offset. The zoom listener below receives the same
        // three arguments unchanged.
        mDeltaX = centerX;
        mDeltaY = centerY;
        mRatio = ratio;
        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        if(mPageDragHandler != null){
            mPageDragHandler.setPanY(mDeltaY);
        }

        if(mImageAnimation != null){
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if (mZoomListener != null) {
            mZoomListener.onZoom(centerX, centerY, ratio);
        }

        if (mControl != null) {
            // Text box and shape controls are refitted before onZoom so it works with the new
            // geometry.
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox) mControl).fitInternal(false);
            }else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape) mControl).fitInternal(false);
            }

            mControl.onZoom();
        }
    }

    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenGLInView", "onColorPickerChanged color" + color);

        if (mColorPickerListener != null) {
            // Only for text box controls: the picked color is blended under the control's pixel at
            // the same screen point, and the result is always opaque. For example, a control pixel
            // with alpha 128 and red 255 over picked red 0 gives red (int)(255 × 0.502) = 128. A
            // fully transparent pixel leaves the color unchanged.
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                // Blend with background color if color has alpha value.
                int controlColor = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
                if (controlColor != Color.TRANSPARENT) {
                    float alpha = (float) Color.alpha(controlColor) / 255;
                    float ialpha = 1 - alpha;

                    color = Color.argb(255, (int) ((float) Color.red(controlColor) * alpha + (float) Color.red(color) * ialpha)
                            , (int) ((float) Color.green(controlColor) * alpha + (float) Color.green(color) * ialpha)
                            , (int) ((float) Color.blue(controlColor) * alpha + (float) Color.blue(color) * ialpha));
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
     * The plain replay listener receives the same progress without the layer id.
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
        Log.d("SpenGLInView", "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Returns true when a control was installed or the control listener stopped processing, and
     * false otherwise. Reselecting the same list with press type 0 while a control is open is
     * ignored, and a control that is not touch-enabled blocks any new selection.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int toolType, int pressType, float x, float y, int userdata) {
        if (mControl != null && pressType == 0 && objectList.equals(mSelectObjectList)) {
            return false;
        }

        if (mControl != null) {
            if (!mControl.isTouchEnabled()) {
                return false;
            }

            closeControl();
        }

        // clear() empties the previous list object in place, so any other holder of that list sees
        // it empty.
        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<>();
        }
        // The incoming list is stored before the null and empty checks, so a rejected null or
        // empty list still replaces the previous selection.
        mSelectObjectList = objectList;
        if (objectList == null) {
            Log.d("SpenGLInView", "onSelectObject ObjectList is nulll");
            return false;
        }

        if (objectList.size() == 0) {
            Log.d("SpenGLInView", "onSelectObject : selected list size is zero.");
            return false;
        }

        ArrayList<Rect> relativeObjectRectList = new ArrayList<>();
        ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<>();
        ArrayList<Integer> styleList = new ArrayList<>();
        PointF point = new PointF(x, y);
        RectF tempRelativeRectF = new RectF();
        SpenObjectBase tempObject = null;
        Rect boundaryRect = new Rect(0, 0, 0, 0);
        Log.d("SpenGLInView", "onSelectObject : objectList.size() =" + objectList.size());
        for (int i = 0; i < objectList.size(); i++) {
            tempObject = objectList.get(i);
            // One null entry rejects the whole selection.
            if (tempObject == null) {
                Log.d("SpenGLInView", "onSelectObject : object is null.");
                return false;
            }
            Rect relativeRect = new Rect();
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF, tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);
            relativeObjectRectList.add(relativeRect);
            boundaryRect.union(relativeRect);
        }
        Log.d("SpenGLInView", "onSelectObject : boundaryRect finished");

        // Seeded with 0 so styleList.get(0) below is valid even when the listener adds no style.
        // The listener may replace it.
        styleList.add(0);

        // With several objects the listener runs before the document selection. Returning false
        // ends here with true and no control.
        if (objectList.size() > 1) {
            if (mControlListener != null) {
                boolean continueProcess = mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList, pressType, point);

                if (!continueProcess) {
                    return true;
                }
            }

            // The document selection is only set when nothing is selected yet; an existing
            // selection is kept.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenGLInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenGLInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            SpenControlList control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(styleList.get(0));
            control.setContextMenu(menuList);
            control.setObject(objectList);
            setControl(control);
            return true;
        }

        SpenObjectBase object = objectList.get(0);
        SpenControlBase control = null;

        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e("SpenGLInView", "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e("SpenGLInView", "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        // An unhandled type leaves control null, so the listener is still called but the method
        // returns false.
        switch (object.getType()) {
            case 4:
                Log.d("SpenGLInView", "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) control).setObject((SpenObjectContainer) object);
                break;
            case 3:
                Log.d("SpenGLInView", "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) control).setObject((SpenObjectImage) object);
                break;
            case 1:
                Log.d("SpenGLInView", "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) control).setObject((SpenObjectStroke) object);
                break;
            case 8:
                Log.d("SpenGLInView", "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) control).setObject((SpenObjectLine) object);
                break;
            case 2:
                Log.d("SpenGLInView", "TYPE_TEXT_BOX");

                boolean isEditable;
                isEditable = true;
                // The text box is read-only when any of tool types 1 to 4 maps to action 6, or
                // when press type is 2.
                if ((getToolTypeAction(1) == 6)
                        || (getToolTypeAction(2) == 6)
                        || (getToolTypeAction(3) == 6)
                        || (getToolTypeAction(4) == 6)
                        || (pressType == 2)) {
                    isEditable = false;
                }
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);
                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);
                // Soft input is only requested for press type 0 on an editable box.
                if (pressType == 0 && isEditable) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(isEditable);
                break;
            case 7:
                Log.d("SpenGLInView", "TYPE_SHAPE");
                isEditable = false;
                // A shape becomes editable only for press type 1 with action 7 on tool types 1 to
                // 3. Tool type 4 is not checked here.
                if (((getToolTypeAction(1) == 7)
                        || (getToolTypeAction(2) == 7)
                        || (getToolTypeAction(3) == 7))
                        && pressType == 1) {
                    isEditable = true;
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);
                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);

                if (isEditable) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape) control).setEditable(isEditable);
                break;
        }

        // The listener sees the control's style and menu lists before they are applied. Returning
        // false drops the built control and still returns true.
        if (mControlListener != null) {
            boolean continueProcess = mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList, pressType, point);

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
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean hasFocus) {
                    // This acts on mControl at the time focus arrives, not necessarily the control
                    // this listener was attached to.
                    if (hasFocus && mControl != null) {
                        mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                }
            });
            setControl(control);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shape objects (type 7) are copied into a temporary text box with their text, spans and
     * paragraphs, so the listener always gets a SpenObjectTextBox. Other types are ignored.
     */
    private void onHyperText(String hyperText, int type, int handle) {
        if (mHyperTextListener == null || mPageDoc == null) {
            return;
        }
        SpenObjectBase textBox = mPageDoc.getObjectByRuntimeHandle(handle);
        if (textBox.getType() == 2) {
            mHyperTextListener.onSelected(hyperText, type, (SpenObjectTextBox) textBox);
        } else if (textBox.getType() == 7) {
            SpenObjectTextBox temp = new SpenObjectTextBox(false);
            temp.setText(((SpenObjectShape) textBox).getText());
            temp.setTextSpan(((SpenObjectShape) textBox).getTextSpan());
            temp.setTextParagraph(((SpenObjectShape) textBox).getTextParagraph());
            mHyperTextListener.onSelected(hyperText, type, temp);
        }
    }

    private void resetVariableForHoverHyperText() {
        // The preview is only dismissed when one was shown for a span.
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;

        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

    private SpenHyperTextSpan mHoverSpan = null;

    /**
     * A link preview needs a hover dwell. The first move over a type 3 hypertext span stamps
     * mHoverEnterTime and shows the "more" icon. A later move more than 300 ms after the stamp
     * shows the preview. Any move off a link resets the state.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeCanvas == 0 || mPageDoc == null) {
            return false;
        }
        if (!mPageDoc.isValid() || mView == null || mHoverPointer == null || mParentLayout == null) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }
        if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0))) {
            return false;
        }
        if (action != MotionEvent.ACTION_HOVER_MOVE) {
            return false;
        }
        // This shifts the caller's event in place, so the caller sees view-relative coordinates
        // afterwards.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        // A rect from the origin is used only to carry the point through absoluteCoordinate; right
        // and bottom hold the page position.
        RectF tempRect = new RectF(0f, 0f, event.getX(), event.getY());
        SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
        PointF point = new PointF(tempRect.right, tempRect.bottom);

        SpenObjectTextBox objectText = null;
        if (mPageDoc != null) {
            objectText = (SpenObjectTextBox) (mPageDoc.findTopObjectAtPosition(2, point.x, point.y));
        }

        if (objectText == null || !objectText.isSelectable() || !objectText.isVisible()) {
            resetVariableForHoverHyperText();
            return false;
        }
        if (mControl != null && (mControl instanceof SpenTextBoxInterface)) {
            if (mControl.getObjectBase().equals(objectText) && ((SpenTextBoxInterface) mControl).isEditable()) {
                resetVariableForHoverHyperText();
                return false;
            }
        }
        if (objectText.getText() == null) {
            resetVariableForHoverHyperText();
            return false;
        }
        int textLength = objectText.getText().length();
        if (textLength <= 0) {
            resetVariableForHoverHyperText();
            return false;
        }

        PointF inPoint = new PointF(point.x, point.y);
        float rotate = objectText.getRotation();
        RectF drawRect = objectText.getDrawnRect();
        RectF objectRect = objectText.getRect();
        // Rotates the point by minus the object's rotation around the drawn rect's centre, so it
        // can be hit-tested against unrotated text rects. For example, at 90 degrees an offset of
        // (10, 0) from the centre becomes (0, -10).
        if (rotate != 0f) {
            double rad = (360f - rotate) / 180.0 * Math.PI;
            double cosq = Math.cos(rad);
            double sinq = Math.sin(rad);
            double sx = inPoint.x - drawRect.centerX();
            double sy = inPoint.y - drawRect.centerY();
            inPoint.x = (float) (sx * cosq - sy * sinq) + drawRect.centerX();
            inPoint.y = (float) (sx * sinq + sy * cosq) + drawRect.centerY();
        }
        // Character rects from SpenTextMeasure are relative to the object's top-left corner.
        inPoint.offset(-objectRect.left, -objectRect.top);

        int hoverIndex = -1;
        if (mTextMeasure == null) {
            mTextMeasure = new SpenTextMeasure();
        }

        mTextMeasure.setObjectText(objectText);
        // The first character whose rect contains the point wins.
        for (int i = 0; i < textLength; i++) {
            RectF textRect = mTextMeasure.getTextRect(i);
            if (textRect != null) {
                if (textRect.contains(inPoint.x, inPoint.y)) {
                    hoverIndex = i;
                    break;
                }
            }
        }
        if (hoverIndex < 0 || hoverIndex >= textLength) {
            resetVariableForHoverHyperText();
            return false;
        }
        ArrayList<SpenTextSpanBase> spans = objectText.findTextSpan(hoverIndex, hoverIndex);
        if (spans == null) {
            resetVariableForHoverHyperText();
            return false;
        }
        SpenHyperTextSpan span = null;
        for (int i = 0; i < spans.size(); i++) {
            SpenTextSpanBase tmpSpan = spans.get(i);
            if (tmpSpan != null && tmpSpan instanceof SpenHyperTextSpan) {
                if (((SpenHyperTextSpan) tmpSpan).getHyperTextType() == 3) {
                    span = (SpenHyperTextSpan) tmpSpan;
                    break;
                }
            }
        }
        if (span == null) {
            resetVariableForHoverHyperText();
            return false;
        }

        // Clamps the span to the text. For example, a span of 0 to 20 on a 12-character text takes
        // substring(0, 12).
        int startPos = (span.getStart() > 0) ? span.getStart() : 0;
        int endPos = (span.getEnd() > textLength) ? textLength : span.getEnd();
        String url = objectText.getText().substring(startPos, endPos);
        if (url == null || url.length() <= 0) {
            resetVariableForHoverHyperText();
            return false;
        }

        // The preview for this span is already shown, so nothing changes and the dwell timer is
        // left untouched.
        if (mHoverSpan != null && startPos == mHoverSpan.getStart() && endPos == mHoverSpan.getEnd()) {
            return false; //same span selected
        }

        // A value of -1 means no dwell is pending. After a preview is shown the timer resets, so a
        // different span must dwell again. A move within 300 ms still returns true.
        if (mHoverEnterTime > 0) {
            long elipse = System.currentTimeMillis() - mHoverEnterTime;
            if (elipse > 300) {
                if (mHoverSpan != null) {
                    SpenEngineUtil.dismissHermes(mContext);
                }

                mHoverEnterTime = -1;
                mHoverSpan = span;

                RectF urlRect = mTextMeasure.getTextRect(hoverIndex);
                if (urlRect == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                // Converts from object-local to page, then to view pixels, then to
                // screen-start-offset pixels. objectRect is converted the same way so the rotation
                // centre below matches.
                urlRect.offset(objectRect.left, objectRect.top);
                SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
                SpenEngineUtil.relativeCoordinate(objectRect, objectRect, mDeltaX, mDeltaY, mRatio);
                urlRect.offset(mScreenStartX, mScreenStartY);
                objectRect.offset(mScreenStartX, mScreenStartY);

                // The hit test used unrotated rects, so the object's rotation is reapplied around
                // its on-screen centre.
                if (rotate != 0f) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
                    matrix.mapRect(urlRect);
                }
                Rect offsetRect = new Rect();
                mView.getGlobalVisibleRect(offsetRect);
                urlRect.offset(offsetRect.left, offsetRect.top);

                RectF screenRect = new RectF(0f, 0f, mDisplayInfo.width, mDisplayInfo.height);
                // Display width and height are swapped for both landscape orientations before
                // clipping.
                if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    screenRect = new RectF(0f, 0f, mDisplayInfo.height, mDisplayInfo.width);
                }
                urlRect.intersect(screenRect);

                // The preview anchor keeps the character's vertical extent but is narrowed to a
                // 1-pixel column at the pointer's raw x.
                int rawX = (int) event.getRawX();
                urlRect.left = rawX;
                urlRect.right = rawX + 1;

                Rect rawRect = new Rect((int) urlRect.left, (int) urlRect.top,
                        (int) urlRect.right, (int) urlRect.bottom);
                SpenEngineUtil.showHermes(mContext, url, rawRect);
            }
        } else {
            mHoverEnterTime = System.currentTimeMillis();
            if (mHoverPointer != null) {
                mHoverPointer.setSpenIconMore(true);
            }
        }
        return true;
    }

    /**
     * Only the first object of the control is checked. If it is no longer in the page, the control
     * is closed instead of refitted.
     */
    private void fitControlToObject() {
        if (mControl != null) {
            if (mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    private void updateNotepad() {
        if(mNotePad != null && mNotePad.isEnabled()) {
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    private void onNotifyImageAnimation(int mode, int left, int top, int right, int bottom) {
        Log.d("SpenGLInView", "onNotifyImageAnimation=" + mode + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        Rect rect = new Rect(left, top, right, bottom);

        try {
            // Only mode 1 starts an animation. Any exception, including a null mImageAnimation, is
            // only logged.
            if (mode == 1) {
                mImageAnimation.startAnimation(rect);
            }
        } catch (Exception e) {
            Log.d("SpenGLInView", "onNotifyImageAnimation=" + e.getMessage());
        }
    }

}
