/*
 * Lists the fifty US states and the District of Columbia, each with its two-letter postal code and
 * its display title, and maps a title shown to the user back to its code. Only codeFromTitle reads
 * the code, so outside code sees a constant only through its title.
 */
package com.lannenex.mati_kyc_sdk.models;

import androidx.annotation.Nullable;

/**
 * US states (and DC) offered for a US driving licence or national ID, by postal code and title.
 */
public enum State {
	ALABAMA("AL", "Alabama"),
	ALASKA("AK", "Alaska"),
	ARIZONA("AZ", "Arizona"),
	ARKANSAS("AR", "Arkansas"),
	CALIFORNIA("CA", "California"),
	COLORADO("CO", "Colorado"),
	CONNECTICUT("CT", "Connecticut"),
	DELAWARE("DE", "Delaware"),
	DISTRICT_OF_COLUMBIA("DC", "District of Columbia"),
	FLORIDA("FL", "Florida"),
	GEORGIA("GA", "Georgia"),
	HAWAII("HI", "Hawaii"),
	IDAHO("ID", "Idaho"),
	ILLINOIS("IL", "Illinois"),
	INDIANA("IN", "Indiana"),
	IOWA("IA", "Iowa"),
	KANSAS("KS", "Kansas"),
	KENTUCKY("KY", "Kentucky"),
	LOUISIANA("LA", "Louisiana"),
	MAINE("ME", "Maine"),
	MARYLAND("MD", "Maryland"),
	MASSACHUSETTS("MA", "Massachusetts"),
	MICHIGAN("MI", "Michigan"),
	MINNESOTA("MN", "Minnesota"),
	MISSISSIPPI("MS", "Mississippi"),
	MISSOURI("MO", "Missouri"),
	MONTANA("MT", "Montana"),
	NEBRASKA("NE", "Nebraska"),
	NEVADA("NV", "Nevada"),
	NEW_HAMPSHIRE("NH", "New Hampshire"),
	NEW_JERSEY("NJ", "New Jersey"),
	NEW_MEXICO("NM", "New Mexico"),
	NEW_YORK("NY", "New York"),
	NORTH_CAROLINA("NC", "North Carolina"),
	NORTH_DAKOTA("ND", "North Dakota"),
	OHIO("OH", "Ohio"),
	OKLAHOMA("OK", "Oklahoma"),
	OREGON("OR", "Oregon"),
	PENNSYLVANIA("PA", "Pennsylvania"),
	RHODE_ISLAND("RI", "Rhode Island"),
	SOUTH_CAROLINA("SC", "South Carolina"),
	SOUTH_DAKOTA("SD", "South Dakota"),
	TENNESSEE("TN", "Tennessee"),
	TEXAS("TX", "Texas"),
	UTAH("UT", "Utah"),
	VERMONT("VT", "Vermont"),
	VIRGINIA("VA", "Virginia"),
	WASHINGTON("WA", "Washington"),
	WEST_VIRGINIA("WV", "West Virginia"),
	WISCONSIN("WI", "Wisconsin"),
	WYOMING("WY", "Wyoming");

	/**
	 * Every code is a distinct two-letter value and every title a distinct display name.
	 */
	private final String code;
	private final String title;

	State(String pCode, String pTitle) {
		code = pCode;
		title = pTitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns null for a title that names no state.
	 */
	@Nullable
	public static String codeFromTitle(String pTitle) {
		// Linear scan over all 51 constants with an exact, case-sensitive match: "Texas" gives
		// "TX", while "texas" or a null title gives null, since equals is called on the constant's
		// own title.
		for (State state : values()) {
			if (state.title.equals(pTitle)) {
				return state.code;
			}
		}
		return null;
	}
}
