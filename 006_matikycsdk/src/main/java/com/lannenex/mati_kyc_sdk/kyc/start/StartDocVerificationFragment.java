/*
 * Runs the document-verification start screen. It lets the user pick a language and opens the
 * terms when the underlined label is tapped. On the main button it either reuses an identity the
 * hosting KYCActivity already holds or creates one with a server request. The chosen language is
 * written into the shared Mati configuration, and the visible labels are then fetched again. View
 * references are stored as fields in onCreateView and reused by the spinner listener and
 * updateTexts, so those paths need onCreateView to have run; results go to the host through
 * OnActionListener, bound in onAttach and cleared in onDetach.
 */
package com.lannenex.mati_kyc_sdk.kyc.start;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.adapters.LanguageAdapter;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.Language;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.CreateIdentityRequest;
import com.lannenex.mati_kyc_sdk.server.response.CreateIdentityResponse;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class StartDocVerificationFragment extends KYCBaseFragment
{

    //region Properties
    private TextView mInnerTitleTV;
    /**
     * Like mInnerTitleTV, this and the other view fields are assigned in onCreateView and written
     * again by updateTexts when the language changes.
     */
    private TextView mSelectLanguageTitleTV;

    private Spinner mLanguageSP;

    private TextView mActionTV;
    private TextView mTermsAndConditionsTV;
    //endregion



    //region Override Lifecycle
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException unless the host Activity implements this fragment's
        // OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach()
    {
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
        View view = inflater.inflate(R.layout.frag_start_doc_verification, container, false);

        ImageView mainIV = view.findViewById(R.id.main_iv_start_verification_frag);
        mTermsAndConditionsTV = view.findViewById(R.id.terms_and_conditions_tv_start_verification_frag);
        mInnerTitleTV = view.findViewById(R.id.inner_title_tv_start_verification_frag);
        mSelectLanguageTitleTV = view.findViewById(R.id.select_language_title_tv_start_verification_frag);
        mLanguageSP = view.findViewById(R.id.selected_language_sp_start_verification_frag);
        mActionTV = view.findViewById(R.id.action_primary);
        mActionTV.setText(Strings.get(R.string.action_start_doc_verification));

        // Order matters: the views must be found before setUpSpinner and updateTexts, which write
        // to mLanguageSP, mInnerTitleTV, mSelectLanguageTitleTV and mTermsAndConditionsTV.
        setUpMainActionButton(mActionTV);
        setUpSpinner(view.getContext());
        updateTexts();

        mTermsAndConditionsTV.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void onSingleClick(View pView)
            {
                if (mOnActionListener != null)
                    mOnActionListener.onTermsAndConditionsSelected();
            }
        });
        mActionTV.setOnClickListener(actionClickListener);

        setupRoundImageWithStroke(mainIV);

        return view;
    }
    //endregion



    //region Attachment & Adapters
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            Configurations config = Mati.getInstance().getConfigurations().getValue();
            // With no configuration present, a selection changes nothing.
            if (config != null)
            {
                //set selected lang in configs
                config.setLanguage(Language.values()[position].getId());

                // The same updated instance is set again after a null, so the holder goes through
                // two assignments rather than receiving an unchanged reference once.
                Mati.getInstance().setConfigurations(null);
                Mati.getInstance().setConfigurations(config);

                updateTexts();
                // The button text is fetched again here because updateTexts does not touch
                // mActionTV.
                mActionTV.setText(Strings.get(R.string.action_start_doc_verification));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };

    private View.OnClickListener actionClickListener = new SingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            KYCActivity activity = getKYCActivity();
            if (activity == null)
                return;

            // An identity id already stored on the activity is reused with its stored
            // front-document and video tokens, and no request is sent.
            if (activity.getUserIdentityId() != null)
            {
                if (mOnActionListener != null)
                    mOnActionListener.onStartDocVerificationSelected(activity.getUserIdentityId(),
                            activity.getFrontDocToken(),
                            activity.getVideoToken());
            }
            else
            {
                // Without an id, user actions are disabled and a progress dialog is shown until
                // the create-identity response arrives; the callback undoes both.
                activity.disableUserActions();
                activity.showProgressDialog(null);

                RequestManager.getInstance().privateRequest(new CreateIdentityRequest<>(Mati.getInstance().getClientId(),
                                Mati.getInstance().getMetadata(),
                                CreateIdentityResponse.class),
                        new RequestManager.Callback<CreateIdentityResponse>()
                        {
                            @Override
                            public void callback(CreateIdentityResponse pResponse)
                            {
                                // The activity captured before the request may be destroyed by the
                                // time the response arrives; in that case nothing is touched.
                                if (activity.isDestroyed())
                                    return;

                                activity.enableUserActions();
                                activity.dismissProgressDialog();

                                if (pResponse.isSuccess())
                                {
                                    // The listener is checked again because the fragment may have
                                    // detached while the request was pending.
                                    if (mOnActionListener != null)
                                        mOnActionListener.onStartDocVerificationSelected(pResponse.getId(),
                                                pResponse.getFrontDocToken(),
                                                pResponse.getVideoToken());
                                }
                                else
                                {
                                    // An unsuccessful response ends with a long toast, and actions
                                    // are already re-enabled, so the user can press the button
                                    // again.
                                    Toast.makeText(activity,
                                            Strings.get(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        }
    };

    private void setUpSpinner(@NonNull Context context)
    {
        LanguageAdapter adapter = new LanguageAdapter(context);
        mLanguageSP.setAdapter(adapter);

        Configurations config = Mati.getInstance().getConfigurations().getValue();
        // pos stays 0, the first language, when no enum id matches the configured one; with
        // several matches the last one wins. For example, if the configured id equals the third
        // enum value's id, pos becomes 2. Without a configuration, setSelection is skipped.
        int pos = 0;

        if (config != null)
        {
            String language = config.getLanguage();
            Language[] languages = Language.values();
            for (int i = 0; i < languages.length; i++)
            {
                if (language.equals(languages[i].getId()))
                    pos = i;
            }

            mLanguageSP.setSelection(pos);
        }

        mLanguageSP.setOnItemSelectedListener(itemSelectedListener);
    }
    //endregion



    //region Utils
    private void updateTexts()
    {
        mInnerTitleTV.setText(Strings.get(R.string.inner_title_start_doc_verification));
        mSelectLanguageTitleTV.setText(Strings.get(R.string.select_language_title_start_doc_verification));

        //terms and conditions
        initTermsAndConditionsLabel();
    }

    private void initTermsAndConditionsLabel()
    {
        String termsAndConditionsAll = Strings.get(R.string.label_terms_and_conditions_start_doc_verification);
        String termsAndConditions = Strings.get(R.string.label_terms_and_conditions);

        SpannableString termsAndConditionsSpannable = new SpannableString(termsAndConditionsAll);
        termsAndConditionsSpannable.setSpan(new UnderlineSpan(), termsAndConditionsAll.indexOf(termsAndConditions),
                termsAndConditionsAll.indexOf(termsAndConditions) + termsAndConditions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTermsAndConditionsTV.setText(termsAndConditionsSpannable);
    }

    private void setupRoundImageWithStroke(ImageView imageView)
    {
        Configurations config = Mati.getInstance().getConfigurations().getValue();
        if (config != null)
            imageView.getBackground().setColorFilter(config.getColor(), PorterDuff.Mode.SRC_OVER);

        // Glide crops the bundled drawable to a circle before setting it on the view.
        Glide.with(imageView.getContext())
                .load(R.drawable.image_start_document_verification)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
    //endregion



    //region Action Listeners
    protected OnActionListener mOnActionListener;

    /**
     * Implemented by the host Activity; onStartDocVerificationSelected receives either the stored
     * identity data or the values from a successful create-identity response.
     */
    public interface OnActionListener
    {
        void onStartDocVerificationSelected(String userIdentityId,
                                            String frontDocToken,
                                            String videoToken);
        void onTermsAndConditionsSelected();
    }
    //endregion
}
