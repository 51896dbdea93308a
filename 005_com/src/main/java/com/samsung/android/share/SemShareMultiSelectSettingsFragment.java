/*
 * Shows a settings page inside the chooser activity for the items being shared, with a location
 * switch (checked means location data is kept) and an include-original switch. Each switch change
 * is written straight into fields of the host ChooserActivity, followed by semUpdateLocationText,
 * so the activity holds the sharing state and this fragment mirrors it. Turning include original
 * on forces the location switch checked and locks it; onCreate and semSetRemoveLocationVisibility
 * follow the same rule. Lifecycle methods force rounded corners on the activity and hide the
 * chooser list from accessibility while this page is shown. The host is cast to ChooserActivity
 * without a type check.
 */
package com.samsung.android.share;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toolbar;

import com.android.internal.app.ChooserActivity;
import com.samsung.android.rune.ViewRune;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SemShareMultiSelectSettingsFragment extends PreferenceFragment
        implements OnPreferenceChangeListener {
    /**
     * Keys must match those in the preference resource loaded in onCreate; findPreference and
     * onPreferenceChange look the switches up by them.
     */
    private static final String GALLERY_SETTING_KEY_QUICKSHARE_CATEGORY = "QSCategory";
    private static final String GALLERY_SETTING_KEY_QUICKSHARE_INCLUDE_ORIGINAL = "QSIncludeOriginal";
    private static final String GALLERY_SETTING_KEY_LOCATION = "location";
    /**
     * Location switch, null until semSetRemoveLocationVisibility first finds it on the screen;
     * kept in the field so the same instance can be removed and added back when visibility
     * changes.
     */
    SwitchPreference mRemoveLocation;

    private boolean isFreeForm() {
        Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration != null) {
            // windowing mode 5: freeform
            return getContext().getResources().getConfiguration().windowConfiguration
                    .getWindowingMode() == 5;
        }
        // With no configuration the window counts as not freeform.
        return false;
    }

    private boolean isSplitWindow() {
        Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration != null) {
            int windowMode = getContext().getResources().getConfiguration().windowConfiguration
                    .getWindowingMode();
            // windowing modes treated as split screen
            return windowMode == 3
                    || windowMode == 4
                    || windowMode == 12;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        getPreferenceScreen().setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a ChooserActivity; a null activity ends setup early,
        // leaving the preferences unloaded.
        final ChooserActivity context = (ChooserActivity) this.getActivity();
        if (context == null) {
            return;
        }
        context.semSetForceRoundedCorner(true);

        // Preferences must be loaded before any findPreference call below and before
        // semSetRemoveLocationVisibility, which reads getPreferenceScreen and skips all work when
        // it is null.
        addPreferencesFromResource(18284663);
        getPreferenceScreen().semSetCategoryBGColor(getResources().getColor(17171142));
        PreferenceScreen preferenceScreen;
        preferenceScreen = getPreferenceScreen();
        semSetRemoveLocationVisibility(context.mShouldLocationSettingShown, context);

        SwitchPreference mIncludeOriginalSwitch = (SwitchPreference) preferenceScreen
                .findPreference(GALLERY_SETTING_KEY_QUICKSHARE_INCLUDE_ORIGINAL);

        // Include-original controls stay only when both the feature flag and the activity ask for
        // them; otherwise the category and switch are dropped from the screen, though the switch
        // object is still read below.
        if (ViewRune.SHAREVIA_SUPPORT_INCLUDE_ORIGINAL_OPTION_MENU && context.mNeedIncludeOriginalOption) {
            PreferenceCategory category = (PreferenceCategory) preferenceScreen
                    .findPreference(GALLERY_SETTING_KEY_QUICKSHARE_CATEGORY);

            if (!ChooserActivity.semIsChinaFlavor(getContext())) {
                category.setTitle(17042377);
            } else {
                category.setTitle(17042378);
            }
            mIncludeOriginalSwitch.setChecked(context.mIncludeOriginalEnabled);
            mIncludeOriginalSwitch.setOnPreferenceChangeListener(this);
            mIncludeOriginalSwitch
                    .setSummary(17042375);
        } else {
            preferenceScreen.removePreference((PreferenceCategory) preferenceScreen
                    .findPreference(GALLERY_SETTING_KEY_QUICKSHARE_CATEGORY));
            preferenceScreen.removePreference(mIncludeOriginalSwitch);
        }

        // If include original starts on, the location switch is forced checked and location
        // removal cleared so the activity's state matches the rule applied in onPreferenceChange;
        // no setEnabled call is made here.
        if (mRemoveLocation != null && mIncludeOriginalSwitch.isChecked()) {
            mRemoveLocation.setChecked(true);

            context.mLocationRemoveEnabled = false;
            context.semUpdateLocationText();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activityContext = getActivity();

        View view = inflater.inflate(17367346, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(com.android.internal.R.id.alertTitle);
        if (toolbar != null) {
            // The inflated toolbar becomes the activity's action bar, so getActionBar below
            // returns it and the title is set on both.
            activityContext.setActionBar(toolbar);
            toolbar.setTitle(17042384);
            toolbar.setTitleTextColor(getResources().getColor(17171134));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation pops this fragment off the back stack and then forwards to the
                    // activity's own back handling.
                    activityContext.getFragmentManager().popBackStack();
                    activityContext.onBackPressed();
                }
            });
            activityContext.getActionBar().setTitle(17042384);

            // A drawable background is used only when the window draws into a short-edge cutout
            // and is neither freeform nor split; any other case gets the solid color also used for
            // the category background in onCreate.
            if (activityContext.getWindow().getAttributes().layoutInDisplayCutoutMode ==
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES && !isFreeForm() && !isSplitWindow()) {
                toolbar.setBackground(getResources().getDrawable(
                        17303678));
            } else {
                toolbar.setBackgroundColor(getResources().getColor(
                        17171142));
            }
        }

        ActionBar actionBar = activityContext.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final ChooserActivity context = (ChooserActivity)this.getActivity();
        if (context != null) {
            // Undoes the forced rounded corners set in onCreate and onResume once the view is
            // gone.
            context.semSetForceRoundedCorner(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final ChooserActivity context = (ChooserActivity)this.getActivity();
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (context != null) {
            context.semSetForceRoundedCorner(false);
        }

        // Restores accessibility on the chooser list and preview hidden in onResume, under the
        // same condition that accessibility is on.
        if (context != null && accessibilityManager.isEnabled()) {
            View intentSender = context.findViewById(com.android.internal.R.id.resolver_list);
            View contentPreview = context.findViewById(com.android.internal.R.id.title_container);

            if (intentSender != null) {
                intentSender.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (contentPreview != null) {
                contentPreview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objectValue) {
        // Anything other than a Boolean true, including null, counts as off.
        final boolean value =
                objectValue instanceof Boolean && (Boolean) objectValue == Boolean.TRUE;
        final String key = preference.getKey();
        final ChooserActivity context = (ChooserActivity) this.getActivity();

        if (context != null) {
            if (GALLERY_SETTING_KEY_LOCATION.equals(key)) {
                // The location switch is checked when location is kept, so removal is the inverse
                // of its value.
                context.mLocationRemoveEnabled = !value;
                context.semUpdateLocationText();
            }
            if (GALLERY_SETTING_KEY_QUICKSHARE_INCLUDE_ORIGINAL.equals(key)) {
                context.mIncludeOriginalEnabled = value;

                SwitchPreference location =
                        (SwitchPreference) findPreference(GALLERY_SETTING_KEY_LOCATION);

                // Turning include original on forces location to be kept: an unchecked switch is
                // checked, removal cleared and the text refreshed; in both branches the switch is
                // locked, and mLocationRemoveDisabled records the lock for later calls to
                // semSetRemoveLocationVisibility.
                if (value) {
                    if (location != null) {
                        if (location.isChecked()) {
                            location.setEnabled(false);
                        } else {
                            location.setChecked(true);

                            context.mLocationRemoveEnabled = false;
                            location.setEnabled(false);
                            context.semUpdateLocationText();
                        }
                    }
                    context.mLocationRemoveDisabled = true;
                } else {
                    // Turning it off unlocks the switch but leaves its checked state and
                    // mLocationRemoveEnabled as they are.
                    if (location != null) {
                        location.setEnabled(true);
                    }
                    context.mLocationRemoveDisabled = false;
                }
            }
        }

        // Returning true lets the framework store the new value and update the switch.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ChooserActivity context = (ChooserActivity) this.getActivity();
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (context != null) {
            context.semSetForceRoundedCorner(true);
        }

        // While this page is showing and accessibility is on, the chooser list and preview are
        // hidden with their descendants so a screen reader stays on the settings; onPause reverses
        // this.
        if (context != null && accessibilityManager.isEnabled()) {
            View intentSender = context.findViewById(com.android.internal.R.id.resolver_list);
            View contentPreview = context.findViewById(com.android.internal.R.id.title_container);

            if (intentSender != null) {
                intentSender.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (contentPreview != null) {
                contentPreview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }

    }

    public void semSetRemoveLocationVisibility(boolean isVisibility,
                                               ChooserActivity context) {
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();

        // Does nothing until both the activity and the loaded preference screen exist.
        if (context != null && preferenceScreen != null) {
            // The switch is looked up and initialised once; later calls reuse it, even after it
            // was removed from the screen, where findPreference would no longer find it.
            if (mRemoveLocation == null) {
                mRemoveLocation = (SwitchPreference) preferenceScreen
                        .findPreference(GALLERY_SETTING_KEY_LOCATION);
                mRemoveLocation.setChecked(!context.mLocationRemoveEnabled);
                mRemoveLocation.setOnPreferenceChangeListener(this);
            }
            HashMap locations = context.mLocationList;
            if (isVisibility) {
                preferenceScreen.addPreference(mRemoveLocation);
                // Counts location keys whose first checked Uri cannot have location removed; keys
                // with no entry in mIsCheckedUri are skipped. For example, three location keys
                // where one Uri fails gives invalidUriCnt 1 and the switch is disabled.
                int invalidUriCnt = 0;
                for (int index : (Set<Integer>) locations.keySet()) {
                    if (context.mIsCheckedUri.get(index) != null) {
                        Uri uri = (Uri) ((ArrayList) context.mIsCheckedUri.get(index)).get(0);
                        if (uri != null && !context.semIsAbleToRemoveLocationFromUri(uri)) {
                            invalidUriCnt++;
                        }
                    }
                }
                if (invalidUriCnt > 0) {
                    mRemoveLocation.setEnabled(false);
                    // The summary picks between two strings by whether more than one entry is
                    // checked.
                    if (context.mIsCheckedUri.size() > 1) {
                        mRemoveLocation.setSummary(17042369);
                    } else {
                        mRemoveLocation.setSummary(17042370);
                    }
                } else {
                    mRemoveLocation.setSummary(null);
                    // With every Uri valid, the switch is enabled unless include original has
                    // locked it.
                    mRemoveLocation.setEnabled(!context.mLocationRemoveDisabled);
                }
            } else {
                // Hidden: removed from the screen but kept in mRemoveLocation for a later re-add.
                preferenceScreen.removePreference(mRemoveLocation);
            }
        }
    }
}
