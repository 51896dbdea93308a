/*
 * Caps the length of a text field's content as an InputFilter. Input that would pass the limit is
 * trimmed without splitting a surrogate pair, and a toast is shown when nothing more fits. A limit
 * of -1 turns the cap off, and close stops filtering by dropping the context.
 */
package com.samsung.android.sdk.composer.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.samsung.android.spen.R;

public class SpenInputFilter implements InputFilter {

    /**
     * Maximum length of dest after an edit; -1 means no limit.
     */
    private int mLimit;
    private Context mContext;
    /**
     * Reused across calls, so repeated rejections update one toast instead of creating new ones.
     */
    private Toast mToastMessage;

    public SpenInputFilter(Context context, int limit){
        this.mLimit = limit;
        this.mContext = context;
    }

    public void setLimitLength(int length){
        this.mLimit = length;
    }

    public int getLimitLength(){
        return this.mLimit;
    }

    public void close() {
        mContext = null;
    }

    /**
     * Returning null keeps the proposed text. After close the context is null, so every edit
     * passes.
     */
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (mContext == null) {
            return null;
        }
        // Returns a copy of the span rather than null, but still accepts all of it.
        if (mLimit == -1) {
            return source.subSequence(start, end);
        }
        // Room left once dend - dstart chars are replaced. Example: limit 10, dest length 9 and a
        // pure insert give keep 1, so typing "ab" yields "a".
        int keep = mLimit - (dest.length() - (dend - dstart));
        if(keep <= 0) {
            showToast();
            return "";
        } else if(keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // Steps back over a high surrogate so a pair is not cut in half. If that leaves
            // nothing to insert, the field is treated as full.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if(keep == start) {
                    showToast();
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }

    private void showToast(){
        if (mContext == null) {
            return;
        }
        String msg = mContext.getResources().getString(R.string.pen_string_reached_maximum_input);
        msg = String.format(msg, mLimit);
        if(mToastMessage == null){
            mToastMessage = Toast.makeText(mContext, msg,  Toast.LENGTH_SHORT);
        }else{
            mToastMessage.setText(msg);
            mToastMessage.setDuration(Toast.LENGTH_SHORT);
        }
        // Anchored at the bottom, 150 px up from the edge.
        mToastMessage.setGravity(Gravity.BOTTOM ,0, 150);
        mToastMessage.show();
    }
}
