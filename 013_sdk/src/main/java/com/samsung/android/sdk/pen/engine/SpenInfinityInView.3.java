package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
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

/**
 * Maps page coordinates to the screen with mDeltaX, mDeltaY and mRatio. It owns the current
 * selection control and the hover link preview state.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private boolean mIsTouchPre = false;

    private View mView = null;
    private ViewGroup mParentLayout = null;
    private DisplayInfo mDisplayInfo = null;
    private Context mContext = null;
    private SpenSettingTextInfo mTextSettingInfo = null;

    // Screen and bitmap geometry
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private int mScreenOrientation;

    // Zoom state
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;

    // Input listener
    private SpenControlListener mControlListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenZoomListener mZoomListener = null;

    // GestureDetectors
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

    // PageDragHandler
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenScrollBar mScroll = null;

    private SpenControlBase mControl;
    private SpenPageDoc mPageDoc = null;
    private long nativeCanvas;
    private SpenGLImageAnimation mImageAnimation;
    private SpenHapticSound mSpenHapticSound;

    // hover hyper text
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenHyperTextSpan mHoverSpan = null;
    /**
     * -1 means no hover delay is running. Otherwise this holds the time in milliseconds of the
     * first move over a link.
     */
    private long mHoverEnterTime = -1;
    private SpenTextMeasure mTextMeasure = null;

    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);

            // A positive getMaxHeight() overrides the vertical limit for the gesture detector
            // only. The scroll bar still uses mMaxDeltaY.
            if(getMaxHeight() > 0) {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, getMaxHeight());
            } else {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
            }
        }

        if(mScroll != null) {
            // The vertical scroll limit subtracts the visible height in page units. For example,
            // with a max delta Y of 3000, a screen height of 1000 and a ratio of 2, the limit is
            // 3000 - 500 = 2500.
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY - mRtoBmpItstScrHeight / mRatio, mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }
        if(mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }
        Log.d("SpenInfinityInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY
                + ", ScreenWidth : " + mRtoBmpItstScrWidth + ", ScreenHeight : " + mRtoBmpItstScrHeight);
    }

    private void onZoom(float centerX, float centerY, float ratio) {
        // Without a native canvas the zoom is ignored and the stored state is unchanged.
        if(nativeCanvas == 0) {
            return;
        }
        // The state must be stored first, because the updates below and deltaZoomSizeChanged read
        // these fields.
        mDeltaX = centerX;
        mDeltaY = centerY;
        mRatio = ratio;
        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        if(mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }
        if(mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if( mZoomListener != null ) {
            mZoomListener.onZoom(centerX, centerY, ratio);
        }
        if (mControl != null) {
            // Text box and shape controls are refit to the new zoom before being told about it.
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox)mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape)mControl).fitInternal(false);
            }
            mControl.onZoom();
        }
    }

    // blends the color under a text box control with the picked color
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenInfinityInView", "onColorPickerChanged color" + color);

        if (mColorPickerListener != null) {
            if (mControl != null && (mControl instanceof SpenTextBoxInterface)) {
                // getPixel takes view coordinates, so the picker point is offset by the screen
                // start.
                int controlColor = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
                // A fully transparent control pixel leaves the picked color as it is. Otherwise
                // the control color is laid over it by its alpha. For example, alpha 128 gives
                // 0.502, so red 200 over red 100 becomes (int)150.2 = 150. The result is always
                // opaque.
                if (controlColor != 0x00000000) {
                    float alpha = ((float)Color.alpha(controlColor)) / 255.0f;
                    float ialpha = 1.0f - alpha;
                    color = Color.argb(255,
                            (int)(Color.red(controlColor) * alpha + Color.red(color) * ialpha),
                            (int)(Color.green(controlColor) * alpha + Color.green(color) * ialpha),
                            (int)(Color.blue(controlColor) * alpha + Color.blue(color) * ialpha));
                }
            }

            mColorPickerListener.onChanged(color, x, y);
        }

    }

    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null){
            mReplayListener.onProgressChanged(progress, id);
        }
    }

    /**
     * The plain replay listener receives the same progress without the layer id.
     */
    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null){
            mReplayListener.onProgressChanged(progress, id);
        }
        if (mLayeredReplayListener != null){
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    private void onCompleted() {
        Log.d("SpenInfinityInView", "Replay onCompleted");
        if (mReplayListener != null){
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null){
            mLayeredReplayListener.onCompleted();
        }
    }

    private boolean onSelectObject(
            ArrayList<SpenObjectBase> objectList,
            int toolType,
            int pressType,
            float x,
            float y,
            int userdata)
    {
        // Same selection again
        if (mControl != null && pressType == 0 && objectList.equals(mSelectObjectList)) {
            return false;
        }

        if(mControl != null) {
            // If the current control rejects touch, the new selection is refused and that control
            // stays open.
            if(!mControl.isTouchEnabled()) {
                return false;
            }
            closeControl();
        }

        if(mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<SpenObjectBase>();
        }

        mSelectObjectList = objectList;
        if(mSelectObjectList == null){
            Log.d("SpenInfinityInView", "onSelectObject ObjectList is nulll");
            return false;
        }
        if(mSelectObjectList.size() == 0) {
            Log.d("SpenInfinityInView", "onSelectObject : selected list size is zero.");
            return false;
        }

        // create control
        SpenControlBase newControl = null;

        ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> styleList = new ArrayList<Integer>();
        PointF point = new PointF(x, y);
        RectF tempRelativeRectF = new RectF();
        SpenObjectBase tempObject = null;

        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d("SpenInfinityInView", "onSelectObject : objectList.size() =" + objectList.size());
        // A single null entry aborts the whole selection. By then mSelectObjectList already refers
        // to the new list.
        for(int i = 0; i < objectList.size() ; i++) {
            tempObject = objectList.get(i);
            if(tempObject != null) {
                Rect relativeRect = new Rect();
                SpenEngineUtil.relativeCoordinate(tempRelativeRectF, tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
                tempRelativeRectF.round(relativeRect);
                relativeObjectRectList.add(relativeRect);
                boundaryRect.union(relativeRect);
            } else {
                Log.d("SpenInfinityInView", "onSelectObject : object is null.");
                return false;
            }

        }

        Log.d("SpenInfinityInView", "onSelectObject : boundaryRect finished");

        // The style list is seeded with 0 so styleList.get(0) is valid even when the listener adds
        // nothing.
        styleList.add(0);

        // With several objects, the listener runs before the page selection and before the control
        // exists. With one object, it runs after the control is built. A false answer from
        // onCreated returns true with no control set.
        if(objectList.size() > 1) {

            // After creating control then need to get property(style, contextmenu) from control
            if(mControlListener != null) {
                boolean continueProcess = mControlListener.onCreated(
                        objectList,
                        relativeObjectRectList,
                        menuList,
                        styleList,
                        pressType,
                        point);

                if(!continueProcess) {
                    return true;
                }
            }

            // Objects are selected in the page only when nothing is selected yet. A failure leaves
            // no new control.
            if(mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            newControl = new SpenControlList(mContext, mPageDoc);

            newControl.setStyle(styleList.get(0));
            newControl.setContextMenu(menuList);

            ((SpenControlList)newControl).setObject(objectList);
            ((SpenControlList)newControl).setDrawHighlight(true);

            this.setControl(newControl);

            return true;
        }

        // In case of One Object
        SpenObjectBase object = objectList.get(0);
        if(mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                return false;
            }
        }
        // Type codes follow the log tags: 3 image, 1 stroke, 2 text box, 7 shape, 8 line, 4
        // container. Any other type leaves newControl null, so the method returns false after the
        // listener has still been called.
        switch(object.getType()) {
            case 3:
                Log.d("SpenInfinityInView", "TYPE_IMAGE");
                newControl = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage)newControl).setObject((SpenObjectImage)object);
                break;

            case 1:
                Log.d("SpenInfinityInView", "TYPE_STROKE");
                newControl = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke)newControl).setObject((SpenObjectStroke) object);
                ((SpenControlStroke)newControl).setDrawHighlight(true);
                break;

            case 2:
                Log.d("SpenInfinityInView", "TYPE_TEXT_BOX");

                // Not editable if any tool type is in action 6 or on press type 2
                boolean isEditable = true;
                // A text box is read-only when any of tool types 1 to 4 is set to action 6, or on
                // press type 2. The soft input setting applies only on press type 0.
                if (getToolTypeAction(1) == 6 || getToolTypeAction(2) == 6 || getToolTypeAction(3) == 6
                        || getToolTypeAction(4) == 6 || pressType == 2) {
                    isEditable = false;
                }
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);

                newControl = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox)newControl).setObject((SpenObjectTextBox) object);

                if(pressType == 0 && isEditable) {
                    ((SpenControlTextBox)newControl).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox)newControl).setEditable(isEditable);
                break;

            case 7:
                Log.d("SpenInfinityInView", "TYPE_SHAPE");

                // Editable only if tool type 1, 2 or 3 is in action 7 and on press type 1
                boolean canEdit = false;
                // Tool type 4 is not checked here, unlike the text box case. Shape editing needs
                // press type 1.
                if ((getToolTypeAction(1) == 7 || getToolTypeAction(2) == 7 || getToolTypeAction(3) == 7)
                        && pressType == 1) {
                    canEdit = true;
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);

                newControl = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape)newControl).setObject((SpenObjectShape)object);

                if(canEdit) {
                    ((SpenControlShape)newControl).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape)newControl).setEditable(canEdit);
                break;
            case 8:
                Log.d("SpenInfinityInView", "TYPE_LINE");
                newControl = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine)newControl).setObject((SpenObjectLine) object);
                break;
            case 4:
                Log.d("SpenInfinityInView", "TYPE_CONTAINER");
                newControl = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer)newControl).setObject((SpenObjectContainer)object);
                break;
        }

        if(mControlListener != null) {
            boolean continueProcess = mControlListener.onCreated(
                    objectList,
                    relativeObjectRectList,
                    menuList,
                    styleList,
                    pressType,
                    point);

            if(!continueProcess) {
                return true;
            }
        }

        if(newControl != null) {
            newControl.setStyle(styleList.get(0));

            newControl.setContextMenu(menuList);
            newControl.setFocusable(true);
            newControl.requestFocus();
            newControl.setNextFocusDownId(240784);

            // Each time the control gains focus, a DPAD_RIGHT key-down is sent to the current
            // control.
            newControl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus) {
                        if (mControl != null) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }
                    }
                }
            });

            this.setControl(newControl);
            return true;
        }

        return false;
    }

    private void onHyperText(String hyperText, int type, int handle) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase textBox = mPageDoc.getObjectByRuntimeHandle(handle);
            // A shape's text, spans and paragraphs are copied into a new text box, so the listener
            // always receives a SpenObjectTextBox. Other object types are ignored.
            if (textBox.getType() == 2) {
                mHyperTextListener.onSelected(hyperText, type, (SpenObjectTextBox)textBox);
            } else if (textBox.getType() == 7) {
                SpenObjectTextBox temp = new SpenObjectTextBox(false);
                temp.setText(((SpenObjectShape)textBox).getText());
                temp.setTextSpan(((SpenObjectShape)textBox).getTextSpan());
                temp.setTextParagraph(((SpenObjectShape)textBox).getTextParagraph());
                mHyperTextListener.onSelected(hyperText, type, temp);
            }
        }
    }

    private void resetVariableForHoverHyperText() {
        // The preview is dismissed only if a link was shown.
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        // -1 marks that no hover delay is pending.
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

    /**
     * Returns true only while a link hover is being timed or shown. Any failed check also clears
     * the hover state.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        // precondition
        if (event == null || nativeCanvas == 0 || mPageDoc == null || !mPageDoc.isValid()) {
            return false;
        }
        if (mView == null || mHoverPointer == null || mParentLayout == null) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }

        boolean fingertoolEnabled = SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0));
        if (!fingertoolEnabled) {
            return false;
        }

        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // find textbox
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            // The point is carried as the bottom-right corner of a rect from the origin, so
            // absoluteCoordinate converts it to page coordinates using mDeltaX, mDeltaY and
            // mRatio.
            RectF tempRect = new RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
            PointF point = new PointF(tempRect.right, tempRect.bottom);

            SpenObjectTextBox objectText = null;
            if (mPageDoc != null) {
                objectText = (SpenObjectTextBox)mPageDoc.findTopObjectAtPosition(2,
                        point.x, point.y);
            }

            if (objectText == null) {
                resetVariableForHoverHyperText();
                return false;
            } else if (!objectText.isSelectable() || !objectText.isVisible()) {
                resetVariableForHoverHyperText();
                return false;
            }

            // No preview is shown over the text box that the current control is editing.
            if (mControl != null && (mControl instanceof SpenTextBoxInterface)
                    && mControl.getObjectBase().equals(objectText)
                    && ((SpenTextBoxInterface)mControl).isEditable()) {
                resetVariableForHoverHyperText();
                return false;
            }

            // find text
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
            // This rotates the hover point by minus the object's rotation about the drawn rect's
            // center, into the unrotated frame of the text. For example, a rotation of 90 gives
            // 270 degrees, a quarter turn back.
            if (rotate != 0.0) {
                double rad = (360.0f - rotate) / 180.0 * Math.PI;
                double cosq = Math.cos(rad);
                double sinq = Math.sin(rad);
                double sx = inPoint.x - drawRect.centerX();
                double sy = inPoint.y - drawRect.centerY();
                inPoint.x = (float)(sx * cosq - sy * sinq) + drawRect.centerX();
                inPoint.y = (float)(sx * sinq + sy * cosq) + drawRect.centerY();
            }

            // Text rects are measured from the object rect's top-left, so the point is moved into
            // that frame before the scan.
            inPoint.offset(-objectRect.left, -objectRect.top);
            int hoverIndex = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }
            mTextMeasure.setObjectText(objectText);
            // The first character whose measured rect contains the point is taken.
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

            // find textspan
            ArrayList<SpenTextSpanBase> spans = objectText.findTextSpan(hoverIndex, hoverIndex);
            if (spans == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            // find the SpenHyperTextSpan of hyper text type 3
            SpenHyperTextSpan span = null;
            for (int i = 0; i < spans.size(); i++) {
                SpenTextSpanBase tmpSpan = spans.get(i);
                if (tmpSpan != null && tmpSpan instanceof SpenHyperTextSpan) {
                    // Only hyper text type 3 gets a hover preview. The first matching span wins.
                    if (((SpenHyperTextSpan)tmpSpan).getHyperTextType() == 3) {
                        span = (SpenHyperTextSpan)tmpSpan;
                        break;
                    }
                }
            }
            if (span == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            // The span bounds are clamped to the text. For example, an end of 40 on a 30-character
            // text gives 30.
            int startPos = span.getStart() > 0 ? span.getStart() : 0;
            int endPos = span.getEnd() > textLength ? textLength : span.getEnd();
            String url = objectText.getText().substring(startPos, endPos);
            if (url == null || url.length() <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            // same link is already shown
            if (mHoverSpan != null && startPos == mHoverSpan.getStart() && endPos == mHoverSpan.getEnd()) {
                return false;
            }

            // find delay
            if (mHoverEnterTime > 0) {

                long elipse = (System.currentTimeMillis() - mHoverEnterTime);
                if (elipse > 300) {
                    // dismiss previous hermes
                    if (mHoverSpan != null) {
                        SpenEngineUtil.dismissHermes(mContext);
                    }
                    mHoverEnterTime = -1;

                    // set new mHoverSpan
                    mHoverSpan = span;

                    // get rect
                    RectF urlRect = mTextMeasure.getTextRect(hoverIndex);
                    if (urlRect == null) {
                        resetVariableForHoverHyperText();
                        return false;
                    }
                    // The url rect goes from object-relative page units to view coordinates, then
                    // to screen coordinates. This mirrors the conversion done for the hover point.
                    urlRect.offset(objectRect.left, objectRect.top);
                    SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
                    SpenEngineUtil.relativeCoordinate(objectRect, objectRect, mDeltaX, mDeltaY, mRatio);
                    urlRect.offset(mScreenStartX, mScreenStartY);
                    objectRect.offset(mScreenStartX, mScreenStartY);
                    // The rotation is about the object's center in screen space. mapRect returns
                    // the axis-aligned bounds of the rotated rect.
                    if (rotate != 0) {
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        matrix.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
                        matrix.mapRect(urlRect);
                    }

                    Rect offsetRect = new Rect();
                    mView.getGlobalVisibleRect(offsetRect);
                    urlRect.offset(offsetRect.left, offsetRect.top);

                    // Width and height of the display info are swapped in either landscape
                    // orientation.
                    RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
                    if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
                    }
                    // If the rects do not overlap, RectF.intersect leaves urlRect unchanged.
                    urlRect.intersect(screenRect);

                    // The preview anchor is narrowed to one pixel at the pointer's raw X, but
                    // keeps the vertical extent of the linked character.
                    int rawX = (int)event.getRawX();
                    urlRect.left = rawX;
                    urlRect.right = rawX + 1;

                    Rect rawRect = new Rect((int)urlRect.left, (int)urlRect.top, (int)urlRect.right, (int)urlRect.bottom);

                    SpenEngineUtil.showHermes(mContext, url, rawRect);
                }

                return true;
            } else {
                mHoverEnterTime = System.currentTimeMillis();
                if (mHoverPointer != null) {
                    mHoverPointer.setSpenIconMore(true);
                }
                return true;
            }
        }
        return false;
    }

    private void fitControlToObject() {
        if (mControl != null) {
            // Only the first controlled object is checked. If it is no longer in the page, the
            // control is closed instead of refit.
            if (mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }
}
