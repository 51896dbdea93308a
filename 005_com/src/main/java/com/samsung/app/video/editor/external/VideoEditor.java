package com.samsung.app.video.editor.external;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Most public methods check only for null and sign, then forward to mMainController. A failed
 * check returns false, -1, -2 or null rather than throwing.
 */
public class VideoEditor {
    /**
     * Builds the controller and then sends a data path to native code. The path sent is the
     * context's application dataDir, which is also logged.
     */
    protected VideoEditor(AssetManager assetManager, Context context) {
        Log.d(TAG, "Creating VideoEditor instance");
        // The constructor throws RuntimeException instead of building a second controller whenever
        // the static instance field is already set.
        if (instance == null) {
            Log.d(TAG, "SDK Version Name = " + VERSION);
            // Every forwarding method except updatePackagePath dereferences mMainController, so it
            // must be assigned before anything else runs.
            mMainController = new VEController(assetManager);
            Log.d(TAG, "Data path setting as " + context.getApplicationInfo().dataDir);
            updatePackagePath(context.getApplicationInfo().dataDir);
        } else {
            throw new RuntimeException("Cannot create, please use getInstance");
        }
    }

    /**
     * This function adds specified effect to the thumbnail frame asynchronously and callback is
     * delivered to caller when effect is applied.
     *
     * @param timestamp Time from beginning of the storyboard
     * @param rawImage Yuv image data to which effect is to be applied
     * @param width Width of the yuv image data
     * @param height Height of the yuv image data
     * @param type Type of effect to be applied
     * @param lutInfo Information about LUT
     * @param effectTimeStamp Timestamp of effect
     * @param layerTransformParams provides rotation and flip angle
     * @param listener Callback after effect is applied
     */
    public boolean addEffectToVideoThumbnail(int timestamp, byte[] rawImage, int width, int height,
            int type, LUTInfo lutInfo, int effectTimeStamp,
            LayerTransformParams layerTransformParams,
            ThumbnailListener listener) {
        Log.e(TAG, "In addEffectToVideoThumbnailWithTransform()");
        // Only a null buffer and negative sizes are rejected. A zero width or height still reaches
        // the controller.
        if (rawImage == null || width < 0 || height < 0) {
            return false;
        }
        mMainController
                .addEffectToVideoThumbnailRequest(timestamp, rawImage, width, height, type,
                        lutInfo, effectTimeStamp, layerTransformParams, listener);
        // true only means the request was handed over. The effect result arrives later through
        // listener.
        return true;
    }

    /**
     * This function changes to spherical surface.
     *
     * @param state Spherical view state. Display spherical view if true else false
     */
    public void changeSphericalSurface(boolean state) {
        mMainController.changeSphericalSurface(state);
    }

    /**
     * This function cancels requested effect thumbnails asynchronously.
     */
    public void clearEffectToVideoThumbnailRequest() {
        mMainController.clearEffectToVideoThumbnailRequest();
    }

    /**
     * This function cancels requested StoryBoard thumbnails asynchronously.
     */
    public void clearStoryBoardThumbnailRequest() {
        mMainController.clearStoryBoardThumbnailRequest();
    }

    /**
     * This function is used to set the tone level of the video and color effect.
     *
     * @param toneParams The parameters of control.
     */
    public void controlTone(ToneParams toneParams) {
        Log.d(TAG, "In controlTone()");
        // A null toneParams is logged but still forwarded to the controller.
        if (toneParams == null) {
            Log.d(TAG, "controlTone: Null toneParams");
        }
        mMainController.controlTone(toneParams);
    }

    /**
     * This function is used to create a free hand drawing layer.
     */
    public void createFreeHandLayer(DoodleStroke stroke) {
        Log.d(TAG, "In createFreeHandLayer()");
        mMainController.createFreeHandLayer(stroke);
    }

