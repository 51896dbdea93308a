package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

/**
 * Text content of type 1. Text, spans, cursor and hint settings live on the native side. Each
 * setter turns a false native result into an unchecked exception, and getters return the native
 * value with no error check.
 */
public class SpenContentText extends SpenContentBase {
  /**
   * Styles are single-bit flags combined with OR. For example, STYLE_BOLD | STYLE_ITALIC is 0x3,
   * and STYLE_NONE (0) is the empty combination.
   */
  public static final int STYLE_NONE = 0x0;

  /**
   * Bold text style. The value is 0x01.
   * 
   * @see #setHintTextStyle(int)
   * @see #getHintTextStyle()
   */
  public static final int STYLE_BOLD = 0x1;

  /**
   * Italic text style. The value is 0x02.
   * 
   * @see #setHintTextStyle(int)
   * @see #getHintTextStyle()
   */
  public static final int STYLE_ITALIC = 0x2;

  /**
   * Underline text style. The value is 0x04.
   */
  public static final int STYLE_UNDERLINE = 0x4;

  /**
   * Error 19 becomes a SpenAlreadyClosedException naming this object. Any other code is passed on
   * to SpenError.
   */
  private void throwUncheckedException(int errno) {
    // 19: the native object is already closed
    if (errno == 19) {
      throw new SpenAlreadyClosedException("SpenContentText(" + this + ") is already closed");
    }
    SpenError.ThrowUncheckedException(errno);
  }

    /**
     * Constructs a SpenContentText object.
     */
    public SpenContentText() {
      // 1: text content type
      super(TYPE_TEXT);
    }

