package com.samsung.android.sdk.pen.engine;

/**
 * Provides basic callbacks related to replay.
 *
 * @remark To receive a callback when replay is complete, register this listener through the SpenSurfaceView.setReplayListener()
 * method. If you want to get a callback about layer, register this listener through the
 * SpenSurfaceView.setReplayListener(SpenLayeredReplayListener listener) method.
 */
public interface SpenLayeredReplayListener {

	/**
	 * Called when updating the progress information of a replay.
	 *
	 * @param layerId The ID of the layer being replayed
	 * @param progress The playback position of the replay
	 * @param layerCount The layer count being replayed
	 *
	 * @remark This method is called when progress of replay has changed to each layer.
	 */
	public void onProgressChanged(int layerId, int progress, int layerCount);
	
	/**
	 * Called when a replay completes.
	 *
	 * @remark This method is triggered when a replay completes.
	 */
	public void onCompleted();
}
