/*
 * Wraps an AlertDialog that shows a looping GIF loader above a title line and is not cancelable
 * unless changed. show and dismiss first check isShowing, so repeated calls do nothing instead of
 * acting on the dialog twice.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.R;

public class ProgressDialog {
    private AlertDialog mDialog;

    private TextView titleTV;

    public ProgressDialog(Context context) {
        // No parent is given because the view is attached later through setView on the dialog
        // builder.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_progress_bar, null);
        ImageView imageView = view.findViewById(R.id.loading_iv_progress_bar_layout);
        Glide.with(view.getContext()).asGif().load(R.raw.progress_bar_black).into(imageView);

        titleTV = view.findViewById(R.id.title_tv_progress_bar_layout);
        titleTV.setTextColor(ContextCompat.getColor(view.getContext(), R.color.matiPrimaryTextInverse));

        mDialog = new AlertDialog.Builder(context, R.style.MatiAlertDialog)
                .setCancelable(false)
                .setView(view)
                .create();
    }

    /**
     * Returns this so calls can be chained, as in new
     * ProgressDialog(ctx).setCancelable(true).show().
     */
    public ProgressDialog setCancelable(boolean pCancelable) {
        mDialog.setCancelable(pCancelable);
        return this;
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setText(@NonNull String message) {
        titleTV.setText(message);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
