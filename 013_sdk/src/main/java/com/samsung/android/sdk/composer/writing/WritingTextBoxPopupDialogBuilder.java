/*
 * An AlertDialog builder that inflates a layout containing one text view, uses it as the dialog
 * content with an OK positive button, and remembers the dialog it builds so callers can query or
 * dismiss it. create attaches a show listener that recolors the positive button from a color
 * resource. setText writes into the inflated view, so it works both before and after the dialog is
 * built.
 */
package com.samsung.android.sdk.composer.writing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.spen.R;

public class WritingTextBoxPopupDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener
{
    private AlertDialog mDialog = null;
    private TextView mMainTextView = null;
    private int mTextColor;

    public WritingTextBoxPopupDialogBuilder(Context context)
    {
        super(context);

        initLayout(context);
    }

    public WritingTextBoxPopupDialogBuilder(Context context, int theme)
    {
        super(context, theme);

        initLayout(context);
    }

    public AlertDialog create()
    {
        // Stores the built dialog so that isShowing and dismiss act on it.
        mDialog = super.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                if (mDialog == null)
                    return;
                // getButton returns the button only after the dialog is shown, which is why the
                // color is applied in onShow.
                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mTextColor);
            }
        });

        return mDialog;
    }

    public AlertDialog.Builder setText(String mainText)
    {
        if (mMainTextView != null)
        {
            mMainTextView.setText(mainText);
        }

        return this;
    }

    public AlertDialog show()
    {
        // AlertDialog.Builder.show calls create, which is overridden here, so the button-color
        // listener is attached on this path too.
        mDialog = super.show();

        return mDialog;
    }

    public boolean isShowing()
    {
        if (mDialog == null)
        {
            return false;
        }

        return mDialog.isShowing();
    }

    public void dismiss()
    {
        // Does nothing if no dialog has been built or if it is already hidden.
        if (mDialog == null || !mDialog.isShowing())
        {
            return;
        }

        mDialog.dismiss();
    }

    /**
     * Click handler for the positive button, registered in initLayout; it closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        dismiss();
    }

    private void initLayout(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        // If there is no inflater, mMainTextView stays null, so setText does nothing and
        // mTextColor stays 0.
        if (inflater == null)
        {
            return;
        }

        View contentView = inflater
                .inflate(R.layout.composer_writing_textbox_popup_dialog, null);
        setView(contentView);
        setCancelable(true);
        // Registers this builder as the OK button's click listener.
        setPositiveButton(R.string.stroke_string_ok, this);

        mMainTextView = (TextView) contentView
                .findViewById(R.id.composer_writing_textbox_popup_dialog_textview);
        mMainTextView.setTextColor(Color.BLACK);
        mTextColor = context.getResources().getColor(
                R.color.composer_writing_textbox_popup_dialog_color);
    }
}
