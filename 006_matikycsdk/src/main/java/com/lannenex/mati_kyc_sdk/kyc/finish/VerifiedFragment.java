/*
 * Shows the completed-verification screen with a title, a subtitle and one styled button whose
 * click is passed to the hosting Activity through OnActionListener.onDoneClicked. The host is cast
 * to the listener in onAttach and cleared in onDetach. backPressAllowed returns false for this
 * screen.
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
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class VerifiedFragment extends KYCBaseFragment
{

    //region Statics
    public static VerifiedFragment newInstance()
    {
        return new VerifiedFragment();
    }
    //endregion



    //region Overrides
    //region Override Lifecycle
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host Activity does not implement this fragment's
        // OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach()
    {
        // Cleared first so that late clicks see null and skip the callback.
        mOnActionListener = null;

        super.onDetach();
    }
    //endregion

    @Override
    protected boolean backPressAllowed()
    {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_verified, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //initializations
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_verified_frag);
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_verified_frag);
        TextView actionTV = view.findViewById(R.id.action_primary);
        actionTV.setText(Strings.get(R.string.action_verified));

        actionTV.setOnClickListener(mActionClickListener);
        // setUpMainActionButton comes from KYCBaseFragment and is applied to the primary button
        // after its text and listener are set.
        setUpMainActionButton(actionTV);

        innerTitleTV.setText(Strings.get(R.string.inner_title_verified));
        innerSubtitleTV.setText(Strings.get(R.string.inner_subtitle_verified));
    }
    //endregion



    //region Listeners
    private View.OnClickListener mActionClickListener = new SingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            // The click is dropped when the fragment has no KYCActivity host; the activity itself
            // is not used further.
            KYCActivity activity = getKYCActivity();
            if (activity == null)
                return;

            // mOnActionListener is null once onDetach has run.
            if (mOnActionListener != null)
                mOnActionListener.onDoneClicked();
        }
    };
    //endregion



    //region Action Listener
    private OnActionListener mOnActionListener;

    public interface OnActionListener
    {
        void onDoneClicked();
    }
    //endregion
}