  /**
   * Sets the paragraph number where the text will be placed.
   * @param index Paragraph number.
   */
  public void setParagraphNumber(int index) {
    boolean rnt = ContentText_setParagraphNumber(index);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Get the paragraph number of the text.
   * @return paragraph number
   * @see #setParagraphNumber(int)
   */
  public int getParagraphNumber() {
    return ContentText_getParagraphNumber();
  }

  /**
   * Sets text style information of a SpenContentText container.
   * 
   * @param spans A text style information.
   */
  @Override
  public void setSpan(ArrayList<SpenTextSpan> spans) {

    // The whole list is handed to the native side in one call.
    boolean rnt = ContentText_setSpan(spans);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns text style information.
   * 
   * @return A list of text style information objects.
   */
  @Override
  public ArrayList<SpenTextSpan> getSpan() {
    return ContentText_getSpan();
  }

  /**
   * Finds style information within the specified range in the text.
   * 
   * @param start The start index of the text.
   * @param end The end index of text.
   * @return Style information within the specified range.
   */
  @Override
  public ArrayList<SpenTextSpan> findSpan(int start, int end) {
     // start and end are passed on as given and are indices, not a start plus length.
     return ContentText_findSpan(start, end);
  }

  /**
   * Removes a {@link SpenTextSpan} in the text.
   * 
   * @param span A style information of the text.
   */
  @Override
  public void removeSpan(SpenTextSpan span) {
    boolean rnt = ContentText_removeSpan(span);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Appends a {@link SpenTextSpan} to the style information of the text.
   * 
   * @param span A text style information.
   */
  @Override
  public void appendSpan(SpenTextSpan span) {
    boolean rnt = ContentText_appendSpan(span);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Inserts text into the designated location.
   * 
   * @param text A text information.
   * @param position The position, in characters of the text, where the new text
   *            will be placed.
   */
  public void insertText(String text, int position) {
    // position counts characters of the current text.
    boolean rnt = ContentText_insertText(text, position);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Inserts text at the cursor position.
   * 
   * @param text The text information.
   */
  public void insertTextAtCursor(String text) {
    // Inserts at the position that setCursorPosition sets and getCursorPosition reports.
    boolean rnt = ContentText_insertTextAtCursor(text);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Removes a specified {@code length} of text from the designated {@code position}.
   * 
   * @param position The position, in characters of the text, which is starting
   *            point to remove the text.
   * @param length The length of the text.
   */
  public void removeText(int position, int length) {
    // The range is a start plus a length, both in characters, unlike findSpan, which takes start
    // and end indices.
    boolean rnt = ContentText_removeText(position, length);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Substitutes a specified {@code length} of text from the designated {@code
   * position} with the input string.
   * 
   * @param text The string to be inserted.
   * @param position The position, in characters of the text, which is starting
   *            point to replace the text.
   * @param length The length of the text.
   */
  public void replaceText(String text, int position, int length) {
    // Uses the same position and length convention as removeText, with text put in place of that
    // range.
    boolean rnt = ContentText_replaceText(text, position, length);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Removes all text.
   */
  public void removeAllText() {
    boolean rnt = ContentText_removeAllText();
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Sets to move the cursor to a specified {@code position}.
   * 
   * @param position The position, in characters of the text, which is target of
   *            the cursor.
   */
  public void setCursorPosition(int position) {
    boolean rnt = ContentText_setCursorPosition(position);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns the current cursor {@code position} as a index.
   * 
   * @return Position, in characters of the text.
   */
  public int getCursorPosition() {
    return ContentText_getCursorPosition();
  }

  /**
   * Sets text to a hint view.
   * 
   * @param hint A string to be displayed.
   */
  public void setHintText(String hint) {
    boolean rnt = ContentText_setHintText(hint);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }

  }

  /**
   * Returns a string from the hint view.
   * 
   * @return The string from the hint view.
   */
  public String getHintText() {
    return ContentText_getHintText();
  }

  /**
   * Sets a text color to a hint view.
   * 
   * @param color Text color of the hint view as an ARGB color.
   */
  public void setHintTextColor(int color) {
    // The color is a packed ARGB int. For example, 0xFF0000FF is opaque blue, and an alpha byte of
    // 0 makes the hint fully transparent.
    boolean rnt = ContentText_setHintTextColor(color);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns a text color of a hint view.
   * 
   * @return The color of a hint view as an ARGB color.
   */
  public int getHintTextColor() {
    return ContentText_getHintTextColor();
  }

  /**
   * Sets a text style to a hint view.
   * 
   * @param hintStyle Style information of the hint text, a combination of
   *            {@link #STYLE_NONE}, {@link #STYLE_BOLD} or
   *            {@link #STYLE_ITALIC}.
   */
  public void setHintTextStyle(int hintStyle) {
    // Flags are combined with OR before the call. The value is handed to the native side as given.
    boolean rnt = ContentText_setHintTextStyle(hintStyle);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns a text style from a hint view.
   * 
   * @return Style information of the hint text. The return value can
   *         be {@link #STYLE_NONE}, {@link #STYLE_BOLD} or
   *         {@link #STYLE_ITALIC}.
   */
  public int getHintTextStyle() {
    return ContentText_getHintTextStyle();
  }

  /**
   * Sets the size of the hint text
   * 
   * @param size Font size of hint text.
   */
  public void setHintTextSize(float size) {
    boolean rnt = ContentText_setHintTextSize(size);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns the size of hint text.
   * 
   * @return Font size of hint text.
   */
  public float getHintTextSize() {
    return ContentText_getHintTextSize();
  }

  /**
   * Sets whether to display hint text
   * 
   * @param enable Whether to display for hint text.
   */
  public void setHintTextEnabled(boolean enable) {
    boolean rnt = ContentText_setHintTextEnabled(enable);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  /**
   * Returns whether to display hint text.
   * 
   * @return Whether to display for hint text.
   */
  public boolean isHintTextEnabled() {
    return ContentText_isHintTextEnabled();
  }

  /**
   * Copies data from the given container of text information into the existing
   * container.
   * 
   * @param info A SpenContentText container.
   */
  @Override
  public void copy(SpenContentBase info) {
    // 7: invalid parameter (null or not a text content)
    if( info == null || info.getType() != 1 ) {
      // This call goes to SpenError directly, so code 7 here is never reported as
      // SpenAlreadyClosedException.
      SpenError.ThrowUncheckedException(7);
    }
    boolean rnt = ContentText_copy(info);
    if(!rnt) {
      throwUncheckedException(SpenError.getError());
    }
  }

  private native boolean ContentText_init();

  private native boolean ContentText_setParagraphNumber(int paragraphNumber);

  private native int ContentText_getParagraphNumber();

  private native boolean ContentText_setSpan(ArrayList<SpenTextSpan> spans);

  private native ArrayList<SpenTextSpan> ContentText_getSpan();

  private native ArrayList<SpenTextSpan> ContentText_findSpan(int start, int end);

  private native boolean ContentText_removeSpan(SpenTextSpan spans);

  private native boolean ContentText_appendSpan(SpenTextSpan span);

  private native boolean ContentText_insertText(String text, int position);

  private native boolean ContentText_insertTextAtCursor(String text);

  private native boolean ContentText_removeText(int position, int length);

  private native boolean ContentText_replaceText(String text, int position, int length);

  private native boolean ContentText_removeAllText();

  private native boolean ContentText_setCursorPosition(int position);

  private native int ContentText_getCursorPosition();

  private native boolean ContentText_setHintText(String hint);

  private native String ContentText_getHintText();

  private native boolean ContentText_setHintTextColor(int color);

  private native int ContentText_getHintTextColor();

  private native boolean ContentText_setHintTextStyle(int hintStyle);

  private native int ContentText_getHintTextStyle();

  private native boolean ContentText_setHintTextSize(float size);

  private native float ContentText_getHintTextSize();

  private native boolean ContentText_setHintTextEnabled(boolean hint);

  private native boolean ContentText_isHintTextEnabled();

  private native boolean ContentText_copy(SpenContentBase info);

}
