/*
 * Lists the supported languages, each with a language code, a title string and a flag drawable.
 * fromId looks up a constant by its code in a map that the static block fills once when the enum
 * loads.
 */
package com.lannenex.mati_kyc_sdk.models;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.lannenex.mati_kyc_sdk.R;

import java.util.HashMap;
import java.util.Map;

public enum Language {
	ENGLISH("en", R.string.title_english, R.drawable.flag_us),
	FRENCH("fr", R.string.title_french, R.drawable.flag_france),
	SPANISH("es", R.string.title_spanish, R.drawable.flag_spain),
	PORTUGUESE("pt", R.string.title_portuguese, R.drawable.flag_portugal);

	private final String id;
	private final int titleRes;
	private final int imageRes;
	private static Map<String, Language> map = new HashMap<>();

	Language(String pId, int pTitleRes, int pImageRes) {
		id = pId;
		titleRes = pTitleRes;
		imageRes = pImageRes;
	}

	/**
	 * Returns null for any code outside the four listed, such as "de", and for null.
	 */
	@Nullable
	public static Language fromId(String pId) {
		return map.get(pId);
	}

	public String getId() {
		return id;
	}

	@StringRes
	public int getTitleRes() {
		return titleRes;
	}

	@DrawableRes
	public int getImageRes() {
		return imageRes;
	}

	static {
		for (Language language : Language.values()) {
			map.put(language.id, language);
		}
	}
}
