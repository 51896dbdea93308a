/*
 * Lets the user pick the country that issued a document, plus a US state when the document is a
 * driving license or national id from the US. onCreate starts an asynchronous country request in
 * initCountries and builds the state list from State. onViewCreated binds the views, and
 * setUpViewComponents sets the labels, the button state and the click handlers that open
 * SearchableListDialog pickers. A picked country goes through setSelectedCountry, which turns the
 * display name back into a code using mCountriesMap, and a picked state sets mSelectedRegionName.
 * The primary button reports the country code, and the state code only when shouldShowSelectRegion
 * holds, to the host activity.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.models.State;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.GetCountriesRequest;
import com.lannenex.mati_kyc_sdk.server.response.GetCountriesResponse;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Strings;
import com.lannenex.mati_kyc_sdk.utils.Util;
import com.lannenex.mati_kyc_sdk.widgets.SearchableListDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCountryFrag extends KYCBaseFragment {

    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_REQUIRED = "EXTRA_KEY_REQUIRED";
    private static final String US_COUNTRY_CODE = "US";
    /**
     * Alpha values that pair with setEnabled so that a disabled primary button looks half
     * transparent.
     */
    private static final float ALPHA_DISABLED_ACTION_BUTTON = 0.5f;
    private static final float ALPHA_ENABLED_ACTION_BUTTON = 1f;

    private IdentityDocument.Type mDocumentType;
    /**
     * Country display names shown in the picker, filled and sorted by the countries response; it
     * starts empty so showCountriesDialog can tell that the data has not arrived yet.
     */
    private List<String> mCountries = new ArrayList<>();
    private List<String> mRegions;
    /**
     * Maps country code to display name; it is null until a successful countries response has been
     * processed.
     */
    private Map<String, String> mCountriesMap;

    private TextView mActionTV;
    private TextView mSelectedCountryTV;
    private TextView mSelectedRegionTV;
    private String mSelectedCountryCode;
    private String mSelectedCountryName;
    private String mSelectedRegionName;
    private boolean mIsRequired;

    private OnActionListener mOnActionListener;


    /**
     * Only the type id and the required flag are passed; the country and region are chosen on this
     * screen.
     */
    public static SelectCountryFrag newInstance(IdentityDocument.Type pDocumentType, boolean pIsRequired) {
        SelectCountryFrag fragment = new SelectCountryFrag();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_TYPE, pDocumentType.getId());
        bundle.putBoolean(EXTRA_KEY_REQUIRED, pIsRequired);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        assert args != null;

        mDocumentType = IdentityDocument.Type.fromId(args.getString(EXTRA_KEY_TYPE));
        mIsRequired = args.getBoolean(EXTRA_KEY_REQUIRED);

        // The request is sent before any view exists; the country list fills in whenever the
        // response arrives.
        initCountries();
        initRegions();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_country, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedCountryTV = view.findViewById(R.id.selected_country_tv_select_country_frag);
        mSelectedRegionTV = view.findViewById(R.id.selected_region_tv_select_country_frag);
        mActionTV = view.findViewById(R.id.action_primary);
        mActionTV.setText(Strings.get(R.string.action_select_country));
        mActionTV.setOnClickListener(actionClickListener);
        setUpMainActionButton(mActionTV);
        TextView innerSubtitleTV = view.findViewById(R.id.inner_subtitle_tv_select_country_frag);
        TextView innerTitleTV = view.findViewById(R.id.inner_title_tv_select_country_frag);

        innerSubtitleTV.setText(Strings.get(R.string.inner_subtitle_select_country));
        innerTitleTV.setText(Strings.get(mDocumentType.getTitleRes()));

        setUpViewComponents();
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // A required document cannot be skipped by pressing back.
        return !mIsRequired;
    }

    private View.OnClickListener actionClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Taps are ignored until a country is chosen, and for a US driving license or national
            // id until a state is also chosen. Example: US with DRIVING_LICENSE and no state sends
            // nothing.
            if (mOnActionListener != null && mSelectedCountryCode != null) {
                boolean usSelected = shouldShowSelectRegion();
                if (!usSelected || mSelectedRegionName != null) {

                    // The state title picked in the dialog is converted to its code by
                    // State.codeFromTitle; for any other case the region code is null.
                    mOnActionListener.onDocumentCountrySelected(mDocumentType, mSelectedCountryCode, usSelected ? State.codeFromTitle(mSelectedRegionName) : null, mIsRequired);

                }
            }
        }
    };

    private SearchableListDialog.SearchableItem mCountriesSelectedItem = new SearchableListDialog.SearchableItem() {
        @Override
        public void onSearchableItemClicked(Object item, int position) {
            // The item is a display name from mCountries, which setSelectedCountry maps back to a
            // code.
            setSelectedCountry(item.toString());
        }
    };

    private SearchableListDialog.SearchableItem mRegionsSelectedItem = new SearchableListDialog.SearchableItem() {

        @Override
        public void onSearchableItemClicked(Object item, int position) {
            // Picking a state enables the button even if no country is set; actionClickListener
            // still checks mSelectedCountryCode before reporting.
            mSelectedRegionName = item.toString();
            mSelectedRegionTV.setText(mSelectedRegionName);

            mActionTV.setEnabled(true);
            mActionTV.setAlpha(ALPHA_ENABLED_ACTION_BUTTON);
        }

    };

    private void initCountries() {

        // Requests the country list for the configured client id; the callback runs later and
        // fills mCountriesMap and mCountries.
        RequestManager.getInstance().privateRequest(new GetCountriesRequest<>(Mati.getInstance().getClientId(), GetCountriesResponse.class), new RequestManager.Callback<GetCountriesResponse>() {
            @Override
            public void callback(GetCountriesResponse pResponse) {
                // On a failed response the screen is closed through onBackPressed, but only while
                // the activity still exists and is not destroyed.
                if (pResponse.isSuccess()) {

                    // When there is no configuration, nothing is filled, mCountries stays empty
                    // and the country picker never opens.
                    Configurations config = Mati.getInstance().getConfigurations().getValue();
                    if (config != null) {
                        String[] supportedCountries = config.getSupportedCountries();

                        // When the configuration lists supported countries, only those that have a
                        // name in the response are kept; otherwise the whole response map is used.
                        // Example: supported US and XX, with the response lacking XX, leaves the
                        // map with only US.
                        if (supportedCountries != null && supportedCountries.length > 0) {

                            mCountriesMap = new HashMap<>();

                            for (String supportedCountry : supportedCountries) {

                                String name = pResponse.getCountries().get(supportedCountry);
                                if (name != null) {
                                    mCountriesMap.put(supportedCountry, name);

                                }

                                // With exactly one supported country it is selected at once, so
                                // the user does not have to open the picker.
                                if (supportedCountries.length == 1) {

                                    setSelectedCountry(name);

                                }

                            }
                        } else {
                            mCountriesMap = pResponse.getCountries();
                        }

                        // Names are appended and then sorted in natural String order, so the
                        // picker lists countries alphabetically by display name.
                        mCountries.addAll(mCountriesMap.values());

                        Collections.sort(mCountries);
                    }

                } else if (getActivity() != null && !getActivity().isDestroyed()) {

                    getActivity().onBackPressed();

                }
            }
        });

    }

    /**
     * The state titles are listed in the declaration order of State; they are shown and searched
     * in the state picker.
     */
    private void initRegions() {

        mRegions = new ArrayList<>();
        for (State state : State.values()) {
            mRegions.add(state.getTitle());
        }
    }

    private void setUpViewComponents() {

        // When getKYCActivity returns null, nothing below runs, so the labels and click handlers
        // are left unset.
        KYCActivity activity = getKYCActivity();
        if (activity == null) {
            return;
        }

        // With no country chosen, the placeholder text is shown and the button is disabled.
        if (mSelectedCountryCode == null) {

            mSelectedCountryTV.setText(Strings.get(R.string.title_alert_dialog_select_country));

            mActionTV.setEnabled(false);
            mActionTV.setAlpha(ALPHA_DISABLED_ACTION_BUTTON);

        } else {

            mSelectedCountryTV.setText(mSelectedCountryName);

            // A US driving license or national id needs a state, so the row is shown and the
            // button stays disabled until a state is picked.
            if (shouldShowSelectRegion()) {

                mSelectedRegionTV.setVisibility(View.VISIBLE);

                if (mSelectedRegionName == null) {

                    mActionTV.setEnabled(false);
                    mActionTV.setAlpha(ALPHA_DISABLED_ACTION_BUTTON);

                }
            }

        }

        if (mSelectedRegionName == null) {

            mSelectedRegionTV.setText(Strings.get(R.string.title_alert_dialog_select_state));

        } else {
            mSelectedRegionTV.setText(mSelectedRegionName);
        }

        mSelectedRegionTV.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View pView) {
                showStatesDialog();
            }
        });

        mSelectedCountryTV.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View pView) {
                showCountriesDialog();
            }
        });
    }

    /**
     * The code is looked up from the display name through Util.getKey on mCountriesMap, and the
     * result decides whether the state row is shown and whether the button is enabled.
     */
    private void setSelectedCountry(String country) {
        mSelectedCountryName = country;
        mSelectedCountryCode = Util.getKey(mCountriesMap, mSelectedCountryName);

        mSelectedRegionTV.setVisibility(shouldShowSelectRegion() ? View.VISIBLE : View.GONE);

        mSelectedCountryTV.setText(mSelectedCountryName);
        // Example: US with NATIONAL_ID and no state gives a disabled button at 0.5 alpha; any
        // non-US code gives an enabled button at full alpha.
        boolean enabled = !shouldShowSelectRegion() || mSelectedRegionName != null;
        mActionTV.setEnabled(enabled);
        mActionTV.setAlpha(enabled ? ALPHA_ENABLED_ACTION_BUTTON : ALPHA_DISABLED_ACTION_BUTTON);
    }

    private void showStatesDialog() {

        if (getActivity() == null) {
            return;
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(mRegions);
        searchableListDialog.setTitle(Strings.get(R.string.title_alert_dialog_select_state));
        searchableListDialog.setPositiveButton(Strings.get(R.string.action_alert_dialog_select_state));
        searchableListDialog.setOnSearchableItemClickListener(mRegionsSelectedItem);
        searchableListDialog.show(getActivity().getFragmentManager(), "TAG");

    }

    private void showCountriesDialog() {

        // The picker is not opened until the countries response has filled mCountries.
        if (getActivity() == null || mCountries.isEmpty()) {
            return;
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(mCountries);
        searchableListDialog.setTitle(Strings.get(R.string.title_alert_dialog_select_country));
        searchableListDialog.setPositiveButton(Strings.get(R.string.action_alert_dialog_select_country));
        searchableListDialog.setOnSearchableItemClickListener(mCountriesSelectedItem);
        searchableListDialog.show(getActivity().getFragmentManager(), "TAG");

    }

    /**
     * True only for the code US combined with DRIVING_LICENSE or NATIONAL_ID; calling equals on
     * the constant means a null code simply gives false.
     */
    private boolean shouldShowSelectRegion() {
        if (!US_COUNTRY_CODE.equals(mSelectedCountryCode)) {
            return false;
        }

        return mDocumentType == IdentityDocument.Type.DRIVING_LICENSE || mDocumentType == IdentityDocument.Type.NATIONAL_ID;
    }

    /**
     * Implemented by the host activity; regionCode is null unless a US state was required.
     */
    public interface OnActionListener {

        void onDocumentCountrySelected(@NonNull IdentityDocument.Type pDocumentType, @NonNull String countryCode, @Nullable String regionCode, boolean isRequired);

    }

}
