/*
 * Builds the catalogue of image processors the device can offer and hands out one processor
 * instance at a time. The constructor first gathers a set of still sizes: a fixed list plus every
 * JPEG and YUV_420_888 output size each camera reports. It then walks a table of processor
 * entries, loads each eligible implementation class by reflection, and stores the class with its
 * ProcessorType in processorInfoMap. createProcessor later instantiates a stored class with the
 * context and the gathered sizes, closing any processor it created before. The availability
 * queries read only the map's keys and types.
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

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CameraProcessorManagerImpl extends SCameraProcessorManager {

    private static final String TAG = "SEC_SDK/"
            + CameraProcessorManagerImpl.class.getSimpleName();

    /**
     * Keyed by the feature string in column 0 of the processor table and filled only in the
     * constructor. LinkedHashMap keeps table order, so getAvailableProcessorTypeList returns types
     * in that order.
     */
    private final Map<String, ProcessorInfo> processorInfoMap;
    /**
     * The last instance made by createProcessor. The next call closes and replaces it, so at most
     * one processor from this manager is left open.
     */
    private SCameraProcessor processor = null;

    /**
     * Sizes passed to every processor, ordered by the reversed SizeAreaComparator. As a TreeSet it
     * keeps only one of any sizes that comparator ranks equal, such as the repeated 1920x1080 and
     * 720x720 entries.
     */
    private final SortedSet<Size> supportedSizes;
    /**
     * Picked once per process in the static block by SDK level. It is null below Lollipop, and
     * then the constructor adds no camera-reported sizes.
     */
    private static GetOutputSizeHelperBase outputSizeHelper;

    /**
     * Lets the size helper be chosen once, so getHighResolutionOutputSizes, which only
     * GetOutputSizeImpl23 calls, is reached only on M or newer.
     */
    private interface GetOutputSizeHelperBase {
        List<Size> getOutputSizeList(StreamConfigurationMap config, int format);
    }

    private static class GetOutputSizeHelperImpl21 implements GetOutputSizeHelperBase {
        @Override
        public List<Size> getOutputSizeList(StreamConfigurationMap config, int format) {
            return GetOutputSizeImpl21.getOutputSizeList(config, format);
        }
    }

    private static class GetOutputSizeHelperImpl23 implements GetOutputSizeHelperBase {
        @Override
        public List<Size> getOutputSizeList(StreamConfigurationMap config, int format) {
            return GetOutputSizeImpl23.getOutputSizeList(config, format);
        }
    }

    static {
        // Marshmallow and later also gather high-resolution output sizes; Lollipop and Lollipop
        // MR1 get the standard output sizes only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            outputSizeHelper = new GetOutputSizeHelperImpl23();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outputSizeHelper = new GetOutputSizeHelperImpl21();
        } else {
            outputSizeHelper = null;
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public CameraProcessorManagerImpl(Context context) {
        super(context);

        CameraManager camManager = (CameraManager) mContext
                .getSystemService(Context.CAMERA_SERVICE);
        supportedSizes = new TreeSet<Size>(
                Collections.reverseOrder(new SizeAreaComparator()));
        supportedSizes.addAll(Arrays.asList(
                // @formatter:off
                new Size(1440, 1440), new Size(720, 720), new Size(1920, 1080), new Size(1440, 1080),
                new Size(1088, 1088), new Size(1280, 720), new Size(1056, 704), new Size(1024, 768),
                new Size(960, 720), new Size(800, 450), new Size(720, 720), new Size(720, 480),
                new Size(640, 480), new Size(352, 288), new Size(320, 240), new Size(256, 144),
                new Size(176, 144),

                new Size(5312, 2988), new Size(3984, 2988), new Size(3264, 2448),
                new Size(3264, 1836), new Size(2976, 2976), // 1:1
                new Size(2048, 1152), new Size(1920, 1080), new Size(1280, 720),

                new Size(960, 720), new Size(640, 480),

                new Size(1920, 1080), new Size(1280, 720),

                new Size(640, 480), new Size(320, 240)
                // @formatter:on
                ));

        // Adds each camera's JPEG and YUV_420_888 output sizes. Any failure, including
        // CameraAccessException, is logged and ends the loop, keeping the fixed sizes and those
        // already added from earlier cameras.
        try {
            for (String cameraId : camManager.getCameraIdList()) {
                CameraCharacteristics metadata = camManager
                        .getCameraCharacteristics(cameraId);
                StreamConfigurationMap configurationMap = metadata
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (null != outputSizeHelper) {
                    supportedSizes.addAll(outputSizeHelper.getOutputSizeList(configurationMap,
                            ImageFormat.JPEG));
                    supportedSizes.addAll(outputSizeHelper.getOutputSizeList(configurationMap,
                            ImageFormat.YUV_420_888));
                }

            }
        } catch (CameraAccessException e) {
            SDKUtil.Log.v(TAG, "Fail to access camera.", e);
        } catch (Throwable e) {
            SDKUtil.Log.v(TAG, "Unknown error.", e);
        }

        processorInfoMap = new LinkedHashMap<String, ProcessorInfo>();
        // Each row holds the feature name, the implementation class name, and the name of a static
        // ProcessorType field declared on SCameraProcessorManager.
        @SuppressWarnings("SpellCheckingInspection")
        String[][] tableProcessors = {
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
                }
        };

        // Same rows as tableProcessors except the effect entry, which names EffectProcessorImpl28.
        @SuppressWarnings("SpellCheckingInspection")
        String[][] tableProcessorsApi28 = {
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
                }
        };
        // Android P (API 28) and later use the second table.
        final String tables[][] = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? tableProcessors : tableProcessorsApi28;

        for (String[] table : tables) {
            // An entry qualifies when the device declares its feature or it is the haze or gif
            // entry. It must also be the effect entry or have the native core base loaded. For
            // example, with the core not loaded only effect can qualify, and only if its feature
            // is declared; with the core loaded, haze and gif always qualify.
            if (
                    (
                            mContext.getPackageManager().hasSystemFeature(table[0]) ||
                            "com.samsung.android.sdk.camera.processor.haze".equals(table[0]) ||
                            "com.samsung.android.sdk.camera.processor.gif".equals(table[0])
                    ) && (
                            "com.samsung.android.sdk.camera.processor.effect".equals(table[0]) ||
                            NativeProcessor.checkCoreBaseLoaded()
                    )
            ) {
                // Loads and initializes the class by name, then reads the matching static
                // ProcessorType field. A missing class or field is logged and that entry is left
                // out of the map, so later lookups treat it as unavailable.
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends SCameraProcessor> implClass = (Class<? extends SCameraProcessor>) Class.forName(table[1], true,
                            CameraProcessorManagerImpl.class.getClassLoader());
                    ProcessorType<? extends SCameraProcessor> type = (ProcessorType<? extends SCameraProcessor>) SCameraProcessorManager.class
                            .getDeclaredField(table[2]).get(null);
                    processorInfoMap.put(table[0], new ProcessorInfo(type, implClass));
                } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException
                        | NoSuchFieldException | SecurityException e) {
                    SDKUtil.Log.e(TAG, "Unable to find implementation Class for (" + table[0]
                            + ")", e);
                }
            }
        }
    }

    /**
     * Closes and drops the previous instance before making a new one. Returns null, with no
     * processor kept, when the name is not in the map or construction fails.
     */
    @Override
    protected SCameraProcessor createProcessor(String processorName) {
        if (null != processor) {
            SDKUtil.Log.v(TAG, String.format("Processor %s is alread created. Close it.", processor));
            try {
                // A failure to close is ignored, since the old reference is discarded either way.
                processor.close();
            } catch (Exception e) {
                /* Do nothing */
            }
            processor = null;
        }

        if (processorInfoMap.containsKey(processorName)) {
            // Each instance gets its own array of the supported sizes, in the set's iteration
            // order.
            processor = processorInfoMap.get(processorName)
                    .createInstance(mContext,
                            supportedSizes.toArray(new Size[0]));
        }
        return processor;
    }

    /**
     * Builds a new read-only list of the stored types on each call, in table order. The list is
     * empty when no entry qualified.
     */
    @Override
    public List<ProcessorType<?>> getAvailableProcessorTypeList() {
        List<ProcessorType<?>> processorTypes = new ArrayList<ProcessorType<?>>();
        for (String name : processorInfoMap.keySet()) {
            processorTypes.add(processorInfoMap.get(name).getType());
        }
        return Collections.unmodifiableList(processorTypes);
    }

    @Override
    public boolean isProcessorAvailable(ProcessorType<?> processorType) {
        // A null type is checked as the empty name instead of being dereferenced. Every key comes
        // from the fixed table and none is empty, so null yields false.
        return getProcessorNames().contains(null == processorType ? "" : processorType.getName());
    }

    /**
     * Snapshot of the map keys, which are the feature strings from column 0.
     */
    private List<String> getProcessorNames() {
        return Collections.unmodifiableList(new ArrayList<String>(processorInfoMap.keySet()));
    }

    /**
     * Pairs a processor's public type with the implementation class loaded for it.
     */
    private static class ProcessorInfo {
        private ProcessorType<?> type;
        private Class<? extends SCameraProcessor> processorClass;

        protected ProcessorInfo(ProcessorType<? extends SCameraProcessor> type,
                Class<? extends SCameraProcessor> processorClass) {
            this.type = type;
            this.processorClass = processorClass;
        }

        public ProcessorType<?> getType() {
            return type;
        }

        /**
         * Needs a public constructor taking (Context, Size[]), since getConstructor finds only
         * public ones. Any reflection or constructor failure is logged, and null is returned
         * instead of an exception.
         */
        SCameraProcessor createInstance(Context context, Size[] supportedSizes) {
            SCameraProcessor impl = null;
            Constructor<? extends SCameraProcessor> cons;
            try {
                cons = processorClass.getConstructor(new Class[] {
                        Context.class, Size[].class
                });
                impl = cons.newInstance(context, supportedSizes);
            } catch (Exception e) {
                SDKUtil.Log.e(TAG, "Unable to create instance for "
                        + getType().getName(), e);
            }
            return impl;
        }
    }
}
