package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Image content of type 2. Setters raise an unchecked exception when the native call fails.
 * Getters return the native value without any error check.
 */
public class SpenContentImage extends SpenContentBase {

  private void throwUncheckedException(int errno) {
    // 19: the native object is already closed
    if (errno == 19) {
      throw new SpenAlreadyClosedException("SpenContentImage(" + this + ") is already closed");
    }
    SpenError.ThrowUncheckedException(errno);
  }

    /**
     * Constructs a SpenContentImage object.
     */
    public SpenContentImage() {
      // 2: image content type
      super(TYPE_IMAGE);
    }

  /**
   * Sets the paragraph number where the image will be placed.
   * @param index Paragraph number.
   */
  public void setParagraphNumber(int index) {
    boolean rnt = ContentImage_setParagraphNumber(index);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Get the paragraph number of the image.
   * @return paragraph number
   * @see #setParagraphNumber(int)
   */
  public int getParagraphNumber() {
    return ContentImage_getParagraphNumber();
  }

  /**
   * Copies data from the given container of image information into the
   * existing container.
   * 
   * @param info The SpenContentImage container.
   */
  @Override
  public void copy(SpenContentBase info) {
    // 7: invalid parameter (null or not an image content)
    if( info == null || info.getType() != TYPE_IMAGE ) {
      // This call goes to SpenError directly, so code 7 here is never reported as
      // SpenAlreadyClosedException.
      SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
    }
    boolean rnt = ContentImage_copy(info);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * The ratio is handed to the native side without any range check here.
   */
  public void setRatio(float ratio) {
    boolean rnt = ContentImage_setRatio(ratio);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  public float getRatio() {
    return ContentImage_getRatio();
  }

  private native boolean ContentImage_init();

  private native boolean ContentImage_setParagraphNumber(int index);

  private native int ContentImage_getParagraphNumber();

  private native boolean ContentImage_copy(SpenContentBase info);

  private native boolean ContentImage_setRatio(float ratio);

  private native float ContentImage_getRatio();

}
