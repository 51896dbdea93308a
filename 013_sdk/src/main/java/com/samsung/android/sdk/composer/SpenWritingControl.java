package com.samsung.android.sdk.composer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Public facade that forwards each call to WritingManager. After close() the manager is null. Most
 * methods then skip the action, and getters return null or false instead of throwing.
 */
public class SpenWritingControl {

    /**
     * Each constant carries an explicit nativeInt, so reordering or inserting constants does not
     * change the number that is passed on.
     */
    public enum TextSpanType {
        /**
         * @hide
         */
        TYPE_NONE(0),
        /**
         * Set the font color.
         */
        TYPE_FONT_COLOR(1),
        /**
         * Set the font size.
         */
        TYPE_FONT_SIZE(2),
        /**
         * Set the font name.
         */
        TYPE_FONT_NAME(3),
        /**
         * Set if the font style is bold or not.
         */
        TYPE_FONT_STYLE_BOLD(4),
        /**
         * Set if the font style is italic or not.
         */
        TYPE_FONT_STYLE_ITALIC(5),
        /**
         * Set if the font style is underline or not.
         */
        TYPE_FONT_STYLE_UNDERLINE(6),
        /**
         * Set the paragraph text align.
         */
        TYPE_PARAGRAPH_ALIGN(7),
        /**
         * Set the paragraph line spacing.
         */
        TYPE_PARAGRAPH_LINE_SPACING(8),
        /**
         * Set the paragraph line indent.
         */
        TYPE_PARAGRAPH_LINE_INDENT(9),
        /**
         * Set the paragraph bullet.
         */
        TYPE_PARAGRAPH_BULLET(10);

        public final int nativeInt;

        TextSpanType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * The numbers are given explicitly and do not depend on declaration order. Two constants must
     * not share a value.
     */
    public enum BixbyType {
        HwPen(1),
        HwPenType(2),
        HwBroadPen(3),
        HwFinePen(4),
        HwPenColor(5),
        HwEraser(6),
        HwStrokeEraser(7),
        HwSelectionEraser(8),
        HwDeleteAll(9),
        HwSelectionMode(10),
        HwFreeSelectionMode(11),
        HwRectSelectionMode(12),
        HwUndo(13),
        HwRedo(14),
        HwPageExpand(15),
        HwOpenPenSetting(16),
        HwClosePenSetting(17),
        HwOpenEraserSetting(18),
        HwCloseEraserSetting(19),
        HwOpenSelectionSetting(20),
        HwCloseSelectionSetting(21),
        HwOpenColorPicker(22),
        HwCloseColorPicker(23),
        HwSpuitToolOn(24),
        HwSpuitToolOff(25),
        HwRecentColor(26),
        HwSelectedRecentColor(27),
        HwPenMaxSize(28),
        HwPenMinSize(29),
        HwPenStep(30),
        HwOpenEasyWritingPad(31),
        HwCloseEasyWritingPad(32);

        public final int value;

        BixbyType(int val) {
            value = val;
        }
    }

    /**
     * Selects the operation run by command(). See command() for which types take data and which
     * return a value.
     */
    public enum CommandType {
        isPenMode( 1 ),
        setPenMode( 2 ),
        getCurrentPenType( 3 ),
        setPenType( 4 ),
        getCurrentPenColor( 5 ),
        setPenColor( 6 ),
        isSelectionMode( 7 ),
        setSelectionMode( 8 ),
        setSelectionType( 9 ),
        getSelectionType( 10 ),
        isSelectionModePossible( 11 ),
        openSelectionSetting( 12 ),
        closeSelectionSetting( 13 ),
        isSelectionSettingOpened( 14 ),
        isEraserMode( 15 ),
        setEraserMode( 16 ),
        isEraserPossible( 17 ),
        getEraserType( 18 ),
        setEraserType( 19 ),
        deleteAll( 20 ),
        getMaxPenSizeLevel( 21 ),
        getMinPenSizeLevel( 22 ),
        getCurrentPenSizeLevel( 23 ),
        setPenSizeLevel( 24 ),
        openPenSetting( 25 ),
        closePenSetting( 26 ),
        isPenSettingOpened( 27 ),
        openEraserSetting( 28 ),
        closeEraserSetting( 29 ),
        isEraserSettingOpened( 30 ),
        openColorPicker( 31 ),
        closeColorPicker( 32 ),
        isColorPickerOpened( 33 ),
        openSpuit( 34 ),
        closeSpuit( 35 ),
        isSpuitOpened( 36 ),
        selectRecentColorPickerColor( 37 ),
        hasRecentColorPickerColor( 38 ),
        getCurrentColorPickerColor( 39 ),
        getNewColorPickerColor( 40 ),
        openEasyWritingPad( 41 ),
        closeEasyWritingPad( 42 ),
        isEasyWritingPadOpened( 43 ),
        isUndoPossible( 44 ),
        undo( 45 ),
        isRedoPossible( 46 ),
        redo( 47 )
        ;
        private final int value;
        CommandType(int val) {
            value = val;
        }
    }

