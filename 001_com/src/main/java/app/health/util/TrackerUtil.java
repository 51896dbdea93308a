/*
 * Converts health tracker types to and from short group names, checks a user profile before
 * body-measurement trackers, and answers two device questions: whether the country is China and
 * whether a package is enabled. getTrackerTypeName folds paired variants into one name and
 * getTrackerTypesByName expands that name back to the full set, so the two form a round trip.
 * isChinaCountry reads and fills the static countryCode, which caches the country across calls.
 */
package app.health.util;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.PpgType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.ArrayList;
import java.util.Locale;

public abstract class TrackerUtil {
    /**
     * Continuous and on-demand variants share their base name, for example SPO2_ON_DEMAND gives
     * "SPO2", while each PPG type, SWEAT_LOSS and SKIN_TEMPERATURE_CONTINUOUS keeps its own name.
     * A null type throws NullPointerException from the enum switch.
     */
    public static String getTrackerTypeName(HealthTrackerType type) {
        switch (type) {
            case HEART_RATE_CONTINUOUS:
            case HEART_RATE:
                return "HEART_RATE";
            case ACCELEROMETER:
            case ACCELEROMETER_CONTINUOUS:
                return "ACCELEROMETER";
            case BIA:
            case BIA_ON_DEMAND:
                return "BIA";
            case ECG:
            case ECG_ON_DEMAND:
                return "ECG";
            case SWEAT_LOSS:
                return "SWEAT_LOSS";
            case SPO2:
            case SPO2_ON_DEMAND:
                return "SPO2";
            case SKIN_TEMPERATURE:
            case SKIN_TEMPERATURE_ON_DEMAND:
                return "SKIN_TEMPERATURE";
            case PPG_GREEN:
                return "PPG_GREEN";
            case PPG_CONTINUOUS:
                return "PPG_CONTINUOUS";
            case PPG_IR:
                return "PPG_IR";
            case PPG_RED:
                return "PPG_RED";
            case PPG_ON_DEMAND:
                return "PPG_ON_DEMAND";
            case SKIN_TEMPERATURE_CONTINUOUS:
                return "SKIN_TEMPERATURE_CONTINUOUS";
            // Any type not listed above yields an empty string, not null.
            default:
                return "";
        }
    }

    /**
     * Only WALKING and RUNNING are named; every other exercise type gives an empty string.
     */
    public static String getExerciseTypeName(ExerciseType exerciseType) {
        switch (exerciseType) {
            case WALKING:
                return "WALKING";
            case RUNNING:
                return "RUNNING";
            default:
                return "";
        }
    }

    public static String getPpgTypeName(PpgType ppgType) {
        switch (ppgType) {
            case GREEN:
                return "GREEN";
            case IR:
                return "IR";
            case RED:
                return "RED";
            default:
                return "";
        }
    }