    /**
     * Creates a summary in highlight mode; see createSummary(.., SummaryMode).
     */
    public boolean createSummary(TranscodeElement transcodeElement, TranscodeElement bgmElement,
            double ratio) {
        // Rejects a missing clip or BGM element and a ratio of zero or below. The mode is fixed to
        // HIGHLIGHT, matching the other overload called with HIGHLIGHT.
        if ((transcodeElement == null) || (bgmElement == null) || (ratio <= 0.0f)) {
            return false;
        }
        boolean ret =
                mMainController.createSummary(transcodeElement, bgmElement, ratio,
                        SummaryMode.HIGHLIGHT);
        return ret;
    }

    /**
     * This function is used to create Summary for the given media list.
     *
     * @param transcodeElement List of video clips to be used for creating Highlight summary.
     * @param bgmElement List of BGM file to be used for creating Highlight summary.
     * @param ratio Target time duration for the expected output video
     * @param summaryMode highlight or smart
     * @return true on success, false on failure
     */
    public boolean createSummary(TranscodeElement transcodeElement, TranscodeElement bgmElement,
            double ratio, SummaryMode summaryMode) {
        // Same checks as the highlight overload. summaryMode itself is not checked for null.
        if ((transcodeElement == null) || (bgmElement == null) || (ratio <= 0.0f)) {
            return false;
        }
        return mMainController.createSummary(transcodeElement, bgmElement, ratio, summaryMode);
    }

    /**
     * This function is used to deinit the transcoding state.
     */

    public boolean deinit() {
        Log.d(TAG, "In deinit()");
        // Returns true whatever the controller does.
        mMainController.deinit();
        return true;
    }

    /**
     * This function is used to release all parsed Summary References and release memory.
     */
    public boolean destroySummary() {
        return mMainController.destroySummary();
    }

