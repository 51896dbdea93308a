/*
 * Models one identity document read from a JSON object. fromJson fills the private fields, and the
 * getters turn the stored status and type strings back into the Status and Type enums on each
 * call. Each enum keeps a static map from its wire strings to its constants, filled once by a
 * static block when the enum class loads. Type also carries a title string, an image drawable and
 * whether both sides are needed.
 */
package com.lannenex.mati_kyc_sdk.models;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.lannenex.mati_kyc_sdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityDocument implements Serializable {

	/**
	 * Returns null when id, status or type is missing or is not a string, and also when a
	 * JSONException is thrown. Fields, pictures link and card type are optional. For example,
	 * {"id":"a","status":"ready","type":"passport"} gives a document with an empty field list, no
	 * pictures link and card type "C".
	 */
	public static IdentityDocument fromJson(JSONObject pJSONObject) {
		try {
			IdentityDocument identityDocument = new IdentityDocument();

			if (pJSONObject.has("id") && pJSONObject.get("id") instanceof String) {
				identityDocument.id = pJSONObject.getString("id");
			}
			// Each required key is checked right after it is read, so parsing stops at the first
			// one that is missing.
			if (identityDocument.id == null) {
				return null;
			}

			if (pJSONObject.has("status") && pJSONObject.get("status") instanceof String) {
				identityDocument.status = pJSONObject.getString("status");
			}
			if (identityDocument.status == null) {
				return null;
			}

			if (pJSONObject.has("type") && pJSONObject.get("type") instanceof String) {
				identityDocument.type = pJSONObject.getString("type");
			}
			if (identityDocument.type == null) {
				return null;
			}

			// Elements that OCRField.fromJson turns into null are dropped, so the list can be
			// shorter than the array.
			if (pJSONObject.has("fields") && pJSONObject.get("fields") instanceof JSONArray) {
				JSONArray fieldsJsonArray = pJSONObject.getJSONArray("fields");
				for (int i = 0; i < fieldsJsonArray.length(); i++) {
					OCRField ocrField = OCRField.fromJson(fieldsJsonArray.getJSONObject(i));
					if (ocrField != null) {
						identityDocument.fields.add(ocrField);
					}
				}
			}

			// Only the nested _links.pictures.href string is used; any other shape leaves
			// picturesLink null.
			if (pJSONObject.has("_links") && pJSONObject.get("_links") instanceof JSONObject) {
				JSONObject links = pJSONObject.getJSONObject("_links");
				if (links.has("pictures") && links.get("pictures") instanceof JSONObject) {
					JSONObject pictures = links.getJSONObject("pictures");
					if (pictures.has("href") && pictures.get("href") instanceof String) {
						identityDocument.setPicturesLink(pictures.getString("href"));
					}
				}
			}

			// Without a metadata.cardType string, the default "C" stays, which makes isDE return
			// false.
			if (pJSONObject.has("metadata") && pJSONObject.get("metadata") instanceof JSONObject) {
				JSONObject metadata = pJSONObject.getJSONObject("metadata");
				if (metadata.has("cardType") && metadata.get("cardType") instanceof String) {
					identityDocument.cardType = metadata.getString("cardType");
				}
			}

			return identityDocument;
		} catch (JSONException pE) {
			pE.printStackTrace();
		}
		return null;
	}

	public enum Status {
		QUEUED("queued"),
		PROCESSING("processing"),
		READY("ready"),
		FAULTY("faulty");

		private final String mValue;
		private static Map<String, Status> map = new HashMap<>();

		Status(String pValue) {
			mValue = pValue;
		}

		public String getValue() {
			return mValue;
		}

		static {
			for (Status status : Status.values()) {
				map.put(status.mValue, status);
			}
		}

		/**
		 * Returns null for any string outside the four values, and for null.
		 */
		public static Status fromValue(String pValue) {
			return map.get(pValue);
		}
	}

	/**
	 * The fourth constructor argument is what bothSidesNeeded returns; it is true only for the
	 * driving licence and the national ID.
	 */
	public enum Type {
		DRIVING_LICENSE("driving-license", R.string.title_diving_license, R.drawable.image_driving_license, true),
		NATIONAL_ID("national-id", R.string.title_nation_id, R.drawable.image_national_id, true),
		PASSPORT("passport", R.string.title_passport, R.drawable.image_passport, false),
		PROOF_OF_RESIDENCY("proof-of-residency", R.string.title_proof_of_residency, R.drawable.image_proof_of_residency, false);

		private final String id;
		private final int titleRes;
		private final int imageRes;
		private final boolean bothSides;
		private static Map<String, Type> map = new HashMap<>();

		Type(String pId, int pTitleRes, int pImageRes, boolean pBothSides) {
			id = pId;
			titleRes = pTitleRes;
			imageRes = pImageRes;
			bothSides = pBothSides;
		}

		@Nullable
		public static Type fromId(String pId) {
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

		public boolean bothSidesNeeded() {
			return bothSides;
		}

		static {
			for (Type type : Type.values()) {
				map.put(type.id, type);
			}
		}
	}

	private String id;
	private String status;
	private String type;
	private ArrayList<OCRField> fields = new ArrayList<>();
	private String picturesLink;
	private String cardType = "C";

	public String getId() {
		return id;
	}

	/**
	 * The string is converted on every call, so an unknown stored value gives null rather than an
	 * error.
	 */
	public Status getStatus() {
		return Status.fromValue(status);
	}

	/**
	 * Stores the enum's wire string; a null argument throws NullPointerException.
	 */
	public void setStatus(Status pStatus) {
		status = pStatus.mValue;
	}

	public Type getType() {
		return Type.fromId(type);
	}

	/**
	 * Returns the internal list itself, so changes made by callers change this document.
	 */
	@NonNull
	public List<OCRField> getFields() {
		return fields;
	}

	public String getPicturesLink() {
		return picturesLink;
	}

	public void setPicturesLink(String pPicturesLink) {
		picturesLink = pPicturesLink;
	}

	/**
	 * The comparison ignores case, so "d" or "e" also count; a null cardType gives false.
	 */
	public boolean isDE() {
		return "D".equalsIgnoreCase(cardType) || "E".equalsIgnoreCase(cardType);
	}
}
