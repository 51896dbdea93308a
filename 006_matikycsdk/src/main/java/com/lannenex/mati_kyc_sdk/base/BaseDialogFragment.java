/*
 * Keeps the host activity from onAttach so subclasses can set its transition animations. The cast
 * requires a FragmentActivity host.
 */
package com.lannenex.mati_kyc_sdk.base;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class BaseDialogFragment extends DialogFragment {

    private FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Before attach the call does nothing.
        if (mActivity != null) {
            mActivity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
