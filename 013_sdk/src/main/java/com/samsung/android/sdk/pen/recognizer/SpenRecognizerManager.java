/*
 * Lists the handwriting recognizer plugins that the plugin manager holds under the "Recognizer"
 * type, and loads a chosen one as a SpenRecognizer. getInfoList copies each plugin record into a
 * SpenRecognizerInfo and caches the raw records in mPluginList. getPrivateKeyHint and the
 * info-based createRecognizer overloads search only that cache, so getInfoList must run before
 * them. The class-name overloads fetch the list again and replace the cache. destroyRecognizer
 * returns a loaded plugin object to the manager, and close drops the context, the manager and the
 * cache.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;
import com.samsung.android.sdk.pen.recognition.SpenCreationFailureException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

public final class SpenRecognizerManager {
	public final static String SPEN_RECOGNIZER = "com.samsung.android.sdk.pen.recognizer.preload.SpenRecognizerPlugin";

	private Context mContext = null;

	private SpenPluginManager mPluginManager = null;

	/**
	 * Plugin records from the latest getInfoList or class-name createRecognizer call. While this
	 * is null, the info-based lookups throw IllegalStateException.
	 */
	private List<SpenPluginInfo> mPluginList = null;

	public SpenRecognizerManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'context' is null");
		}
		// The manager comes from a shared getInstance lookup, and the context is kept so later
		// plugin loads can use it.
		mPluginManager = SpenPluginManager.getInstance(context);
		mContext = context;
	}

	public List<SpenRecognizerInfo> getInfoList() {
		if (mPluginManager == null) {
			throw new IllegalStateException("E_INVALID_STATE: Recognition Manager is null");
		}

		// A null list is returned to the caller as null rather than as an empty list, so callers
		// must check for null.
		List<SpenPluginInfo> tempList = mPluginManager.getPluginList("Recognizer");
		if (tempList == null) {
			return null;
		}

		ArrayList<SpenRecognizerInfo> outputList = new ArrayList<SpenRecognizerInfo>();
		for (SpenPluginInfo info : tempList) {
            SpenRecognizerInfo recognizerInfo = new SpenRecognizerInfo();

            recognizerInfo.name = info.pluginNameUri;
            recognizerInfo.version = info.version;
            // Joins the two parts with a dot, so package "a.b" and class "C" give "a.b.C". The
            // lookups below build the same string and compare against it.
            recognizerInfo.className = info.packageName + "." + info.canonicalClassName;
            recognizerInfo.iconImageUri = info.iconImageUri;
            recognizerInfo.hasPrivateKey = info.hasPrivateKey;

			outputList.add(recognizerInfo);
		}
		// The cache is replaced only after every record has been converted, so the entries later
		// searched match the infos just returned.
		mPluginList = tempList;

		return outputList;
	}

    /**
     * Finds the cached plugin whose joined class name, name URI and version all match the info,
     * and asks the plugin manager for its hint. If no entry matches, it throws
     * ClassNotFoundException.
     */
    public String getPrivateKeyHint(SpenRecognizerInfo info) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
        }

        if (mPluginList == null) {
            throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
        }

        for (SpenPluginInfo myplugin : mPluginList) {
            // A null className or name in the info throws NullPointerException here, because
            // equals is called on it.
            if (info.className.equals(myplugin.packageName + "." + myplugin.canonicalClassName) &&
                    info.name.equals(myplugin.pluginNameUri) &&
                    info.version == myplugin.version) {
                return mPluginManager.getPrivateKeyHint(myplugin);
            }
        }

        throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
    }

    /**
     * Make a recognizer.
     */
    public SpenRecognizer createRecognizer(SpenRecognizerInfo info) throws ClassNotFoundException,
            SpenCreationFailureException, Exception {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
        }

        if (mPluginList == null) {
            throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
        }

        for (SpenPluginInfo myplugin : mPluginList) {
            if (info.className.equals(myplugin.packageName + "." + myplugin.canonicalClassName) &&
                    info.name.equals(myplugin.pluginNameUri) &&
                    info.version == myplugin.version) {
                try {
                    return new SpenRecognizer(mContext,
                            (SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, myplugin, ""));
                } catch (UndeclaredThrowableException e) {
                    throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                }
            }
        }

        throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
    }

    /**
     * Make a recognizer.
     */
    public SpenRecognizer createRecognizer(SpenRecognizerInfo info, String key) throws ClassNotFoundException,
            SpenCreationFailureException, Exception {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
        }

        if (mPluginList == null) {
            throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
        }

        for (SpenPluginInfo myplugin : mPluginList) {
            if (info.className.equals(myplugin.packageName + "." + myplugin.canonicalClassName) &&
                    info.name.equals(myplugin.pluginNameUri) &&
                    info.version == myplugin.version) {
                try {
                    return new SpenRecognizer(mContext,
                            (SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, myplugin, key));
                } catch (UndeclaredThrowableException e) {
                    throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                }
            }
        }

        throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
    }

    /**
     * Make a recognizer.
     */
    public SpenRecognizer createRecognizer(String className) throws ClassNotFoundException,
            SpenCreationFailureException, Exception {
        if (className == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'className' is null");
        }

        List<SpenPluginInfo> tempList = mPluginManager.getPluginList("Recognizer");
        if (tempList == null) {
            throw new SpenCreationFailureException("There is no available handwriting recognizer engine");
        }

        // The previous cached list is emptied before being replaced, so any list returned earlier
        // by the manager is emptied as well.
        if (mPluginList != null && !mPluginList.isEmpty()) {
            mPluginList.clear();
        }
        mPluginList = tempList;

        for (SpenPluginInfo myplugin : mPluginList) {
            // Name and version are ignored here, so when several entries share a class name, the
            // first one in list order is loaded.
            if (className.equals(myplugin.packageName + "." + myplugin.canonicalClassName)) {
                    try {
                        return new SpenRecognizer(mContext,
                                (SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, myplugin, ""));
                    } catch (UndeclaredThrowableException e) {
                        throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                    }
            }
        }

        throw new ClassNotFoundException("Can not find " + className + " handwriting recognizer");
    }

    /**
     * Make a recognizer.
     */
    public SpenRecognizer createRecognizer(String className, String key) throws ClassNotFoundException,
            SpenCreationFailureException, Exception {
        if (className == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'packageName' or 'className' is null");
        }

        List<SpenPluginInfo> tempList = mPluginManager.getPluginList("Recognizer");
        if (tempList == null) {
            throw new SpenCreationFailureException("There is no available handwriting recognizer engine");
        }

        if (mPluginList != null && !mPluginList.isEmpty()) {
            mPluginList.clear();
        }
        mPluginList = tempList;

        for (SpenPluginInfo myplugin : mPluginList) {
            if (className.equals(myplugin.packageName + "." + myplugin.canonicalClassName)) {
                    try {
                        return new SpenRecognizer(mContext,
                                (SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, myplugin, key));
                    } catch (UndeclaredThrowableException e) {
                        throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                    }
            }
        }

        throw new ClassNotFoundException("Can not find " + className + " handwriting recognizer");
    }

	// Delete recognizer
	public void destroyRecognizer(SpenRecognizer recognizer) {
		// The plugin object is what the manager uses to unload the plugin, so a recognizer without
		// one is rejected.
		if (recognizer == null || recognizer.getPluginObject() == null) {
			throw new IllegalArgumentException("E_INVALID_STATE : parameter 'verification' is null");
		}

		mPluginManager.unloadPlugin(recognizer.getPluginObject());
	}

	/**
	 * After close, getInfoList throws IllegalStateException because the manager is null. The
	 * info-based lookups throw it too, because the cache is null.
	 */
	public void close() {
		mContext = null;
		mPluginManager = null;

		if (mPluginList != null) {
			if (!mPluginList.isEmpty()) {
				mPluginList.clear();
			}
			mPluginList = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mContext = null;
		mPluginManager = null;

		if (mPluginList != null) {
			if (!mPluginList.isEmpty()) {
				mPluginList.clear();
			}
			mPluginList = null;
		}
	}

}