    /**
     * Inverse of getTrackerTypeName: "SPO2" returns [SPO2, SPO2_ON_DEMAND]. An unknown name
     * returns an empty list, a null name throws NullPointerException from the string switch, and
     * each call builds a new list.
     */
    public static ArrayList<HealthTrackerType> getTrackerTypesByName(String trackerTypeName) {
        ArrayList<HealthTrackerType> list = new ArrayList<>();
        switch (trackerTypeName) {
            case "SWEAT_LOSS":
                list.add(HealthTrackerType.SWEAT_LOSS);
                break;
            case "SPO2":
                list.add(HealthTrackerType.SPO2);
                list.add(HealthTrackerType.SPO2_ON_DEMAND);
                break;
            case "BIA":
                list.add(HealthTrackerType.BIA);
                list.add(HealthTrackerType.BIA_ON_DEMAND);
                break;
            case "ECG":
                list.add(HealthTrackerType.ECG);
                list.add(HealthTrackerType.ECG_ON_DEMAND);
                break;
            case "PPG_IR":
                list.add(HealthTrackerType.PPG_IR);
                break;
            case "PPG_RED":
                list.add(HealthTrackerType.PPG_RED);
                break;
            case "PPG_ON_DEMAND":
                list.add(HealthTrackerType.PPG_ON_DEMAND);
                break;
            case "ACCELEROMETER":
                list.add(HealthTrackerType.ACCELEROMETER);
                list.add(HealthTrackerType.ACCELEROMETER_CONTINUOUS);
                break;
            case "PPG_CONTINUOUS":
                list.add(HealthTrackerType.PPG_CONTINUOUS);
                break;
            case "PPG_GREEN":
                list.add(HealthTrackerType.PPG_GREEN);
                break;
            // Kept apart from "SKIN_TEMPERATURE", matching the separate name getTrackerTypeName
            // gives this type.
            case "SKIN_TEMPERATURE_CONTINUOUS":
                list.add(HealthTrackerType.SKIN_TEMPERATURE_CONTINUOUS);
                break;
            case "HEART_RATE":
                list.add(HealthTrackerType.HEART_RATE);
                list.add(HealthTrackerType.HEART_RATE_CONTINUOUS);
                break;
            case "SKIN_TEMPERATURE":
                list.add(HealthTrackerType.SKIN_TEMPERATURE);
                list.add(HealthTrackerType.SKIN_TEMPERATURE_ON_DEMAND);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Throws IllegalArgumentException for a null profile or an out-of-range field. Tracker types
     * other than BIA, BIA_ON_DEMAND and SWEAT_LOSS accept any non-null profile.
     */
    public static void validateUserProfile(HealthTrackerType type, TrackerUserProfile trackerUserProfile) {
        if (trackerUserProfile != null) {
            // Bounds are inclusive: height 20 to 300, weight 2 to 500, gender 0 or 1. The else-if
            // chain reports only the first bad field, so height 170 with weight 0 gives "Invalid
            // Weight value".
            if (type == HealthTrackerType.BIA || type == HealthTrackerType.SWEAT_LOSS || type == HealthTrackerType.BIA_ON_DEMAND) {
                if (trackerUserProfile.getHeight() < 20.0f || trackerUserProfile.getHeight() > 300.0f) {
                    throw new IllegalArgumentException("Invalid Height value");
                } else if (trackerUserProfile.getWeight() < 2.0f || trackerUserProfile.getWeight() > 500.0f) {
                    throw new IllegalArgumentException("Invalid Weight value");
                } else if (trackerUserProfile.getGender() < 0 || trackerUserProfile.getGender() > 1) {
                    throw new IllegalArgumentException("Invalid Gender value");
                }
            }
            // Age is checked only for the BIA types, not SWEAT_LOSS, and after the shared checks,
            // so a bad height is reported before a bad age.
            if ((type == HealthTrackerType.BIA || type == HealthTrackerType.BIA_ON_DEMAND) && (trackerUserProfile.getAge() < 0 || trackerUserProfile.getAge() > 200)) {
                throw new IllegalArgumentException("Invalid Age value");
            }
            return;
        }
        throw new IllegalArgumentException("Invalid user profile");
    }

    /**
     * Once this holds a non-empty value, isChinaCountry uses it without any lookup, so a value set
     * here overrides the device property.
     */
    public static String countryCode = "";

    public static boolean isChinaCountry() {
        String country;
        if (!TextUtils.isEmpty(countryCode)) {
            country = countryCode;
        } else {
            // Read the CSC country code via reflection, falling back to SystemProperties
            try {
                Class<?> semSystemPropertyClazz = Class.forName("android.os.SemSystemProperties");
                // The property getter is static, so the receiver passed to invoke is ignored.
                String cscISO = semSystemPropertyClazz.getMethod("get", new Class[]{String.class}).invoke(semSystemPropertyClazz, "ro.csc.countryiso_code").toString();
                if (cscISO != null && !cscISO.isEmpty()) {
                    countryCode = cscISO.toUpperCase(Locale.US);
                }
            } catch (RuntimeException ex) {
                Log.i("Util", ex.getMessage());
                throw ex;
            } catch (Exception e) {
                try {
                    Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
                    String cscISO = systemPropertyClazz.getMethod("get", new Class[]{String.class}).invoke(systemPropertyClazz, "ro.csc.countryiso_code").toString();
                    if (cscISO != null && !cscISO.isEmpty()) {
                        countryCode = cscISO.toUpperCase(Locale.US);
                    }
                } catch (RuntimeException ex2) {
                    Log.i("Util", ex2.getMessage());
                    throw ex2;
                } catch (Exception e2) {
                    // When both lookups fail, countryCode stays empty and the next call tries
                    // again.
                    Log.i("Util", "[getCountryCode] Fail to read CountryCode from SEP & Sdl");
                }
            }
            // The "KR" fallback applies to this call only and is not stored.
            country = TextUtils.isEmpty(countryCode) ? "KR" : countryCode;
        }
        // Case-insensitive, so a stored "cn" would also match.
        return country.equalsIgnoreCase(Locale.CHINA.getCountry());
    }

    /**
     * Returns false for a null manager or an uninstalled package; otherwise reports the package's
     * applicationInfo.enabled flag.
     */
    public static boolean isPackageEnabled(PackageManager pkgManager, String packageName) {
        if (pkgManager == null) {
            return false;
        }
        try {
            if (!pkgManager.getPackageInfo(packageName, 0).applicationInfo.enabled) {
                return false;
            }
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    public static long lastSeenTime = -1;
}
