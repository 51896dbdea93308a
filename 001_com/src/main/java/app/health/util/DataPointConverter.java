package app.health.util;

import com.samsung.android.service.health.tracking.data.ServiceDataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Maps a batch of tracker data points to the client-facing type chosen by the tracker-type name in
 * trackerTypeName.
 */
public abstract class DataPointConverter {

    /**
     * Each element is converted by the method matching trackerTypeName, keeping list order and
     * size. An unmatched trackerTypeName returns null rather than an empty list, and a null
     * trackerTypeName throws as any String switch does.
     */
    public static List convertDataPoints(ArrayList<ServiceDataPoint> list, String trackerTypeName) {
        switch (trackerTypeName) {
            case "BIA":
                return (List) list.stream().map(ServiceDataPoint::convertBiaToDataPoint).collect(Collectors.toList());

            case "ACCELEROMETER":
                return (List) list.stream().map(ServiceDataPoint::convertAccToDataPoint).collect(Collectors.toList());

            case "HEART_RATE":
                return (List) list.stream().map(ServiceDataPoint::convertHrToDataPoint).collect(Collectors.toList());

            // Both skin temperature modes share one conversion.
            case "SKIN_TEMPERATURE_CONTINUOUS":
            case "SKIN_TEMPERATURE":
                return (List) list.stream().map(ServiceDataPoint::convertSkinTemperatureToDataPoint).collect(Collectors.toList());

            // Continuous and on-demand PPG share one conversion; the single-colour PPG types below
            // each have their own.
            case "PPG_CONTINUOUS":
            case "PPG_ON_DEMAND":
                return (List) list.stream().map(ServiceDataPoint::convertPpgToDataPoint).collect(Collectors.toList());

            case "PPG_IR":
                return (List) list.stream().map(ServiceDataPoint::convertIrToDataPoint).collect(Collectors.toList());

            case "PPG_RED":
                return (List) list.stream().map(ServiceDataPoint::convertPpgRedToDataPoint).collect(Collectors.toList());

            case "PPG_GREEN":
                return (List) list.stream().map(ServiceDataPoint::convertPpgGreenToDataPoint).collect(Collectors.toList());

            case "SWEAT_LOSS":
                return (List) list.stream().map(ServiceDataPoint::convertSweatLossToDataPoint).collect(Collectors.toList());

            case "SPO2":
                return (List) list.stream().map(ServiceDataPoint::convertSpO2ToDataPoint).collect(Collectors.toList());

            case "ECG":
                return (List) list.stream().map(ServiceDataPoint::convertEcgToDataPoint).collect(Collectors.toList());

        }
        return null;
    }
}
