/*
 * Builds a registry of camera image processors that this device supports, along with a shared set
 * of candidate output sizes, and creates one processor at a time on request. The constructor first
 * fills the size set from a fixed list plus the JPEG and YUV_420_888 sizes that each camera
 * reports. It then picks a processor table by API level and registers each row that passes a
 * system-feature check and a native-core check. createProcessor looks a name up in that registry
 * and builds the processor by reflection, passing the size set as an array. The listing methods
 * read the registry keys in insertion order.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.SizeAreaComparator;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Camera processor manager
 *
 */
public class CameraProcessorManagerImpl extends SCameraProcessorManager {
    private static final String TAG = "SEC_SDK/" + CameraProcessorManagerImpl.class.getSimpleName();
    /**
     * Keyed by the feature string in each table row's first column; LinkedHashMap keeps table
     * order, so the type list and name list follow that order.
     */
    private final Map<String, ProcessorInfo> processorInfos;
    /**
     * Holds the last processor this manager created, so the next createProcessor call can close
     * it; null before any creation and after a failed one.
     */
    private SCameraProcessor currentProcessor = null;
    /**
     * Ordered by the reverse of SizeAreaComparator; a TreeSet stores only one of any entries the
     * comparator ranks equal, so sizes repeated in the fixed list or across cameras appear once.
     */
    private final SortedSet<Size> outputSizes;

    /**
     * get output size helper class
     *
     */
    private interface GetOutputSizeHelperBase {
        /**
         * Returns the sizes the stream configuration map offers for one image format; which
         * implementation runs is fixed once per process by the static block below.
         */
        List<Size> getOutputSizes(StreamConfigurationMap map, int format);
    }

    private static class GetOutputSizeHelperImpl21 implements GetOutputSizeHelperBase {
        @Override
        public List<Size> getOutputSizes(StreamConfigurationMap map, int format) {
            return GetOutputSizeImpl21.getOutputSizeList(map, format);
        }
    }

    private static class GetOutputSizeHelperImpl23 implements GetOutputSizeHelperBase {
        @Override
        public List<Size> getOutputSizes(StreamConfigurationMap map, int format) {
            return GetOutputSizeImpl23.getOutputSizeList(map, format);
        }
    }

