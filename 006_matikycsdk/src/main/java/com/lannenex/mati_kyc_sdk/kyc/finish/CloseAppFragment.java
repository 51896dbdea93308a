/*
 * Shows a confirmation screen with a title, a subtitle and two buttons, and reports the user's
 * choice to the hosting Activity. The host is cast to OnActionListener in onAttach and cleared in
 * onDetach, so each click handler checks it for null before calling onExitConfirmed (primary
 * button) or onCancelClicked (secondary button). Views are looked up and filled in onViewCreated,
 * after onCreateView has inflated the layout.
 */
package com.lannenex.mati_kyc_sdk.kyc.finish;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class CloseAppFragment extends KYCBaseFragment
{

    //region Statics
    public static CloseAppFragment newInstance()
    {
        return new CloseAppFragment();
    }



    //region Overrides
    //region Override Lifecycle
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host Activity must implement OnActionListener; any other host makes this cast throw
        // ClassCastException during attach.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach()
    {
        // Cleared before the base detach, so a click delivered after detach finds null and does
        // nothing instead of calling into the old host.
        mOnActionListener = null;

        super.onDetach();
    }
    //endregion

    @Override
    protected boolean backPressAllowed()
    {
        // Returns true, unlike VerifiedFragment, StartDocVerificationFragment and
        // StartVideoVerificationFragment, which all return false.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_close_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //initializations
        TextView titleTV = view.findViewById(R.id.inner_title_tv_close_app_fragment);

        TextView actionPrimaryTV = view.findViewById(R.id.action_primary);
        TextView actionSecondaryTV = view.findViewById(R.id.action_secondary);
        actionPrimaryTV.setText(Strings.get(R.string.action_close_app));
        actionSecondaryTV.setText(Strings.get(R.string.action_secondary_close_app));

        // Both listeners are field initializers, so they already exist when the views are bound
        // here.
        actionPrimaryTV.setOnClickListener(mPrimaryActionClickListener);
        actionSecondaryTV.setOnClickListener(mSecondaryActionClickListener);

        TextView subtitleTV = view.findViewById(R.id.inner_subtitle_tv_close_app_fragment);
        titleTV.setText(Strings.get(R.string.inner_title_close_app));
        subtitleTV.setText(Strings.get(R.string.inner_subtitle_close_app));
    }
    //endregion



    //region Listeners
    private View.OnClickListener mPrimaryActionClickListener = new SingleClickListener()
    {
        // Primary button: passes the exit confirmation to the host, or does nothing if the
        // fragment is detached.
        @Override
        public void onSingleClick(View pView)
        {
            if (mOnActionListener != null)
                mOnActionListener.onExitConfirmed();
        }
    };

    private View.OnClickListener mSecondaryActionClickListener = new SingleClickListener()
    {
        @Override
        public void onSingleClick(View pView)
        {
            // Secondary button: the same null check guards the cancel callback.
            if (mOnActionListener != null)
                mOnActionListener.onCancelClicked();
        }
    };
    //endregion



    //region Action Listener
    private OnActionListener mOnActionListener;

    public interface OnActionListener
    {
        void onExitConfirmed();
        void onCancelClicked();
    }
    //endregion
}
