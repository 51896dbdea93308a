package com.samsung.android.sdk.camera;

import android.hardware.camera2.TotalCaptureResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A wrapper of {@code android.hardware.camera2.TotalCaptureResult}.<br>
 * This class is equivalent with the class {@code android.hardware.camera2.TotalCaptureResult}.
 * <br> You can use the feature of this class, like the class {@code android.hardware.camera2.TotalCaptureResult}.
 *
 * @see android.hardware.camera2.TotalCaptureResult
 *
 * @deprecated This class is deprecated in favor of the class {@code android.hardware.camera2.TotalCaptureResult}.
 * Use Camera2 API instead.
 */
@Deprecated
public final class STotalCaptureResult extends SCaptureResult {

	/**
	 * Never null. A caller-supplied list is kept by reference, not copied, so later changes to it
	 * show through getPartialResults.
	 */
	private final List<SCaptureResult> partialResults;

	STotalCaptureResult(TotalCaptureResult result, List<SCaptureResult> partialResults, SCaptureRequest request) {
		super(result, request);
		// A null list becomes empty, so getPartialResults never returns null.
		if (partialResults == null) {
			this.partialResults = new ArrayList<>();
		} else {
			this.partialResults = partialResults;
		}
	}

	/**
	 * Returns a list of the partial results associated with this
	 * {@link STotalCaptureResult}.
	 *
	 * @return an unmodifiable list of {@link SCaptureResult}s; the list will be empty if
     * there are no partial results.
     *
     * @see android.hardware.camera2.TotalCaptureResult#getPartialResults()
     *
	 */
	public List<SCaptureResult> getPartialResults() {
		// This is a read-only view that still reflects the underlying list; callers cannot modify
		// it through this view.
		return Collections.unmodifiableList(partialResults);
	}
}