    /**
     * Set by the constructor and cleared by close(). Methods guard against null before forwarding.
     */
    private WritingManager mWritingManager = null;

    /**
     * @hide
     */
    protected SpenWritingControl(WritingManager manager) {
        mWritingManager = manager;
    }

    /**
     * @hide
     */
    protected void close() {
        // After this call, the control's getters return null or false and its actions do nothing.
        mWritingManager = null;
    }

    /**
     * Attach or remove the listener.
     * @param wricLinstner Writing control listener.
     */
    public void setWritingControlListener(SpenWritingControlListener wricLinstner) {
        if (mWritingManager != null) {
            mWritingManager.setActionListener(wricLinstner);
        }
    }

    /**
     * Close writing popup, toolbar, context menu.
     */
    public void closeControl() {
        if (mWritingManager != null) {
            mWritingManager.closeControl();
        }
    }

    /**
     * Update the canvas view.
     */
    public void updateCanvas() {
        if (mWritingManager != null) {
            mWritingManager.updateCanvas();
        }
    }

    /**
     * Get paste location.
     * @return the paste location
     */
    public PointF getPasteLocation() {
        if (mWritingManager == null) {
            return null;
        }
        return mWritingManager.getPasteLocation();
    }

    /**
     * Get thumbnail.
     * @return thumbnail of the selected data
     */
    public Bitmap getThumbnail() {
        if (mWritingManager == null) {
            return null;
        }
        WritingManager.ThumbnailInfo thumbnailInfo = mWritingManager.getSelectedData();
        return thumbnailInfo.thumbnail;
    }

    /**
     * Append text.
     * @param str string
     */
    public void appendText(String str) {
        // The null check runs before the manager check, so a null argument is reported with error
        // 7 even after close().
        if (str == null) {
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.appendText(str);
        }
    }

    /**
     * Remove text.
     */
    public void removeText() {
        if (mWritingManager != null) {
            mWritingManager.removeText();
        }
    }

    /**
     * Get selected text.
     * @return the selected text
     */
    public String getSelectedText() {
        if (mWritingManager == null) {
            return null;
        }
        return mWritingManager.getSelectedText();
    }

    /**
     * Select all text.
     */
    public void selectAllText() {
        if (mWritingManager != null) {
            mWritingManager.selectAllText();
        }
    }

    /**
     * Check if text can be selected.
     * @return true if all texts can be selected
     */
    public boolean canSelectAllText() {
        // Reports false once closed rather than throwing.
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.canSelectAllText();
    }

    /**
     * Update text setting information to the last focused textbox.
     * @param textSettingInfo text setting information
     * @param textSpanType text span type
     */
    public void updateTextSettingInfo(SpenSettingTextInfo textSettingInfo,
                                      TextSpanType textSpanType) {
        if (mWritingManager != null) {
            mWritingManager.setTextSettingInfo(textSettingInfo, textSpanType);
        }
    }

    /**
     * Get the drawn area.
     * @return the area where is drawn on the view
     */
    public RectF getDrawnRect() {
        if (mWritingManager == null) {
            return null;
        }
        return mWritingManager.getDrawnRect();
    }

    /**
     * Play the video attached to the object.
     * @param object the object of the page.
     * @return true if success to play
     */
    public boolean playVideo(SpenObjectBase object) {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.playVideo(object);
    }

    /**
     * Stop the ActionMode of Selection Popup
     */
    public void stopActionMode() {
        if (mWritingManager != null) {
            mWritingManager.stopActionMode();
        }
    }

    /**
     * Append the text object.
     * @param str string
     */
    public void appendTextObject(String str) {
        // Same argument rule as appendText: null is reported with error 7 whether or not the
        // control is closed.
        if (str == null) {
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.appendTextObject(str);
        }
    }

