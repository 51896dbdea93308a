/*
 * Parses the JSON asset once into a list of end-point objects, held by a process-wide instance
 * created with the first caller's Context. An agent looks up its own entry by class name through
 * getServiceDescription, which builds an SAServiceDescription with one channel description per
 * channel id. The static block installs the implementation behind SAConfigUtilAccessor, through
 * which other code reaches these members.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.util.Log;

import com.samsung.accessory.api.SAConfigUtilAccessor;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the application's service end points from the assets file SERVICES_FILE: a JSON array
 * with one object per end point, giving the SAAgent class ("serviceImpl") and the service it
 * registers ("name", "profileId", "role", "version", "transport" and the channel ids in
 * "channels"). A missing or unreadable file gives no end points.
 */
public class SAConfigUtil {
	private static final String TAG = "SAConfigUtil";

	static final String SERVICES_FILE = "accessoryservices.json";

	/**
	 * Later calls reuse the instance made with the first Context and ignore their own.
	 */
	private static SAConfigUtil sInstance;

	private final List<JSONObject> mEndPoints = new ArrayList<JSONObject>();

	static {
		SAConfigUtilAccessor.DEFAULT = new SAConfigUtilAccessorImpl();
	}

	private SAConfigUtil(Context context) {
		try {
			InputStream in = context.getAssets().open(SERVICES_FILE);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read reports no more data.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// A non-object element makes getJSONObject throw, leaving only the end points before
			// it in the list.
			JSONArray endPoints = new JSONArray(bytes.toString("UTF-8"));
			for (int i = 0; i < endPoints.length(); i++) {
				mEndPoints.add(endPoints.getJSONObject(i));
			}
		} catch (IOException e) {
			Log.e(TAG, "No " + SERVICES_FILE + " in the application's assets");
		} catch (JSONException e) {
			Log.e(TAG, SERVICES_FILE + " is malformed: " + e.getMessage());
		}
	}

	public static synchronized SAConfigUtil getDefultInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SAConfigUtil(context);
		}
		return sInstance;
	}

	public List<String> getListOfServiceEndPoints() {
		List<String> uEndPoints = new ArrayList<String>();
		for (JSONObject uEndPoint : mEndPoints) {
			// An entry without serviceImpl contributes an empty string.
			uEndPoints.add(uEndPoint.optString("serviceImpl"));
		}
		return uEndPoints;
	}

	/**
	 * The service that the end point of the given class registers, or null when the file does
	 * not list that class.
	 */
	SAServiceDescription getServiceDescription(String serviceImpl) {
		for (JSONObject uEndPoint : mEndPoints) {
			// The class name must match exactly; when several entries name the same class, the
			// first one wins.
			if (!serviceImpl.equals(uEndPoint.optString("serviceImpl"))) {
				continue;
			}
			List<SAServiceChannelDescription> uChannels = new ArrayList<SAServiceChannelDescription>();
			JSONArray uChannelIds = uEndPoint.optJSONArray("channels");
			// A missing channels array gives no channels, and a non-numeric id becomes channel 0.
			for (int i = 0; uChannelIds != null && i < uChannelIds.length(); i++) {
				uChannels.add(SAServiceChannelDescriptionAccessor.getDefault()
						.makeServiceChannelDescription(uChannelIds.optInt(i)));
			}
			// The role is upper-cased with Locale.ROOT, so lower-case roles in the file match the
			// enum constants whatever the device locale. A missing or unknown role makes valueOf
			// throw IllegalArgumentException, and a missing transport becomes 0.
			return new SAServiceDescription(uEndPoint.optString("name"),
					uEndPoint.optString("version"), uChannels,
					SAServiceDescription.SARole.valueOf(uEndPoint.optString("role").toUpperCase(Locale.ROOT)),
					uEndPoint.optInt("transport"), uEndPoint.optString("profileId"),
					SAServiceDescription.SERVICE_LIMIT_ANY, 0);
		}
		return null;
	}
}
