package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hand-writing content of type 3. Its state is held by the native layer. Setters turn a false
 * native result into an unchecked exception through throwUncheckedException. Getters return the
 * native value with no error check.
 */
public class SpenContentHandWriting extends SpenContentBase {

  /**
   * Canvas types accepted by the one-argument constructor and reported by getCanvasType.
   */
  public static final int CANVAS_TYPE_INFINITE = 0;
  public static final int CANVAS_TYPE_FINITE = 1;

  public static final int BACKGROUND_PATTERN_NONE = 0;

  /**
   * Pattern values are not contiguous: line spacings use 1 to 4 and check densities use 11 to 14.
   * A range check over 1..14 would accept values 5 to 10, which match no constant.
   */
  public static final int BACKGROUND_PATTERN_LINE_SPACING_1 = 1;
  public static final int BACKGROUND_PATTERN_LINE_SPACING_2 = 2;
  public static final int BACKGROUND_PATTERN_LINE_SPACING_3 = 3;
  public static final int BACKGROUND_PATTERN_LINE_SPACING_4 = 4;

  public static final int BACKGROUND_PATTERN_CHECK_DENSITY_1 = 11;
  public static final int BACKGROUND_PATTERN_CHECK_DENSITY_2 = 12;
  public static final int BACKGROUND_PATTERN_CHECK_DENSITY_3 = 13;
  public static final int BACKGROUND_PATTERN_CHECK_DENSITY_4 = 14;


  /**
   * Plain data holder for one action link. Lists of these are handed to and built by the native
   * layer, so a field's name and type are part of what that layer reads and writes.
   */
  static public class ActionLinkData {
    public static final int ACTIONLINK_TYPE_PHONE = 0;
    public static final int ACTIONLINK_TYPE_URL = 1;
    public static final int ACTIONLINK_TYPE_EMAIL = 2;

    /**
     * One of the ACTIONLINK_TYPE_ constants above.
     */
    public int linkType;
    public String linkStr;

    public Rect strokeRect;
    public int pageWidth;
    public Rect firstCharRect;
    public Rect lastCharRect;
    public ArrayList<Integer> handleList;

    /**
     * Stays null unless it is filled in, so readers must handle a missing map.
     */
    public HashMap<Integer, String> customData = null;
  }

  /**
   * Error 19 becomes a SpenAlreadyClosedException naming this object. Every other code is passed
   * on to SpenError.
   */
  private void throwUncheckedException(int errno) {
    // 19: the native object is already closed
    if (errno == 19) {
      throw new SpenAlreadyClosedException("SpenContentHandWriting(" + this + ") is already closed");
    }
    SpenError.ThrowUncheckedException(errno);
  }

    /**
     * Constructs a hand-writing container object.
     */
    public SpenContentHandWriting() {
      // 3: hand-writing content type
      super(TYPE_HANDWRITING);
    }

    /**
     * Constructs a hand-writing container object with either infinite or
     * finite canvas.
     *
     * @param type Canvas type, either {@link #CANVAS_TYPE_INFINITE} or
     *            {@link #CANVAS_TYPE_FINITE}.
     */
    public SpenContentHandWriting(int type) {
      // Type 3 is registered with the base class before the native object is initialised with the
      // canvas type.
      super(TYPE_HANDWRITING);
      // A false result means native setup failed. The stored SpenError code is turned into an
      // unchecked exception, so the constructor does not complete.
      boolean rnt = ContentHandWriting_init2(type);
      if(!rnt) {
        throwUncheckedException(SpenError.getError());
      }
    }