    /**
     * Append the image object.
     * @param filePath full path of the file to be used in the object.
     */
    public void appendImageObject(String filePath) {
        // A null path is reported with error 7 before the manager is checked.
        if (filePath == null) {
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.appendImageObject(filePath);
        }
    }

    /**
     * Display the toolbar.
     */
    public void showToolbar() {
        if (mWritingManager != null) {
            mWritingManager.setToolbarVisible(true);
        }
    }

    /**
     * Hide the toolbar.
     */
    public void hideToolbar() {
        if (mWritingManager != null) {
            mWritingManager.setToolbarVisible(false);
        }
    }

    /**
     * Undo Action
     */
    public void Undo() {
        if (mWritingManager != null) {
            mWritingManager.undo();
        }
    }

    /**
     * Redo Action
     */
    public void Redo() {
        if (mWritingManager != null) {
            mWritingManager.redo();
        }
    }

    /**
     * Is Undo Action possible
     * @return true if undo action is possible, false if undo action is not possible
     */
    public boolean isUndoable() {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.isUndoable();
    }

    /**
     * Is Redo Action possible
     * @return true if redo action is possible, false if redo action is not possible
     */
    public boolean isRedoable() {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.isRedoable();
    }

    /**
     * Cancel action to calculation popup.
     * @param linkType action link index
     */
    public void cancelToCalculation(int linkType) {
        if (mWritingManager != null) {
            mWritingManager.cancelToCalculation(linkType);
        }
    }

    /**
     * Apply action to calculation popup.
     * @param linkType action link index
     */
    public void applyToCalculation(int linkType) {
        if (mWritingManager != null) {
            mWritingManager.applyToCalculation(linkType);
        }
    }

    /**
     * @hide
     */
    public static class BixbyResult {
        public String stateId;
        public String parameterName;
        public String parameterValue;
        public String parameterAttribute;
        public boolean response;
        public BixbyType type;

        /**
         * Only type is set here. The string fields start as null and response starts as false.
         */
        public BixbyResult(BixbyType type) {
            this.type = type;
        }
    }

    /**
     * Execute a Bixby action.
     * @param type Bixby action type
     * @param stateId state Id
     * @param value action parameter
     * @return BixbyResult result
     */
    public BixbyResult executeBixby(BixbyType type, String stateId, Object value) {
        if (mWritingManager == null) {
            return null;
        }

        // The public overload always passes isLastState as false.
        return mWritingManager.executeBixby(type, stateId, value, false);
    }

    /**
     * @hide
     */
    public BixbyResult executeBixby(BixbyType type, String stateId, Object value, boolean isLastState) {
        // isLastState is passed on unchanged. This overload is the only way to set it to true.
        if (mWritingManager == null) {
            return null;
        }

        return mWritingManager.executeBixby(type, stateId, value, isLastState);
    }

    /**
     * Request the shape recognition.
     */
    public void requestShapeRecognition() {
        if (mWritingManager != null) {
            mWritingManager.requestShapeRecognition();
        }
    }

    /**
     * Close the ColorPicker.
     */
    public void hideColorPickerPopup() {
        if( mWritingManager != null ) {
            mWritingManager.hideColorPickerPopup();
        }
    }

    /**
     * Check if ColorPicker is visible.
     */
    public boolean isColorPickerPopupVisible() {
        if( mWritingManager == null ) {
            return false;
        }

        return mWritingManager.isColorPickerPopupVisible();
    }


