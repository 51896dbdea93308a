/*
 * Wraps the handwriting TextRecognizer engine behind its own type, mode, listener and result
 * types, and translates each one to the engine's form. A caller builds it, which creates the
 * engine. The caller then sets language, type and mode, and adds strokes as paired x/y arrays.
 * Finally the caller calls recognize for a direct result, or requestRecognition to get the result
 * through a listener. Every method except close and cancel throws IllegalStateException once close
 * has cleared the engine. Engine exceptions are rethrown as this package's exception types.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SpenTextRecognizer {
	private static final String TAG = SpenTextRecognizer.class.getSimpleName();

	private Context mContext;
	/**
	 * Created by the constructor and set to null by close. A null value means the recognizer is
	 * closed.
	 */
	private TextRecognizer mEngine = null;

	public interface RecognitionListener {

		void onResult(int status, SpenTextRecognizer.Result result);
	}

	/**
	 * Mirrors the engine's recognition types. The two enums are matched by the numeric code from
	 * getValue, not by constant name.
	 */
	public static enum RecognitionType {
		TEXT_PLAIN,
		TEXT_SYMBOL,
		EMAIL,
		@Deprecated 
		URL,
		NUMBER,
		PHONE;
		
		public String toString() {
			switch (this) {
			case TEXT_PLAIN:
				return "text";
			case TEXT_SYMBOL:
				return "text_symbol";
			case EMAIL:
				return "email";
			case URL:
				return "url";
			case NUMBER:
				return "number";
			case PHONE:
				return "phone";
			default:
				return super.toString();
			}
		}

		/**
		 * Codes 0 to 5 follow declaration order. convert compares these codes with the engine
		 * enum's getValue.
		 */
		private int getValue() {
			switch (this) {
			case TEXT_PLAIN:
				return 0;
			case TEXT_SYMBOL:
				return 1;
			case EMAIL:
				return 2;
			case URL:
				return 3;
			case NUMBER:
				return 4;
			case PHONE:
				return 5;
			default:
				return -1;
			}
		}

		/**
		 * Returns the constant whose code matches the engine type, for example engine code 4 gives
		 * NUMBER. If no code matches, it falls back to TEXT_PLAIN.
		 */
		private static SpenTextRecognizer.RecognitionType convert(TextRecognizer.RecognitionType type) {
			SpenTextRecognizer.RecognitionType[] types = RecognitionType.values();

			for (SpenTextRecognizer.RecognitionType val : types) {
				if (val.getValue() == type.getValue())
					return val;
			}

			return RecognitionType.TEXT_PLAIN;
		}

		/**
		 * Reverse mapping. An unmatched code gives the engine's TEXT_PLAIN.
		 */
		private static TextRecognizer.RecognitionType convert(SpenTextRecognizer.RecognitionType type) {
			TextRecognizer.RecognitionType[] types = TextRecognizer.RecognitionType.values();

			for (TextRecognizer.RecognitionType val : types) {
				if (val.getValue() == type.getValue())
					return val;
			}

			return TextRecognizer.RecognitionType.TEXT_PLAIN;
		}
	}

	public static enum RecognitionMode {
		CHARACTER,
		SINGLE_LINE,
		MULTI_LINE,
		OVERLAY;

		public String toString() {
			// Every constant sets a name in the switch below, so the empty string is returned only
			// if a constant is added without a case.
			String name = "";

			switch (this) {
			case CHARACTER:
				name = "char";
				break;

			case SINGLE_LINE:
				name = "sline";
				break;

			case MULTI_LINE:
				name = "mline";
				break;

			case OVERLAY:
				name = "overlaid";
				break;
			}

			return name;
		}

		/**
		 * The codes skip 1: CHARACTER is 0, SINGLE_LINE 2, MULTI_LINE 3 and OVERLAY 4. An engine
		 * mode with code 1 has no match here and converts to MULTI_LINE.
		 */
		private int getValue() {
			switch (this) {
			case CHARACTER:
				return 0;

			case SINGLE_LINE:
				return 2;

			case MULTI_LINE:
				return 3;

			case OVERLAY:
				return 4;
			}

			return -1;
		}

		/**
		 * Unmatched engine modes fall back to MULTI_LINE.
		 */
		private static SpenTextRecognizer.RecognitionMode convert(TextRecognizer.RecognitionMode mode) {
			SpenTextRecognizer.RecognitionMode[] modes = RecognitionMode.values();

			for (SpenTextRecognizer.RecognitionMode val : modes) {
				if (val.getValue() == mode.getValue())
					return val;
			}

			return RecognitionMode.MULTI_LINE;
		}

		/**
		 * Unmatched modes fall back to the engine's MULTI_LINE.
		 */
		private static TextRecognizer.RecognitionMode convert(SpenTextRecognizer.RecognitionMode mode) {
			TextRecognizer.RecognitionMode[] modes = TextRecognizer.RecognitionMode.values();

			for (TextRecognizer.RecognitionMode val : modes) {
				if (val.getValue() == mode.getValue())
					return val;
			}

			return TextRecognizer.RecognitionMode.MULTI_LINE;
		}
	}

	public static final int STATUS_SUCCESS = 0;

	public static final int STATUS_FAILURE_INTERNAL_ERROR = 1;

	/**
	 * Adapts the engine's callback to the public listener and wraps each engine result in a
	 * Result. requestRecognition creates a fresh instance for every request.
	 */
	private class EventListener implements TextRecognizer.RecognitionListener {
		private SpenTextRecognizer.RecognitionListener mListener;

		public void setListener(SpenTextRecognizer.RecognitionListener listener) {
			this.mListener = listener;
		}

		public void onResult(int status, TextRecognizer.Result result) {
			// With no listener set, the result is dropped without any notice.
			if (this.mListener == null) {
				return;
			}

			// The status is passed through unchanged from the engine.
			this.mListener.onResult(status, new SpenTextRecognizer.Result(result));
		}
	}

	/**
	 * When the wrapped engine result is null, each getter logs an error and returns an empty array
	 * or -1 instead of throwing.
	 */
	public static class Result {
		private TextRecognizer.Result mResult = null;
		/**
		 * Returned for a missing result so that callers never receive null from getCandidates.
		 */
		private final String[] NULL_STRING_ARRAY = new String[0];

		private Result(TextRecognizer.Result result) {
			mResult = result;
		}

		public String[] getCandidates() {
			if (mResult == null) {
				Log.e(SpenTextRecognizer.TAG, "result is null");
				return NULL_STRING_ARRAY;
			}

			return mResult.getCandidates();
		}

		/**
		 * characterIndex is not checked here and goes straight to the engine. The same holds for
		 * the other offset getters.
		 */
		public int getStartStrokeIndex(int characterIndex) {
			if (mResult == null) {
				Log.e(SpenTextRecognizer.TAG, "result is null");
				return -1;
			}

			return mResult.getStartStrokeIndex(characterIndex);
		}

		public int getStartPointOffset(int characterIndex) {
			if (mResult == null) {
				Log.e(SpenTextRecognizer.TAG, "result is null");
				return -1;
			}

			return mResult.getStartPointOffset(characterIndex);
		}

		public int getEndStrokeIndex(int characterIndex) {
			if (mResult == null) {
				Log.e(SpenTextRecognizer.TAG, "result is null");
				return -1;
			}

			return mResult.getEndStrokeIndex(characterIndex);
		}

		public int getEndPointOffset(int characterIndex) {
			if (mResult == null) {
				Log.e(SpenTextRecognizer.TAG, "result is null");
				return -1;
			}

			return mResult.getEndPointOffset(characterIndex);
		}
	}

	/**
	 * SpenUninitializedException is thrown without a throws clause, so it is unchecked. It keeps
	 * the engine's message.
	 */
	public SpenTextRecognizer(Context context, boolean asyncMode) {
		try {
			mEngine = new TextRecognizer(context, asyncMode);
		} catch (UninitializedException e) {
			throw new SpenUninitializedException(e.getMessage());
		}
	}

	/**
	 * The extra useFw flag is passed only to the engine's three-argument constructor.
	 */
	public SpenTextRecognizer(Context context, boolean asyncMode, boolean useFw) {
		try {
			mEngine = new TextRecognizer(context, asyncMode, useFw);
		} catch (UninitializedException e) {
			throw new SpenUninitializedException(e.getMessage());
		}
	}
	
	/**
	 * A second call does nothing, because the engine is already null.
	 */
	public void close() {
		if (mEngine != null) {
			mEngine.close();
			mEngine = null;
		}
	}

	public void setLanguage(String language) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

		if (language == null) {
			throw new IllegalArgumentException("language is null");
		}

		Log.d(TAG, "language = " + language);
		mEngine.setLanguage(language);
	}

	public void setRecognitionType(SpenTextRecognizer.RecognitionType type) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

		if (type == null) {
			throw new IllegalArgumentException("recognition type is null");
		}

		// The public type is mapped to the engine type by numeric code before being passed on.
		mEngine.setRecognitionType(SpenTextRecognizer.RecognitionType.convert(type));
	}

	public void setRecognitionMode(SpenTextRecognizer.RecognitionMode mode) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}
		
		if (mode == null) {
			throw new IllegalArgumentException("recognition mode is null");
		}
		
		// The mode is mapped by code, so the skipped code 1 never reaches the engine from here.
		mEngine.setRecognitionMode(SpenTextRecognizer.RecognitionMode.convert(mode));
	}

	/**
	 * Adds one stroke as coordinate arrays that must be non-null, equal in length and contain at
	 * least one point. For example, x of length 3 with y of length 2 fails with "invalid stroke".
	 */
	public void addStroke(float[] x, float[] y) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

        if (x == null) {
            throw new IllegalArgumentException("stroke x point data is null");
        }

        if (y == null) {
            throw new IllegalArgumentException("stroke y point data is null");
        }

        if (x.length != y.length) {
            throw new IllegalArgumentException("invalid stroke");
        }

        if (x.length <= 0) {
            throw new IllegalArgumentException("stroke x point data is invalid");
        }

        if (y.length <= 0) {
            throw new IllegalArgumentException("stroke y point data is invalid");
        }
		
		mEngine.addStroke(x, y);
	}
	
	/**
	 * Applies the same checks to the stroke's point arrays and then forwards them to the engine.
	 */
	public void addStroke(SpenObjectStroke stroke) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}
		
		if (stroke.getXPoints() == null) {
			throw new IllegalArgumentException("stroke x point data is null");
		}
		
		if (stroke.getYPoints() == null) {
			throw new IllegalArgumentException("stroke y point data is null");
		}
		
		if (stroke.getXPoints().length != stroke.getYPoints().length) {
			throw new IllegalArgumentException("invalid stroke");
		}
		
		if (stroke.getXPoints().length <= 0) {
			throw new IllegalArgumentException("stroke x point data is invalid");
		}

		if (stroke.getYPoints().length <= 0) {
			throw new IllegalArgumentException("stroke y point data is invalid");
		}

		mEngine.addStroke(stroke.getXPoints(), stroke.getYPoints());
	}
	
	public void clearStrokes() {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

		mEngine.clearStrokes();
	}

	public void setStrokeModeEnabled(boolean set) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

        mEngine.setStrokeModeEnabled(set);
    }

    /**
     * Recognizes in the calling thread. An engine IncorrectUsageException is logged at SEVERE
     * through java.util.logging and rethrown as SpenIncorrectUsageException with the same message.
     */
    public SpenTextRecognizer.Result recognize() throws SpenIncorrectUsageException {
        if (mEngine == null) {
            throw new IllegalStateException("Engine is null");
        }

        try {
            return new SpenTextRecognizer.Result(mEngine.recognize());
        } catch (IncorrectUsageException e) {
            Logger.getLogger(TAG).log(Level.SEVERE, e.getMessage(), e);
            throw new SpenIncorrectUsageException(e.getMessage());
        }
    }

	/**
	 * The result arrives through listener.onResult, wrapped by a new EventListener, rather than as
	 * a return value.
	 */
	public void requestRecognition(SpenTextRecognizer.RecognitionListener listener) throws SpenIncorrectUsageException {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

		if (listener == null) {
			throw new IllegalArgumentException("Listener is null");
		}

		EventListener recogListener = new EventListener();
		recogListener.setListener(listener);

		try {
			mEngine.requestRecognition(recogListener);
		} catch (IncorrectUsageException e) {
			Logger.getLogger(TAG).log(Level.SEVERE, e.getMessage(), e);
			throw new SpenIncorrectUsageException(e.getMessage());
		}
	}
	
	/**
	 * Cancels the recognition started by {@link #requestRecognition(RecognitionListener)}.
	 */
	public void cancel() {
		// Does nothing after close. Any exception from the engine's cancel is printed and
		// swallowed instead of being passed to the caller.
		if (mEngine != null) {
			try {
				mEngine.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<String> getSupportedLanguages() {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

		// The engine's list is returned as it is, with no copy.
		return mEngine.getSupportedLanguages();
	}
	
	/**
     * Set the user dictionary of the engine.
     * @param userWords The user words to set.
     */
	public void setUserDictionary(List<String> userWords) {
		if (mEngine == null) {
			throw new IllegalStateException("Engine is null");
		}

		// userWords is not checked for null here and is handed to the engine as it is.
		mEngine.setUserDictionary(userWords);
	}
}
