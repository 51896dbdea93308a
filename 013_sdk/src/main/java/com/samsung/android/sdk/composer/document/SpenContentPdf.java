/*
 * Wraps a native PDF content object. Each public operation calls a private native method; when a
 * boolean result is false, the code read from SpenError.getError() goes to
 * throwUncheckedException, which raises a class-specific already-closed exception for code 19. The
 * constructor runs native initialization right after the base constructor. One SpenPdfDoc wrapper
 * is cached in mPdfDoc: createPdfDoc refuses to run while one is cached, getPdfDoc fills the cache
 * lazily from native, and deletePdfDoc clears it. The thumbnail path list and action link
 * accessors are private.
 */
package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPdfDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SpenContentPdf extends SpenContentBase {

  /**
   * Element type of the lists exchanged with ContentPdf_setActionLinkData and
   * ContentPdf_getActionLinkData; customData starts as null.
   */
  static private class ActionLinkData {
    public static final int ACTIONLINK_TYPE_PHONE = 0;
    public static final int ACTIONLINK_TYPE_URL = 1;
    public static final int ACTIONLINK_TYPE_EMAIL = 2;

    public int linkType;
    public String linkStr;

    public Rect strokeRect;
    public int pageWidth;
    public Rect firstCharRect;
    public Rect lastCharRect;
    public ArrayList<Integer> handleList;

    public HashMap<Integer, String> customData = null;
  }

  /**
   * The exception message embeds this object's toString(). Codes other than 19 are passed
   * unchanged to SpenError.ThrowUncheckedException.
   */
  private void throwUncheckedException(int errno) {
    // 19: the native object is already closed
    if (errno == 19) {
      throw new SpenAlreadyClosedException("SpenContentPdf(" + this + ") is already closed");
    }
    SpenError.ThrowUncheckedException(errno);
  }

  public SpenContentPdf() {
    // 8: PDF content type
    super(TYPE_PDF);
    // A false result from native initialization is turned into an exception, so construction does
    // not complete normally through this path.
    boolean rnt = ContentPdf_init();
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public void setObjectRect(RectF rect) {
    boolean rnt = ContentPdf_setObjectRect(rect);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public RectF getObjectRect() {
    return ContentPdf_getObjectRect();
  }

  public void attachPdfFile(String path) {

    boolean rnt = ContentPdf_attachPdfFile(path);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public String getAttachedPdfFile() {
    return ContentPdf_getAttachedPdfFile();
  }

  public void attachSpdFile(String path) {
    boolean rnt = ContentPdf_attachSpdFile(path);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public String getAttachedSpdFile() {
    return ContentPdf_getAttachedSpdFile();
  }

  private void setThumbnailPathList(ArrayList<String> pathList) {
    boolean rnt = ContentPdf_setThumbnailPathList(pathList);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  private ArrayList<String> getThumbnailPathList() {
    return ContentPdf_getThumbnailPathList();
  }

  /**
   * Copies data from the given PDF container into the existing PDF container.
   * 
   * @param data SpenContentPdf object which is needed as copied
   */
  @Override
  public void copy(SpenContentBase data) {
    // 7: invalid parameter (null or not a PDF content)
    if( data == null || data.getType() != 8 ) {
      SpenError.ThrowUncheckedException(7);
    }
    // The copy is done entirely in native code; the Java-side mPdfDoc cache is not read or changed
    // here.
    boolean rnt = ContentPdf_copy(data);
    if (!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Null until createPdfDoc or getPdfDoc stores a wrapper, and reset to null by deletePdfDoc.
   */
  private SpenPdfDoc mPdfDoc = null;
  public SpenPdfDoc createPdfDoc(Context context, int width, int height) throws IOException {
    // Calling createPdfDoc while a wrapper is cached raises error 5, so deletePdfDoc must come
    // first.
    if(mPdfDoc != null) {
      SpenError.ThrowUncheckedException(5);
    }
    // The native document is created under the app's internal files directory; width and height
    // are passed through unchanged.
    SpenNoteDoc noteDoc = ContentPdf_createPdfDoc(context.getFilesDir().getAbsolutePath(), width, height);
    mPdfDoc = noteDoc == null ? null : new SpenPdfDoc(noteDoc);
    if(mPdfDoc == null) {
      // Codes 5, 7 and 8 become unchecked exceptions, 11 becomes IOException and 19 becomes an
      // already-closed exception. Any other code falls through and null is returned. For example,
      // a null native result with code 11 throws IOException and leaves mPdfDoc null.
      switch(SpenError.getError()) {
      case 5:
      case 7:
      case 8:
        SpenError.ThrowUncheckedException(SpenError.getError());
        break;
      case 11:
        throw new IOException();
      case 19:
        throw new SpenAlreadyClosedException("SpenPdfDoc(" + this + ") is already closed.");
      }
    }
    // This is the same object that later getPdfDoc calls return, until deletePdfDoc runs.
    return mPdfDoc;
  }

  public SpenPdfDoc getPdfDoc() {
    if(mPdfDoc != null) {
      return mPdfDoc;
    }

    // With nothing cached, the native document is fetched and wrapped. A null native result
    // returns null without caching, so the next call queries native again.
    SpenNoteDoc pdfNoteDoc = ContentPdf_getPdfDoc();
    if(pdfNoteDoc != null) {
      mPdfDoc = new SpenPdfDoc(ContentPdf_getPdfDoc());
      if(mPdfDoc == null) {
        switch(SpenError.getError()) {
        case 5:
        case 7:
        case 8:
          SpenError.ThrowUncheckedException(SpenError.getError());
          break;
        case 19:
          throw new SpenAlreadyClosedException("SpenPdfDoc(" + this + ") is already closed.");
        }
      }
    }
    return mPdfDoc;
  }

  public void deletePdfDoc() {
    boolean rnt = ContentPdf_deletePdfDoc();
    // The cache is cleared before the result is checked, so even when the native delete fails,
    // mPdfDoc is null and the next getPdfDoc asks native again.
    mPdfDoc = null;
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Checks whether an image is present in the PDF container.
   * 
   * @return True if an image is present or false otherwise.
   */
  public boolean isImageIncluded() {
    // The native value is returned directly and no error code is checked here.
    return ContentPdf_isImageIncluded();
  }

  /**
   * Sets the number of thumbnail images.
   * 
   * @param count The number of thumbnail images.
   */
  public void setThumbnailCount(int count) {
    // A false result from native code is raised as an exception, in the same way as the other
    // setters.
    boolean rnt = ContentPdf_setThumbnailCount(count);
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
    // The native value is returned without reading SpenError, unlike the setters.
    return ContentPdf_getThumbnailCount();
  }

  /**
   * This is private, so only code inside this class can replace the native action link list.
   */
  private void setActionLinkData(ArrayList<ActionLinkData> linkDataList) {
    if( !ContentPdf_setActionLinkData(linkDataList) ) {
      throwUncheckedException(SpenError.getError());
    }
  }

  private ArrayList<ActionLinkData> getActionLinkData() {
    return ContentPdf_getActionLinkData();
  }

  private void setActionLinkDataState(int status) {
    if( !ContentPdf_setActionLinkDataState(status) ) {
      throwUncheckedException(SpenError.getError());
    }
  }

  private int getActionLinkDataState() {
    return ContentPdf_getActionLinkDataState();
  }

  /**
   * The boolean natives report failure by returning false, after which the wrappers read the cause
   * from SpenError.getError().
   */
  private native boolean ContentPdf_init();

  private native boolean ContentPdf_setObjectRect(RectF rect);

  private native RectF ContentPdf_getObjectRect();

  private native boolean ContentPdf_attachPdfFile(String path);

  private native String ContentPdf_getAttachedPdfFile();

  private native boolean ContentPdf_attachSpdFile(String dst);

  private native String ContentPdf_getAttachedSpdFile();

  private native boolean ContentPdf_copy(SpenContentBase data);

  private native boolean ContentPdf_setThumbnailPathList(ArrayList<String> paths);

  private native ArrayList<String> ContentPdf_getThumbnailPathList();

  /**
   * Returns a SpenNoteDoc, which createPdfDoc wraps in a SpenPdfDoc before caching it.
   */
  private native SpenNoteDoc ContentPdf_createPdfDoc(String path, int width, int height);

  private native SpenNoteDoc ContentPdf_getPdfDoc();

  private native boolean ContentPdf_deletePdfDoc();

  private native boolean ContentPdf_setThumbnailCount(int cnt);

  private native int ContentPdf_getThumbnailCount();

  private native boolean ContentPdf_setActionLinkData(ArrayList<ActionLinkData> linkDataList);

  private native ArrayList<ActionLinkData> ContentPdf_getActionLinkData();

  private native boolean ContentPdf_isImageIncluded();

  private native boolean ContentPdf_setActionLinkDataState(int status);

  private native int ContentPdf_getActionLinkDataState();
}