  /**
   * Sets the position and size of the hand-writing container.
   *
   * @param rect The rectangle of a hand-writing container object.
   */
  public void setObjectRect(RectF rect) {

    boolean rnt = ContentHandWriting_setObjectRect(rect);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Gets the position and size of the hand-writing container.
   * 
   * @return The rectangle of a hand-writing container object
   */
  public RectF getObjectRect() {
    return ContentHandWriting_getObjectRect();
  }

  /**
   * Attaches an external file.
   * 
   * @param src File path which is needed as attached
   */
  public void attachFile(String src) {
    boolean rnt = ContentHandWriting_attachFile(src);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Hands the whole list of thumbnail paths to the native side in one call. A failure raises an
   * unchecked exception.
   */
  public void setThumbnailPathList(ArrayList<String> path) {
    boolean rnt = ContentHandWriting_setThumbnailPathList(path);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public ArrayList<String> getThumbnailPathList() {
    return ContentHandWriting_getThumbnailPathList();
  }

  /**
   * Copies data from the given hand-writing container into the existing
   * hand-writing container.
   * 
   * @param data SpenContentHandWriting object which is needed as copied
   */
  @Override
  public void copy(SpenContentBase data) {
    // 7: invalid parameter (null or not a hand-writing content)
    if( data == null || data.getType() != 3 ) {
      // This call goes to SpenError directly, so code 7 here is never reported as
      // SpenAlreadyClosedException.
      SpenError.ThrowUncheckedException(7);
    }
    boolean rnt = ContentHandWriting_copy(data);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Gets attached file path.
   * 
   * @return File path.
   */
  public String getAttachedFile() {
    return ContentHandWriting_getAttachedFile();
  }

  /**
   * Returns canvas type of the hand-writing container.
   * 
   * @return One of the types {@link #CANVAS_TYPE_INFINITE} or
   *         {@link #CANVAS_TYPE_FINITE}
   */
  public int getCanvasType() {
    return ContentHandWriting_getCanvasType();
  }

  /**
   * Sets the background pattern of a hand-writing container.
   * 
   * @param pattern One of the patterns {@link #BACKGROUND_PATTERN_NONE},
   *            {@link #BACKGROUND_PATTERN_LINE_SPACING_1},
   *            {@link #BACKGROUND_PATTERN_LINE_SPACING_2},
   *            {@link #BACKGROUND_PATTERN_LINE_SPACING_3},
   *            {@link #BACKGROUND_PATTERN_LINE_SPACING_4},
   *            {@link #BACKGROUND_PATTERN_CHECK_DENSITY_1},
   *            {@link #BACKGROUND_PATTERN_CHECK_DENSITY_2},
   *            {@link #BACKGROUND_PATTERN_CHECK_DENSITY_3},
   *            {@link #BACKGROUND_PATTERN_CHECK_DENSITY_4}
   */
  public void setBackgroundPattern(int pattern) {
    boolean rnt = ContentHandWriting_setBackgroundPattern(pattern);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns the background pattern of the hand-writing container.
   * 
   * @return One of the patterns {@link #BACKGROUND_PATTERN_NONE},
   *         {@link #BACKGROUND_PATTERN_LINE_SPACING_1},
   *         {@link #BACKGROUND_PATTERN_LINE_SPACING_2},
   *         {@link #BACKGROUND_PATTERN_LINE_SPACING_3},
   *         {@link #BACKGROUND_PATTERN_LINE_SPACING_4},
   *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_1},
   *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_2},
   *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_3},
   *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_4}
   */
  public int getBackgroundPattern() {
    return ContentHandWriting_getBackgroundPattern();
  }

/**
   * Creates hand-writing data canvas information.
   * 
   * @param context Context object.
   * @param width The width of background content size, in pixels
   * @param height The height of background content size, in pixels
   * @return Newly created SpenNoteDoc object if success, null otherwise.
   * @exception IOException If cache file creation error occur.
   */
  public SpenNoteDoc createNoteDoc(Context context, int width, int height) throws IOException {
    // context must not be null. Its internal files directory is the directory given to the native
    // side for the cache files the document needs.
    SpenNoteDoc noteDoc = ContentHandWriting_createNoteDoc(context.getFilesDir().getAbsolutePath(), width, height);
    if(noteDoc == null) {
      // Only the listed codes throw. 11 maps to the checked IOException this method declares, and
      // 19 maps to SpenAlreadyClosedException. For any other code, null is returned to the caller.
      switch(SpenError.getError()) {
      case 5:
      case 7:
      case 8:
        SpenError.ThrowUncheckedException(SpenError.getError());
        break;
      case 11:
        throw new IOException();
      case 19:
        throw new SpenAlreadyClosedException("SpenNoteDoc(" + this + ") is already closed.");
      }
    }
    return noteDoc;
  }

  /**
   * Returns note document of hand-writing container.
   * 
   * @return Note document of hand-writing container.
   * @see #createNoteDoc(Context, int, int)
   */
  public SpenNoteDoc getNoteDoc() {
    return ContentHandWriting_getNoteDoc();
  }

  /**
   * Deletes note document of hand-writing container.
   */
  public void deleteNoteDoc() {
    boolean rnt = ContentHandWriting_deleteNoteDoc();
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Checks whether an image is present in the hand-writing container.
   * 
   * @return True if an image is present or false otherwise.
   */
  public boolean isImageIncluded() {
    return ContentHandWriting_isImageIncluded();
  }

  /**
   * Sets the number of thumbnail images.
   * 
   * @param count The number of thumbnail images.
   */
  public void setThumbnailCount(int count) {
    boolean rnt = ContentHandWriting_setThumbnailCount(count);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns the number of thumbnail images.
   * 
   * @return Number of thumbnails.
   */
  public int getThumbnailCount() {
    return ContentHandWriting_getThumbnailCount();
  }

  /**
   * The whole list goes to the native side in one call. A false result raises an unchecked
   * exception.
   */
  public void setActionLinkData(ArrayList<ActionLinkData> linkDataList) {
    if( !ContentHandWriting_setActionLinkData(linkDataList) ) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public ArrayList<ActionLinkData> getActionLinkData() {
    return ContentHandWriting_getActionLinkData();
  }

  /**
   * The status value is handed to the native side as given. That side decides which values it
   * accepts.
   */
  public void setActionLinkDataState(int status) {
    if( !ContentHandWriting_setActionLinkDataState(status) ) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public int getActionLinkDataState() {
    return ContentHandWriting_getActionLinkDataState();
  }

  private native boolean ContentHandWriting_init();

  private native boolean ContentHandWriting_setObjectRect(RectF rect);

  private native RectF ContentHandWriting_getObjectRect();

  private native boolean ContentHandWriting_attachFile(String path);

  private native String ContentHandWriting_getAttachedFile();

  private native boolean ContentHandWriting_init2(int type);

  private native int ContentHandWriting_getCanvasType();

  private native boolean ContentHandWriting_copy(SpenContentBase base);

  private native boolean ContentHandWriting_setThumbnailPathList(ArrayList<String> path);

  private native ArrayList<String> ContentHandWriting_getThumbnailPathList();

  private native boolean ContentHandWriting_setBackgroundPattern(int pattern);

  private native int ContentHandWriting_getBackgroundPattern();

  private native SpenNoteDoc ContentHandWriting_createNoteDoc(String dir, int width, int height);

  private native SpenNoteDoc ContentHandWriting_getNoteDoc();

  private native boolean ContentHandWriting_deleteNoteDoc();

  private native boolean ContentHandWriting_setThumbnailCount(int cnt);

  private native int ContentHandWriting_getThumbnailCount();

  private native boolean ContentHandWriting_setActionLinkData(ArrayList<ActionLinkData> linkDataList);

  private native ArrayList<ActionLinkData> ContentHandWriting_getActionLinkData();

  private native boolean ContentHandWriting_isImageIncluded();

  private native boolean ContentHandWriting_setActionLinkDataState(int status);

  private native int ContentHandWriting_getActionLinkDataState();

}
