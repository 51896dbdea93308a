/*
 * Shows a light-themed alert whose message is a hint string formatted with a label and whose only
 * button is OK. The back key and outside taps cannot close it, and it dismisses itself when the
 * fragment pauses. Button clicks and dismissal are passed on to listeners the caller registers
 * beforehand. startAsUser separately launches the stored target for a given user when the fragment
 * was built with an activity and a target.
 */
package com.android.internal.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.android.internal.R;
import com.android.internal.app.chooser.TargetInfo;

public class ResolverGuideDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String GUIDE_DIALOG_FRAGMENT_TAG = "ResolverGuideDialogFragment";
    private static final String TAG = "ResolverGuideDialogFragment";
    private Activity mActivity;
    private DialogInterface.OnClickListener mClickListener;
    private Context mContext;
    private DialogInterface.OnDismissListener mDismissListener;
    private String mLabel;
    private TargetInfo mTarget;

    /**
     * Leaves the label, activity and target null, so startAsUser does nothing for instances made
     * this way.
     */
    public ResolverGuideDialogFragment() {
    }

    public ResolverGuideDialogFragment(String label) {
        this.mLabel = label;
    }

    public ResolverGuideDialogFragment(Activity activity, String label, TargetInfo target) {
        this.mActivity = activity;
        this.mLabel = label;
        this.mTarget = target;
    }

    /**
     * Returns silently unless both activity and target were supplied through the three-argument
     * constructor. ActivityNotFoundException is logged and swallowed; any other exception
     * propagates to the caller.
     */
    public void startAsUser(int userId) {
        if (this.mActivity == null || this.mTarget == null) {
            return;
        }
        try {
            this.mTarget.startAsUser(this.mActivity, null, new UserHandle(userId));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity failed", e);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The context is taken only when the dialog is built, so mContext stays null until then.
        this.mContext = getContext();
        // Wrapping the context in the alert theme makes the builder inflate the dialog with that
        // style rather than the host activity's theme.
        ContextThemeWrapper theme = new ContextThemeWrapper(this.mContext, R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        builder.setTitle(this.mContext.getResources().getText(com.android.internal.app.R.string.resolver_guide_title));
        // The label is substituted into the hint text by String.format; if the string has no
        // format specifier, the label simply does not appear.
        builder.setMessage(String.format(this.mContext.getResources().getText(com.android.internal.app.R.string.clearDefaultHintMsg).toString(), new Object[]{this.mLabel}));
        builder.setPositiveButton(R.string.ok, this);
        // Together with setCanceledOnTouchOutside(false) below, this leaves the OK button or an
        // explicit dismiss as the only ways to close the dialog.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * The fragment itself is the positive button's listener and forwards the click only if a
     * listener was set; with no listener the button still closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (this.mClickListener != null) {
            this.mClickListener.onClick(dialog, which);
        }
    }

    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs first, and only then is the caller's listener
        // notified.
        super.onDismiss(dialog);
        if (this.mDismissListener != null) {
            this.mDismissListener.onDismiss(dialog);
        }
    }

    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog does not outlast a trip to the background, and the
        // registered dismiss listener fires at that point too.
        dismiss();
    }
}