    /**
     * This function is used to perform video export operation on the supplied list of media items.
     * 
     * @param transcodeElement Storyboard element.
     * @param exportParameters Its contains all the configurable values.
     */
    public boolean export(TranscodeElement transcodeElement,
            TranscodeElement.ExportParameters exportParameters) {
        Log.d(TAG, "In export()");
        // Both arguments are required. Past this check export() returns true unless the output
        // file could not be opened.
        if (transcodeElement == null || exportParameters == null) {
            return false;
        }
        // An app-supplied descriptor takes precedence over outputFileName. In that case no file is
        // opened or truncated here.
        if (exportParameters.outputFd != null) {
            Log.i(TAG, "export() - get outputFd from App");
            mMainController.export(transcodeElement, exportParameters, exportParameters.outputFd);
        } else {
            RandomAccessFile outStream = null;
            FileDescriptor outFd = null;
            String mOutputPath = exportParameters.outputFileName;
            try {
                // Mode "rws" opens the file for reading and writing and creates it if absent.
                // Content and metadata writes then go synchronously to storage.
                outStream = new RandomAccessFile(mOutputPath, "rws");
                outStream.setLength(0); // remove existing contents prior encoding
                outFd = outStream.getFD();
            } catch (Exception ex) {
                // A failure to open, truncate or get the descriptor is printed. outFd then
                // stays null, export is skipped in the finally block, and false is returned.
                ex.printStackTrace();
                return false;
            } finally {
                // Export runs only when the output file was opened
                if (outFd != null)
                    mMainController.export(transcodeElement, exportParameters, outFd);
                // The stream is closed as soon as the controller call returns, so outFd is valid
                // only for the duration of that call.
                if (outStream != null)
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        }

        return true;
    }

    /**
     * This function is used fetch the supported LUT list.
     */
    public void fetchLutInfo(List<LUTInfo> lutList) {
        Log.d(TAG, "In fetchLutInfo()");
        mMainController.fetchLutInfo(lutList);
    }

    /**
     * This function is used to stop creating ongoing Summary Creation operation.
     */
    public boolean forceStopSummaryCreation() {
        return mMainController.forceStopSummaryCreation();
    }

    /**
     * This function is used to get current scaled position info.
     *
     * @param pts surface coordinate.
     * @param vps screen coordinate.
     */
    public void getCurScalePosInfo(float[] pts, float[] vps) {
        Log.d(TAG, "In getCurScalePosInfo()");
        mMainController.getCurScalePosInfo(pts, vps);
    }

    /**
     * This function is used to get current play position.
     *
     * @return Current PTS value
     */

    public int getCurrentPlayPosition() {
        Log.d(TAG, "In getCurrentPlayPosition()");
        return mMainController.getCurrentPlayPosition();
    }
    
    /**
     * This function is used to get transformation info of layer
     */
    public LayerTransformParams getLayerTransformInfo(GraphicLayerType type, int layerId,
            boolean isInternal) {
        Log.d(TAG, "In getLayerTransformInfo()");
        return mMainController.getLayerTransformInfo(type, layerId, isInternal);
    }

    /**
     * This function is used to get transformed vertices of track media layer
     *
     * @return float array vertices of track media layer
     */
    public float[] getMediaLayerVertices() {
        return mMainController.getMediaLayerVertices();
    }

    /**
     * This function is used to get min best max summary durations for the given StoryBoard.
     */
    public int[] getMinBestMaxSummaryDurations() {
        Log.d(TAG, "In getMinBestMaxSummaryDurations()");
        // The array comes from the controller as is. Its length and order are not checked here.
        return mMainController.getMinBestMaxSummaryDurations();
    }

    /**
     * This function is used to get transformation info of Perspective View Layer
     */
    public PerspectiveViewParams getPerspectiveViewInfo() {
        return mMainController.getPerspectiveViewInfo();
    }

    /**
     * This function is used to request a preview frame for the given position.
     * 
     * @param projElement Current Element.
     * @param secondProjElement nextElement
     * @param pts currentSeekTime
     * @param frameRequestKey frame request key.
     * @return true if the request was made, false on invalid arguments.
     */
    public boolean getPreviewThumbnail(Element projElement,
            Element secondProjElement, long pts, int width, int height,
            boolean transitionEffect, PreviewFrameType type, float overlapDur,
            List<ClipartParams> allLayerList, List<ClipartParams> allEffectLayerList,
            List<StickerParams> stickerParamsList, int frameRequestKey, List<DoodleParams> allDoodle) {
        Log.d(TAG, "In getPreviewFrame() framekey : " + frameRequestKey);
        // Zero width or height passes here, unlike in getStoryboardThumbnail, which requires both
        // to be above zero. secondProjElement and the lists are not checked.
        if (projElement == null || pts < 0 || width < 0 || height < 0) {
            return false;
        }

        mMainController.getPreviewThumbnail(projElement, secondProjElement,
                pts, width, height, transitionEffect, type, overlapDur,
                allLayerList, allEffectLayerList, stickerParamsList,
                frameRequestKey, allDoodle);

        // true means only that the request was forwarded.
        return true;

    }

    /**
     * This function is used to get static doodle buffer from engine
     */
    public byte[] getStaticDoodleBuffer(List doodleList, int pts, int doodleType, int transIndex) {
        Log.d(TAG, "In getStaticDoodleBuffer()");
        return mMainController.getStaticDoodleBuffer(doodleList, pts, doodleType, transIndex);
    }

    /**
     * This function is used to get StoryBoardThumbnail asynchronously and posts the callback to
     * caller.
     * 
     * @param projElement Current Element.
     * @param secondProjElement nextElement
     * @param pts currentSeekTime
     * @param reqFrameWidth Thumbnail width
     * @param reqFrameHeight Thumbnail height
     * @param transitionEffect need to show transition effect or not
     * @param type Thumbnail type
     * @param transitionDuration overlapDuration
     * @param generateThumbnailListener Callback to caller.
     */
    public boolean getStoryboardThumbnail(Element projElement,
            Element secondProjElement, long pts, int reqFrameWidth,
            int reqFrameHeight, boolean transitionEffect, ThumbnailType type,
            float transitionDuration, List<ClipartParams> allLayerList,
            List<ClipartParams> allEffectLayerList,
            ThumbnailListener generateThumbnailListener, List<DoodleParams> allDoodle) {
        Log.d(TAG, "In getStoryboardThumbnail()");
        // Requires a non-negative pts and dimensions above zero. The rejected values are logged
        // before false is returned.
        if (projElement == null || pts < 0 || reqFrameWidth <= 0 || reqFrameHeight <= 0) {
            Log.d(TAG,
                    "In getStoryboardThumbnail: Invalid arguments time = " + pts + "; width = "
                            + reqFrameWidth + "; height = " + reqFrameHeight);
            return false;
        }
        mMainController.getStoryboardThumbnail(projElement, secondProjElement,
                pts, reqFrameWidth, reqFrameHeight, transitionEffect, type,
                transitionDuration, allLayerList, allEffectLayerList,
                generateThumbnailListener, allDoodle);
        return true;
    }

    /**
     * This function is used to get SummaryElement at given position from the summary elements array
     * list
     */
    public boolean getSummaryElementInElementList(Element element, int position) {
        // position is checked only for sign. An index past the end is left to the controller.
        if (element == null || position < 0) {
            return false;
        }
        return mMainController.getSummaryElementInElementList(element, position);
    }

    /**
     * This method is used to get the support features information.
     * 
     * @return supported features bit position value.
     */
    public int getSupportFeature() {
        Log.d(TAG, "In getSupportFeature()");
        // The result is a bit set. Test the individual feature bits rather than comparing whole
        // values.
        return mMainController.getSupportFeature();
    }

    /**
     * This function is used to get total video duration of a video file provided
     *
     * @return video duration in milliseconds
     */
    public int getVideoDuration(String PlayBackFile) {
        Log.d(TAG, "In getVideoDuration()");
        // -1 marks a null path. Callers must treat a negative result as invalid, not as a duration
        // in milliseconds.
        if (PlayBackFile == null) {
            return -1;
        }
        return mMainController.getVideoDuration(PlayBackFile);
    }

    /**
     * This function is used to generate thumbnails synchronously
     */
    public Bitmap getVideoThumbnail(byte[] data, int width, int height, int type, LUTInfo lutInfo,
            int timestamp, LayerTransformParams layerTransformParams) {
        Log.e(TAG, "In getVideoThumbnail()");
        // Zero sizes pass. null is returned both for rejected arguments and for a null result from
        // the controller.
        if (data == null || width < 0 || height < 0) {
            return null;
        }
        Bitmap ret;
        ret = mMainController.getVideoThumbnail(data, width, height, type, lutInfo, timestamp,
                layerTransformParams);
        return ret;

    }

    /**
     * This function is used to get the current video timestamp.
     * 
     * @return video timestamp in msec
     */
    public int getVideoTimestamp() {
        Log.d(TAG, "In getVideoTimestamp()");
        return mMainController.getVideoTimestamp();
    }

    /**
     * This function is used to init the transcoding state.
     */

    public boolean init() {
        Log.d(TAG, "In init() ");
        // Always returns true.
        mMainController.init();
        return true;
    }

    /**
     * This method is used to check whether the image is supported or not.
     * 
     * @param fileName is the path/name of the image.
     * @return EXPORT_ERR_NONE if file is supported,EXPORT_ERR_UNSUPPORT_FILE if not.
     */
    public int isSupportedImage(String fileName) {
        Log.d(TAG, "In isSupportedImage()");
        if (fileName == null) { // Invalid arguments
            // A null name gives -2 here, while isSupportedVideo gives -1 for the same case.
            // Otherwise the result of findIfJpeg is returned unchanged.
            return -2;
        }
        return mMainController.findIfJpeg(fileName);
    }

    /**
     * This method is used to check whether the video is supported or not.
     * 
     * @param fileName is the path/name of the video.
     * @return EXPORT_ERR_NONE if file is supported,EXPORT_ERR_UNSUPPORT_FILE if not.
     */
    public int isSupportedVideo(String fileName) {
        Log.d(TAG, "In isSupportedVideo()");
        if (fileName == null) { // Invalid arguments
            // A null name gives -1. For a non-null name, the getFileProperties result is returned
            // unchanged.
            return -1;
        }
        return mMainController.getFileProperties(fileName);
    }

    /**
     * This method is used to check whether the file is UHD file supported or not.
     * 
     * @return UHDMode if file is supported, NORMAL if not.
     */
    public UHDMode isUHDFileSupported() {
        return mMainController.isUHDFileSupported();
    }

    /**
     * This function is used to prepare transcoding engine for preview and export.
     */
    public void launch() {
        Log.e(TAG, "In launch() SDK Version Name = "+VERSION);
        mMainController.launch();
        // Every launch resets the app name to APP_NAME_VE_FULL, replacing any earlier setAppName
        // call. Call setAppName after launch() to use a different name.
        setAppName(AppName.APP_NAME_VE_FULL);
    }

    /**
     * This function is used to pause the preview.
     */
    public int pause(boolean isExporting) {
        Log.d(TAG, "In pause() -  mode :" + isExporting);
        // A preview pause returns the play position read after pausing. An export pause returns
        // the controller's own result.
        if (!isExporting) {
            mMainController.pausePreview();
            return getCurrentPlayPosition();
        } else {
            return mMainController.pauseExport();
        }
    }

    /**
     * This function is used to set crop mode.
     *
     * @param transform The transform order.
     * @param angle The angle of rotation.
     * @param centerPoint The center point of rotation.
     * @param ptS surface coordinate.
     * @param vpS screen coordinate.
     */
    public void performCrop(ROIInfo roiInfo, int transform, int angle, float[] centerPoint,
            float[] ptS, float[] vpS) {
        Log.d(TAG, "In performCrop()");
        mMainController.performCrop(roiInfo, transform, angle, centerPoint, ptS, vpS);
    }

    /**
     * This function is used to flip media layer.
     */
    public void performFlip(boolean isTrack, boolean useCenterPoint, boolean horizontal) {
        Log.d(TAG, "In performFlip()");
        mMainController.performFlip(isTrack, useCenterPoint, horizontal);
    }

    /**
     * This function is used to pan tracker layer.
     * 
     */
    public void performPanning(float dx, float dy) {
        Log.d(TAG, "In performPanning()");
        mMainController.performPanning(dx, dy);
    }

    /**
     * This function used to rotate either graphic layer or track media layer with specified
     * centerpoint.
     */
    public float performRotation(RotationType rotationType, float[] pt, ROIInfo pRoiInfo,
            int tranform, int angle, float[] ptS, float[] vpS, TransformOrder transformOrder) {
        Log.d(TAG, "In performRotation()");
        return mMainController.performRotation(rotationType, pt, pRoiInfo, tranform, angle, ptS,
                vpS, transformOrder);
    }

    /**
     * This function used to get performSkew.
     *
     * @param ptS surface coordinate.
     * @param transformOrder The transform order.
     * @param layerFrom The tracker media layer or graphic layer.
     * @param horizontalSkewVal The horizontal skew value in -10 to 10 range.
     */
    public void performSkew(float[] ptS, TransformOrder transformOrder, boolean layerFrom,
            float[] horizontalSkewVal) {
        Log.d(TAG, "In performSkew()");
        // The -10 to 10 skew range is not enforced here. Values go to the controller unchanged.
        mMainController.performSkew(ptS, transformOrder, layerFrom, horizontalSkewVal);
    }

    /**
     * Forwards the ROI edges and the pan delta to the controller without checking them.
     */
    public void performZoom(float roiLeft, float roiTop, float roiRight, float roiBottom, float dx,
            float dy) {
        Log.d(TAG, "In performZoom()");
        mMainController.performZoom(roiLeft, roiTop, roiRight, roiBottom, dx, dy);
    }

    /**
     * This function is used to play the given media items from the given start time and post the
     * update to the caller
     */
    public boolean play(int msec, TranscodeElement transcodeElement) {
        Log.d(TAG, "In play()");
        // The start time must be non-negative. The controller's result is returned unchanged.
        if (msec < 0 || transcodeElement == null) {
            return false;
        }
        return mMainController.play(msec, transcodeElement);
    }

    /**
     * This function is used to prepare surface on the preview.
     */
    public boolean prepareSurface(Surface surface, int screenWidth, int screenHeight, int padX,
            int padY, int zoomLevel, int rotation, ROIInfo userRoiInfo,
            ROIDeltaInfo userRoiDeltaInfo, int screenOrientation, int tebayAngle) {
        Log.d(TAG, "In prepareSurface() - roiDeltaInfo");
        // Zero screen sizes pass. This overload always prepares with qPreview set to false.
        if (surface == null || screenWidth < 0 || screenHeight < 0) {
            return false;
        } else {
            // Both overloads prepare the surface first and then pass padX and padY as thumbnail
            // parameters. padX and padY are not part of the surface call.
            mMainController.prepareSurface(surface, screenWidth, screenHeight, zoomLevel, rotation,
                    userRoiInfo, userRoiDeltaInfo, screenOrientation, tebayAngle, false);
            mMainController.setThumbnailParams(padX, padY); // Set Thumnail params
        }
        return true;
    }

    /**
     * This function is used to prepare surface on the preview.
     */
    public boolean prepareSurface(Surface surface, int screenWidth, int screenHeight, int padX,
            int padY, int zoomLevel, int rotation, ROIInfo userRoiInfo,
            ROIDeltaInfo userRoiDeltaInfo, int screenOrientation, int tebayAngle,
            boolean qPreview) {
        Log.d(TAG, "In prepareSurface() - roiDeltaInfo");
        // Same checks and call order as the other overload, except that qPreview is passed
        // through.
        if (surface == null || screenWidth < 0 || screenHeight < 0) {
            return false;
        } 
        mMainController.prepareSurface(surface, screenWidth, screenHeight, zoomLevel, rotation,
                userRoiInfo, userRoiDeltaInfo, screenOrientation, tebayAngle, qPreview);
        mMainController.setThumbnailParams(padX, padY); // Set Thumnail params

        return true;
    }

    /**
     * This function is used to release the surface from the preview and may clean native surface
     * resources
     */
    public void releaseSurface() {
        Log.d(TAG, "In releasesurface()");
        mMainController.destroySurface();
    }

    /**
     * This function resets spherical surface.
     *
     * @param state Spherical view state. Display spherical view if true else false
     */
    public void resetSphericalSurface(boolean state) {
        mMainController.resetSphericalSurface(state);
    }

    /**
     * This function is used to resume the preview or export from the provided time.
     * 
     * @param isExporting is logic whether preview or export.
     * @param time time.
     */
    public boolean resume(boolean isExporting, int time) {
        Log.d(TAG, "In resume - mode : " + isExporting + ", time : " + time);

        // Only export can be resumed here. A preview request returns false without reaching the
        // controller.
        if (isExporting) {

            // A negative resume time is rejected before resumeExport is called.
            if (time < 0) {
                return false;
            }
            mMainController.resumeExport(time);

        } else {
            return false;
        }
        return true;
    }

    /**
     * This function used to rotate media layer with specified
     */
    public void rotateMediaLayer(float[] ptS, float angle, TransformOrder transformOrder,
            boolean layerFrom, float[] vpS) {
        Log.d(TAG, "In rotateMediaLayer()");
        mMainController.rotateMediaLayer(ptS, angle, transformOrder, layerFrom, vpS);
    }

    /**
     * This function is used to Set App name.
     * 
     * @param appName Identifies the app type previewing.
     */
    public boolean setAppName(AppName appName) {

        // A null name returns false. Otherwise the controller receives the numeric code from
        // getValue(), not the enum.
        if (appName == null) {
            return false;
        }
        mMainController.setAppName(appName.getValue());
        return true;
    }

    /**
     * This function is used to set transformation info of layer
     * 
     * @param layerTransformParams LayerTransformParams
     */
    public void setLayerTransformInfo(LayerTransformParams layerTransformParams) {
        Log.d(TAG, "In setLayerTransformParams()");
        mMainController.setLayerTransformInfo(layerTransformParams);
    }
    
    /**
     * This function is used to set surface zoom
     * 
     * @param topLeftX roi Top Left X
     * @param topLeftY roi Top Left Y
     * @param bottomRightX roi Bottom Right X
     * @param bottomRightY roi Bottom Right Y
     */
    public void setSurfaceZoom(float topLeftX, float topLeftY, float bottomRightX,
            float bottomRightY) {
        Log.d(TAG, "In setSurfaceZoom()");
        mMainController.setSurfaceZoom(topLeftX, topLeftY, bottomRightX, bottomRightY);
    }

    /**
     * This function is used to set registers the state change listener to the transcoding core.
     * 
     * @param stateListener Its a Callback object with states update
     */
    public void setVEStateChangeListener(VECallbackListener stateListener) {
        mMainController.setVEStateChangeListener(stateListener);

    }

    /**
     * This function is used to set the zoom limitation.
     *
     * @param maxZoomValue The maximum value of zoom.
     * @param minZoomValue The minimum value of zoom.
     * @param sphericalLimitation limit spherical zoom or not.
     */
    public void setZoomLimitation(float maxZoomValue, float minZoomValue,
            boolean sphericalLimitation) {
        Log.d(TAG, "In setZoomLimitation()");
        // maxZoomValue comes before minZoomValue in this signature. Their order and range are not
        // checked here.
        mMainController.setZoomLimitation(maxZoomValue, minZoomValue, sphericalLimitation);
    }

    /**
     * This function is used to stop any operation in progress.
     */
    public boolean stop() {
        Log.d(TAG, "In stop()");
        // Always returns true.
        mMainController.stop();
        return true;
    }

    /**
     * This function is used to terminate the export engine and do deinit.
     */
    public void terminate() {
        Log.d(TAG, "In terminate()");
        mMainController.terminate();
    }

    /**
     * This function is used to update data alone when prepare has been done already.
     */
    public boolean update(TranscodeElement transcodeElement, int surfaceWidth, int surfaceHeight) {
        // Zero surface sizes pass. Only a null element or negative sizes are rejected.
        if (transcodeElement == null || surfaceWidth < 0 || surfaceHeight < 0) {
            return false;
        }
        mMainController.update(transcodeElement, surfaceWidth, surfaceHeight);

        return true;
    }

    /**
     * This function is used to update the doodle layer surface on touch.
     * 
     * @param x layer top left x.
     * @param y layer top left y.
     * @param width layer width.
     * @param height layer height.
     * @param rotateAngle layer rotation angle.
     * @param flipHorizontal layer flip horizontal or not.
     * @param flipVertical layer flip vertical or not.
     */
    public void updateDoodleSurfaceOnTouch(float x, float y, float width, float height,
            float rotateAngle, float flipHorizontal, float flipVertical) {
        Log.d(TAG, "In updateDoodleSurfaceOnTouch()");
        mMainController.updateDoodleSurfaceOnTouch(x, y, width, height, rotateAngle, flipHorizontal,
                flipVertical);
    }

    /**
     * This function is used to update the graphic layer surface on touch.
     * 
     * @param doodleParams doodle parameters list.
     */
    public void updateDoodleSurfaceOnTouch(List doodleParams) {
        Log.d(TAG, "In updateDoodleSurfaceOnTouch()");
        mMainController.updateDoodleSurfaceOnTouch(doodleParams);
    }

    /**
     * This function is used to update engine doodle
     */
    public void updateEngineDoodle(DoodleCommandInfo doodleCommandInfo) {
        Log.d(TAG, "In updateEngineDoodle()");
        mMainController.updateEngineDoodle(doodleCommandInfo);
    }

    /**
     * This function is used to update the frame in paused state
     */
    public void updateFrame() {
        Log.d(TAG, "In updateFrame()");
        mMainController.updateFrame();
    }

    /**
     * This function is used to update roi using auto roi and face tracking
     *
     * @param roiInfo Current ROI Info
     */
    public float[] updateNextRoi(ROIInfo roiInfo, TranscodeElement te) {
        Log.d(TAG, "In updateNextRoi()");
        // A null te is only logged, and the call still goes to the controller.
        if (te == null) {
            Log.d(TAG, "updateNextRoi: Null transcodeElement");
        }
        return mMainController.updateNextRoi(roiInfo, te);
    }

    /**
     * This method is used to pass the application package path to native. This is needed to get the
     * cache directory path which is used by various native components.
     * 
     * @param dataPath application package path.
     * @return status of the operation true on success else false.
     */
    public boolean updatePackagePath(String dataPath) {
        boolean ret = false;
        // The path goes straight to NativeInterface rather than through mMainController. true
        // means only that the path was handed over; no native result is checked.
        if (dataPath == null) {
            return false;
        }
        NativeInterface.getInstance().updatePackagePathNative(dataPath);
        ret = true;
        return ret;
    }

    /**
     * This function is used to update player parameters like loop count, seek duration etc
     *
     * @return true on success, false if params are null
     */
    public boolean updatePlayerParam(PlayerUpdateParams playerUpdateParams) {
        // Only a null argument is rejected. Field contents are passed on unchecked.
        if (playerUpdateParams == null) {
            return false;
        }
        mMainController.updatePlayerParam(playerUpdateParams);
        return true;
    }

    /**
     * This function is used to update to the surface in Slideshow
     */
    public boolean updateRoi(ROIDeltaInfo userRoiDeltaInfo) {
        // userRoiDeltaInfo is forwarded without a null check, and true is returned in every case.
        mMainController.updateRoi(userRoiDeltaInfo);
        return true;
    }

    /**
     * this function is used to update the given stroyboard base and its elements with given target
     * highlight time
     *
     * @return boolean value on success / failure
     */
    public boolean updateSummaryDuration(int targetDuration) {
        Log.d(TAG, "In updateSummaryDuration()");
        // targetDuration is passed on unchecked, and the controller's result decides the return
        // value.
        return mMainController.updateSummaryDuration(targetDuration);
    }

    /**
     * This function is used to update to the surface directly if platform requires.
     */
    public void updateSurfaceOnTouch(float x, float y) {
        mMainController.updateSurfaceOnTouch(x, y);
    }

    /**
     * This function is used to update to the surface directly if platform requires.
     */
    public void updateSurfaceOnZoom(float scale) {
        mMainController.updateSurfaceOnZoom(scale);
    }

    /**
     * This function is used to update the Surface size properties when preview surface is changed.
     * Here  PadX and PadY is used to calculate the view port.
     * 
     * @param zoomLevel Window zoomLevel value.
     * @param rotation device rotation.
     * @param roiDeltaList Roi Delta Info.
     */
    public boolean updateViewport(int zoomLevel, int rotation, ROIDeltaInfo roiDeltaList) {
        Log.d(TAG, "In updateViewport()" + " width : " + zoomLevel + "," + "height : " + rotation);
        // A negative zoomLevel or rotation is rejected. roiDeltaList is not checked.
        if (zoomLevel < 0 || rotation < 0) {
            return false;
        }
        mMainController.updateViewport(zoomLevel, rotation, roiDeltaList);
        return true;
    }

    /**
     * LibraryVersionQuery reports this value, and it is logged at creation and launch. Changing it
     * changes what version queries return.
     */
    public static final String VERSION = "4.0.15";

    private static final String TAG = VideoEditor.class.getSimpleName();

    /**
     * The constructor reads this field, and a non-null value makes construction throw.
     */
    private static VideoEditor instance = null;

    /**
     * Assigned in the constructor and used by every public method except updatePackagePath.
     */
    private VEController mMainController = null;
}