    /**
     * Stays null below LOLLIPOP, and then the constructor adds no camera-reported sizes, only the
     * fixed list.
     */
    private static GetOutputSizeHelperBase outputSizeHelper = null;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            outputSizeHelper = new GetOutputSizeHelperImpl23();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outputSizeHelper = new GetOutputSizeHelperImpl21();
        }
    }


    /**
     * Pairs the public ProcessorType constant with the implementation class that createProcessor
     * instantiates.
     */
    private static class ProcessorInfo {
        private ProcessorType<?> type;
        private Class<? extends SCameraProcessor> processorClass;


        protected ProcessorInfo(ProcessorType<? extends SCameraProcessor> key, Class<? extends SCameraProcessor> processor) {
            this.type = key;
            this.processorClass = processor;
        }

        public ProcessorType<?> getType() {
            return this.type;
        }

        /**
         * Requires a public constructor taking (Context, Size[]); a missing constructor or any
         * exception it throws is logged and turned into a null return, so callers must handle
         * null.
         */
        SCameraProcessor createProcessor(Context context, Size[] sizes) {
            SCameraProcessor processor = null;
            try {
                processor =
                        this.processorClass.getConstructor(Context.class, Size[].class).newInstance(context, sizes);
            } catch (Exception e) {
                SDKUtil.Log.e(TAG, "Unable to create instance for " + getType().getName(), e);
            }
            return processor;
        }
    }

    /**
     * ctor
     *
     */
    public CameraProcessorManagerImpl(Context context) {
        super(context);

        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        // Must exist before the camera loop below, which adds to it.
        outputSizes = new TreeSet<>(Collections.reverseOrder(new SizeAreaComparator()));
        outputSizes.addAll(Arrays.asList(new Size[]{
                new Size(1440, 1440),
                new Size(720, 720),

                new Size(1920, 1080), // FHD 16:9
                new Size(1440, 1080), // 4:3
                new Size(1088, 1088),
                new Size(1280, 720), // HD 16:9
                new Size(1056, 704),
                new Size(1024, 768),
                new Size(960, 720), // 4:3
                new Size(800, 450),
                new Size(720, 720),
                new Size(720, 480),
                new Size(640, 480), // VGA 4:3
                new Size(352, 288), // CIF
                new Size(320, 240), // QVGA 4:3
                new Size(256, 144),
                new Size(176, 144),

                new Size(5312, 2988), // 16:9
                new Size(3984, 2988), // 4:3
                new Size(3264, 2448), // 4:3
                new Size(3264, 1836), // 16:9
                new Size(2976, 2976),
                new Size(2048, 1152), // 16:9
                new Size(1920, 1080), // 1080p 16:9
                new Size(1280, 720), // 720p 16:9
                new Size(960, 720),  // 4:3
                new Size(640, 480), // 640*480 VGA 4:3

                new Size(1920, 1080), // FHD 16:9
                new Size(1280, 720), // HD 16:9
                new Size(640, 480), // VGA 4:3
                new Size(320, 240), // QVGA 4:3
        }));

        try {
            // The set becomes the union of every camera's sizes; an exception stops the loop, so
            // later cameras add nothing, but sizes already added stay and processor registration
            // below still runs.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map =
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                if (null != outputSizeHelper) {
                    outputSizes.addAll(outputSizeHelper.getOutputSizes(map, ImageFormat.JPEG));
                    outputSizes.addAll(outputSizeHelper.getOutputSizes(map, ImageFormat.YUV_420_888));
                }
            }
        } catch (CameraAccessException e) {
            SDKUtil.Log.v(TAG, "Fail to access camera.", e);
        } catch (Throwable e) {
            SDKUtil.Log.v(TAG, "Unknown error.", e);
        }

        processorInfos = new LinkedHashMap<>();

        // Columns are the feature name checked with PackageManager, the fully qualified
        // implementation class, and the name of the static field in SCameraProcessorManager that
        // holds the matching ProcessorType.
        String[][] processorTableDefault = {
                {
                    "com.samsung.android.sdk.camera.processor.panorama",
                    "com.samsung.android.sdk.camera.impl.processor.PanoramaProcessorImpl",
                    "PROCESSOR_TYPE_PANORAMA"
                },
                {
                    "com.samsung.android.sdk.camera.processor.lls",
                    "com.samsung.android.sdk.camera.impl.processor.LowLightProcessorImpl",
                    "PROCESSOR_TYPE_LOW_LIGHT"
                },
                {
                    "com.samsung.android.sdk.camera.processor.effect",
                    "com.samsung.android.sdk.camera.impl.processor.EffectProcessorImpl",
                    "PROCESSOR_TYPE_EFFECT"
                },
                {
                    "com.samsung.android.sdk.camera.processor.hdr",
                    "com.samsung.android.sdk.camera.impl.processor.HdrProcessorImpl",
                    "PROCESSOR_TYPE_HDR"
                },
                {
                    "com.samsung.android.sdk.camera.processor.dof",
                    "com.samsung.android.sdk.camera.impl.processor.DepthOfFieldProcessorImpl",
                    "PROCESSOR_TYPE_DEPTH_OF_FIELD"
                },
                {
                    "com.samsung.android.sdk.camera.processor.haze",
                    "com.samsung.android.sdk.camera.impl.processor.HazeRemoveProcessorImpl",
                    "PROCESSOR_TYPE_HAZE_REMOVE"
                },
                {
                    "com.samsung.android.sdk.camera.processor.gif",
                    "com.samsung.android.sdk.camera.impl.processor.GifProcessorImpl",
                    "PROCESSOR_TYPE_GIF"
                },
        };

        // Same rows as the default table except that the effect row names a different
        // implementation class.
        String[][] processorTableP28 = {
                {
                    "com.samsung.android.sdk.camera.processor.panorama",
                    "com.samsung.android.sdk.camera.impl.processor.PanoramaProcessorImpl",
                    "PROCESSOR_TYPE_PANORAMA"
                },
                {
                    "com.samsung.android.sdk.camera.processor.lls",
                    "com.samsung.android.sdk.camera.impl.processor.LowLightProcessorImpl",
                    "PROCESSOR_TYPE_LOW_LIGHT"
                },
                {
                    "com.samsung.android.sdk.camera.processor.effect",
                    "com.samsung.android.sdk.camera.impl.processor.EffectProcessorImpl28",
                    "PROCESSOR_TYPE_EFFECT"
                },
                {
                    "com.samsung.android.sdk.camera.processor.hdr",
                    "com.samsung.android.sdk.camera.impl.processor.HdrProcessorImpl",
                    "PROCESSOR_TYPE_HDR"
                },
                {
                    "com.samsung.android.sdk.camera.processor.dof",
                    "com.samsung.android.sdk.camera.impl.processor.DepthOfFieldProcessorImpl",
                    "PROCESSOR_TYPE_DEPTH_OF_FIELD"
                },
                {
                    "com.samsung.android.sdk.camera.processor.haze",
                    "com.samsung.android.sdk.camera.impl.processor.HazeRemoveProcessorImpl",
                    "PROCESSOR_TYPE_HAZE_REMOVE"
                },
                {
                    "com.samsung.android.sdk.camera.processor.gif",
                    "com.samsung.android.sdk.camera.impl.processor.GifProcessorImpl",
                    "PROCESSOR_TYPE_GIF"
                },
        };

        String[][] processorTable = processorTableDefault;
        // From API 28 on, the second table is used, so only the effect implementation changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processorTable = processorTableP28;
        }

        for (String[] processor : processorTable) {
            // A row is skipped when its feature is not declared, except for the haze and gif rows,
            // which pass this check regardless.
            if (!mContext.getPackageManager().hasSystemFeature(processor[0])
                    && !"com.samsung.android.sdk.camera.processor.haze".equals(processor[0])
                    && !"com.samsung.android.sdk.camera.processor.gif".equals(processor[0])) {
                continue;
            }
            // Every row except effect also needs the native core base loaded; for example, with
            // the core not loaded and all features declared, only the effect row is registered.
            if ("com.samsung.android.sdk.camera.processor.effect".equals(processor[0])
                    || NativeProcessor.checkCoreBaseLoaded()) {
                try {
                    // Loading with initialize set to true runs the class's static initializers
                    // here, during manager construction.
                    Class processorClass =
                            Class.forName(processor[1], true, CameraProcessorManagerImpl.class.getClassLoader());
                    @SuppressWarnings("unchecked")
                    final ProcessorType<? extends SCameraProcessor> type =
                            (ProcessorType<? extends SCameraProcessor>) SCameraProcessorManager.class.getDeclaredField(processor[2]).get(null);
                    // Table keys are distinct, so each row adds one entry and none replaces
                    // another.
                    processorInfos.put(processor[0], new ProcessorInfo(type, processorClass));
                } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException
                        | NoSuchFieldException | SecurityException e) {
                    // A missing class or field leaves only that row out; the exception does not
                    // escape the constructor.
                    SDKUtil.Log.e(TAG, "Unable to find implementation Class for (" + processor[0] + ")", e);
                }
            }
        }
    }

    @Override
    protected SCameraProcessor createProcessor(String processorName) {
        // Any processor this method returned earlier is closed here, even if the new name turns
        // out to be unknown, so callers must not keep using an old instance.
        if (null != currentProcessor) {
            SDKUtil.Log.v(TAG, "Processor " + currentProcessor + " is alread created. Close it.");
            try {
                // Errors from close are swallowed so that a failing old processor cannot block
                // creating the new one.
                currentProcessor.close();
            } catch (Exception e) {
                // Do nothing.
            }
            // Cleared before lookup, so a failed or unknown request leaves no processor held.
            currentProcessor = null;
        }

        // An unregistered name returns null.
        if (processorInfos.containsKey(processorName)) {
            // Each processor gets its own array snapshot of the size set, in the set's order.
            currentProcessor = processorInfos.get(processorName).createProcessor(mContext, outputSizes.toArray(new Size[0]));
        }

        return currentProcessor;
    }

    @Override
    public List<ProcessorType<?>> getAvailableProcessorTypeList() {
        // A fresh list is built on each call, so it reflects the registry at call time, in table
        // order.
        List<ProcessorType<?>> types = new ArrayList<>();
        for (String name : processorInfos.keySet()) {
            types.add(processorInfos.get(name).getType());
        }
        return Collections.unmodifiableList(types);
    }

    @Override
    public boolean isProcessorAvailable(ProcessorType<?> type) {
        // A null type is replaced by a name before any dereference, so it returns false instead of
        // throwing.
        final String name = (type == null) ? "" : type.getName();
        // Compares the type's name against the registry keys, which are the feature strings from
        // the table's first column.
        return getProcessorNames().contains(name);
    }

    // returns unmodifiable list of processor names
    private List<String> getProcessorNames() {
        // Copies the keys into a new list, so the returned list is not affected if the registry
        // changes later.
        return Collections.unmodifiableList(new ArrayList<String>(this.processorInfos.keySet()));
    }
}