    /**
     * Changes the editor setting.
     * @param type CommandType
     * @param data param data or return data
     * @return result data
     */
    public Object command(CommandType type, Object data) {
        // Returns null when the control is closed. It also returns null for every set, open, close
        // or action command. Only query commands yield a value.
        if( mWritingManager == null ) {
            return null;
        }

        // data must match the command. setPenType casts it to String. setPenColor,
        // setSelectionType, setEraserType, setPenSizeLevel, selectRecentColorPickerColor and
        // hasRecentColorPickerColor cast it to Integer. Any other type throws ClassCastException.
        // Commands not listed ignore data. A null type throws NullPointerException at this switch.
        switch( type ) {
        case isPenMode:
            return mWritingManager.isPenMode();
        case setPenMode:
            mWritingManager.setPenMode();
            break;
        case getCurrentPenType:
            return mWritingManager.currentPenType();
        case setPenType:
            mWritingManager.setPenType((String) data);
            break;
        case getCurrentPenColor:
            return mWritingManager.currentPenColor();
        case setPenColor:
            mWritingManager.setPenColor((Integer) data);
            break;
        case isSelectionMode:
            return mWritingManager.isSelectionMode();
        case setSelectionMode:
            mWritingManager.setSelectionMode();
            break;
        case setSelectionType: {
            mWritingManager.setSelectionType((Integer) data);
            break;
        }
        case getSelectionType:
            return mWritingManager.getSelectionType();
        case isSelectionModePossible:
            return mWritingManager.isSelectionPossible();
        case openSelectionSetting:
            mWritingManager.openSelectionSetting();
            break;
        // closeSelectionSetting, closePenSetting, closeEraserSetting and closeSpuit all call the
        // same closeSetting().
        case closeSelectionSetting:
            mWritingManager.closeSetting();
            break;
        case isSelectionSettingOpened:
            return mWritingManager.isSelectionSettingOpened();
        case isEraserMode:
            return mWritingManager.isEraserMode();
        case setEraserMode:
            mWritingManager.setEraserMode();
            break;
        case isEraserPossible:
            return mWritingManager.isEraserPossible();
        case getEraserType:
            return mWritingManager.getEraserType();
        case setEraserType:
            mWritingManager.setEraserType((Integer) data);
            break;
        case deleteAll:
            mWritingManager.deleteAll();
            break;
        case getMaxPenSizeLevel:
            return mWritingManager.getMaxPenSizeLevel();
        case getMinPenSizeLevel:
            return mWritingManager.getMinPenSizeLevel();
        case getCurrentPenSizeLevel:
            return mWritingManager.getCurrentPenSizeLevel();
        case setPenSizeLevel:
            mWritingManager.setPenSizeLevel((Integer) data);
            break;
        case openPenSetting:
            mWritingManager.openPenSetting();
            break;
        case closePenSetting:
            mWritingManager.closeSetting();
            break;
        case isPenSettingOpened:
            return mWritingManager.isPenSettingOpened();
        case openEraserSetting:
            mWritingManager.openEraserSetting();
            break;
        case closeEraserSetting:
            mWritingManager.closeSetting();
            break;
        case isEraserSettingOpened:
            return mWritingManager.isEraserSettingOpened();
        case openColorPicker:
            mWritingManager.openColorPicker();
            break;
        case closeColorPicker:
            // The picker's new color is read and applied to the pen before closeSetting() runs, so
            // closing the picker commits the chosen color. The other close commands apply nothing.
            mWritingManager.setPenColor(mWritingManager.getNewColorPickerColor());
            mWritingManager.closeSetting();
            break;
        case isColorPickerOpened:
            return mWritingManager.isColorPickerOpened();
        case openSpuit:
            mWritingManager.openSpuit();
            break;
        case closeSpuit:
            mWritingManager.closeSetting();
            break;
        case isSpuitOpened:
            return mWritingManager.isSpuitOpened();
        case selectRecentColorPickerColor:
            mWritingManager.selectRecentColorPickerColor((Integer) data);
            break;
        case hasRecentColorPickerColor:
            return mWritingManager.hasRecentColorPickerColor((Integer) data);
        case getCurrentColorPickerColor:
            return mWritingManager.getCurrentColorPickerColor();
        case getNewColorPickerColor:
            return mWritingManager.getNewColorPickerColor();
        case openEasyWritingPad:
            mWritingManager.openEasyWritingPad();
            break;
        case closeEasyWritingPad:
            mWritingManager.closeEasyWritingPad();
            break;
        case isEasyWritingPadOpened:
            return mWritingManager.isEasyWritingPadOpened();
        // These four commands behave like isUndoable(), Undo(), isRedoable() and Redo() on this
        // class.
        case isUndoPossible:
            return mWritingManager.isUndoable();
        case undo:
            mWritingManager.undo();
            break;
        case isRedoPossible:
            return mWritingManager.isRedoable();
        case redo:
            mWritingManager.redo();
            break;
        // Every current constant has a case. A constant added without a case silently returns
        // null.
        default:
            break;
        }

        // All set and action commands break out to here, so callers get null for them even when
        // they succeed.
        return null;
    }
}
