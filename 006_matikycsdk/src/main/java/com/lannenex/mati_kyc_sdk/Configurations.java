/*
 * Holds the settings the SDK screens read: an accent color with a flag for whether it is dark, a
 * language code, supported country strings, and lists of required and optional document types.
 * createDefault builds the baseline and stores it in a static field that getDefault returns.
 * fromJson then overlays values from a JSON object onto that same shared instance and returns it,
 * so createDefault has to run first or getDefault yields null. Mati wraps the result in LiveData
 * so that views such as the login button react when it changes.
 */
package com.lannenex.mati_kyc_sdk;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configurations {

    /**
     * Resolved ARGB color, not a resource id; it stays 0 until createDefault or fromJson assigns
     * it.
     */
    @ColorInt
    private int color;

    private String language;
    private String[] supportedCountries;
    /**
     * Tells views whether text on the accent color should use the inverse text color; true for the
     * constructor default and for every named preset.
     */
    private boolean darkBackgroundColor;
    private List<IdentityDocument.Type> requiredDocs = new ArrayList<>();
    private List<IdentityDocument.Type> optionalDocs = new ArrayList<>();

    /**
     * Single shared default, replaced on each createDefault call and changed in place by fromJson.
     */
    private static Configurations defaultConfigs = null;

    private Configurations() {
        darkBackgroundColor = true;
    }

    public String[] getSupportedCountries() {
        return supportedCountries;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String pLanguage) {
        this.language = pLanguage;
    }

    public boolean isDarkBackgroundColor() {
        return darkBackgroundColor;
    }

    @NonNull
    public List<IdentityDocument.Type> getRequiredDocs() {
        return requiredDocs;
    }

    @NonNull
    public List<IdentityDocument.Type> getOptionalDocs() {
        return optionalDocs;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    static Configurations createDefault(@NonNull Context pContext) {
        Context context = pContext.getApplicationContext();
        Configurations configurations = new Configurations();
        // The baseline flow asks for a national ID only; fromJson replaces this list whenever the
        // JSON has a flow key.
        configurations.requiredDocs.add(IdentityDocument.Type.NATIONAL_ID);
        configurations.color = ContextCompat.getColor(context, R.color.matiColorAccent);
        configurations.language = "en";
        defaultConfigs = configurations;
        return defaultConfigs;
    }

    public static Configurations getDefault() {
        return defaultConfigs;
    }

    @NonNull
    public static Configurations fromJson(JSONObject pJSONObject) {
        // Works on the shared default rather than a fresh object, so any key absent from the JSON
        // keeps the default's current value, including values set by an earlier fromJson call.
        Configurations configurations = getDefault();
        try {
            if (pJSONObject.has("style")) {
                JSONObject style = pJSONObject.getJSONObject("style");

                if (style.has("color")) {
                    Object color = style.get("color");
                    // A color value that is not a string is ignored and the current color stays.
                    if (color instanceof String) {
                        String colorStr;
                        switch ((String) color) {
                            case "blue":
                                colorStr = "#2196F3";
                                configurations.darkBackgroundColor = true;
                                break;
                            case "green":
                                colorStr = "#00B257";
                                configurations.darkBackgroundColor = true;
                                break;
                            case "red":
                                colorStr = "#EB5757";
                                configurations.darkBackgroundColor = true;
                                break;
                            case "pink":
                                colorStr = "#FF527E";
                                configurations.darkBackgroundColor = true;
                                break;
                            case "orange":
                                colorStr = "#F2994A";
                                configurations.darkBackgroundColor = true;
                                break;
                            case "yellow":
                                colorStr = "#FFBD00";
                                configurations.darkBackgroundColor = true;
                                break;
                            // Any other string is passed through as a color, e.g. "#000000", and
                            // its darkness is computed by Util.isColorDark instead of assumed.
                            default:
                                colorStr = (String) color;
                                configurations.darkBackgroundColor = Util.isColorDark(colorStr);
                        }
                        // If parseColor rejects the string, the previous color stays, but
                        // darkBackgroundColor has already been updated above.
                        try {
                            configurations.color = Color.parseColor(colorStr);
                        } catch (IllegalArgumentException pE) {
                            pE.printStackTrace();
                        }
                    }
                }
                if (style.has("language")) {
                    Object language = style.get("language");
                    if (language instanceof String) {
                        configurations.language = (String) language;
                    }
                }
            }
            // Each element is stored through toString, so numbers become their string form; a
            // value that is not an array leaves the previous countries in place.
            if (pJSONObject.has("supportedCountries")) {
                Object supportedCountries = pJSONObject.get("supportedCountries");
                if (supportedCountries instanceof JSONArray) {
                    JSONArray countriesJSON = (JSONArray) supportedCountries;
                    configurations.supportedCountries = new String[countriesJSON.length()];
                    for (int i = 0; i < countriesJSON.length(); i++) {
                        configurations.supportedCountries[i] = countriesJSON.get(i).toString();
                    }
                }
            }
            if (pJSONObject.has("flow")) {
                // Both lists are emptied as soon as a flow key exists, even if its value is not an
                // object, which leaves no documents in that case.
                configurations.requiredDocs.clear();
                configurations.optionalDocs.clear();
                Object documentsObj = pJSONObject.get("flow");
                if (documentsObj instanceof JSONObject) {
                    JSONObject documentsJson = (JSONObject) documentsObj;
                    if (documentsJson.has("required")) {
                        final JSONArray requiredArray = documentsJson.getJSONArray("required");
                        for (int i = 0; i < requiredArray.length(); i++) {
                            final String id = requiredArray.getString(i);
                            // Ids that fromId maps to null are dropped, so unknown document ids
                            // shorten the list instead of failing.
                            final IdentityDocument.Type type = IdentityDocument.Type.fromId(id);
                            if (type != null) {
                                configurations.requiredDocs.add(type);
                            }
                        }
                    }
                    if (documentsJson.has("optional")) {
                        final JSONArray optionalArray = documentsJson.getJSONArray("optional");
                        for (int i = 0; i < optionalArray.length(); i++) {
                            final String id = optionalArray.getString(i);
                            final IdentityDocument.Type type = IdentityDocument.Type.fromId(id);
                            if (type != null) {
                                configurations.optionalDocs.add(type);
                            }
                        }
                    }
                }
            }
        } catch (JSONException pE) {
            pE.printStackTrace();
        }
        return configurations;
    }
}
