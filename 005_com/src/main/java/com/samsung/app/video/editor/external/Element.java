/*
 * Represents one media clip and everything applied to it: source file, trim times, storyboard
 * placement, edits, slow-motion regions, bitmap animations, beauty settings, and layer,
 * orientation and rotation data. Its main logic keeps an attached ElementChangeListener informed
 * whenever the clip's effective length changes. Trim setters and region add, remove and
 * speed-change calls compute a time delta or region length for that listener. In super-slow
 * recording modes, slowed spans are weighted by their speed factor; the other slow modes translate
 * region speeds through fixed maps. The inner RegionList reads the enclosing element's listener,
 * recording mode and trim times, so those should be set before regions are added or removed. The
 * listener is attached with setElementChangeListener and is shared with regions and copies.
 */
package com.samsung.app.video.editor.external;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Serializable, so field changes affect stored instances; the serialVersionUID below has to stay
 * fixed for them to keep loading.
 */
public class Element implements Serializable
{
    private static final long serialVersionUID = 425333203211752509L;

    /**
     * Instance-level log tag used by nearly every log call in the class and by the inner
     * RegionList.
     */
    private final String            TAG                     = "Element";
    /**
     * Chooses the branch taken by addRegion, onSlowRegionSpeedChange, removeRegions,
     * RegionList.remove, setStartTime and setEndTime. It is read at call time, so changing it
     * later does not redo notifications already sent.
     */
    private RecordingMode           mRecordingMode          = RecordingMode.NORMAL;
    /**
     * Enum form of the clip type; the int field type mirrors it and copyEnumElementType can
     * rebuild this from that int.
     */
    private ElementType             mType                   = ElementType.NONE;
    private String                  filePath;
    /**
     * startTime and endTime are trim points in the source, in milliseconds per setEndTime's doc.
     * duration is computed only by the full constructor and by setDuration; the trim setters
     * report deltas but leave it unchanged.
     */
    private int                     startTime, endTime, duration;
    private int                     storyboardStartTime, storyboardEndTime;
    /**
     * Always a RegionList after construction, so removing a single region through remove(Object)
     * also notifies the listener.
     */
    private List<Region>            regions;
    /**
     * Vector of edits; addEdit only accepts edits with both a type and a subtype, which getEdit
     * and removeEdit compare against.
     */
    private List<Edit>              editList;
    private List<BitmapAnimationData> bitmapAnimationsDataList;
    /**
     * Raw map keyed by BeautyProperty.getValue() with Integer values limited to 0..8 by
     * setBeautyParams.
     */
    private HashMap                 beautyParams            = new HashMap();
    private boolean                 beautyParamsEnable      = false;
    private int                     ID                      = 0;
    /**
     * groupID and the two overlap amounts are kept non-negative by their setters, which reject
     * negative input.
     */
    private int                     groupID,overLapAtStart,overLapAtEnd;
    /**
     * Int mirror of mRecordingMode, set together with it by setRecordingMode and the full
     * constructor.
     */
    private int                     recordingMode;
    private boolean                 isSlowTVideo;
    private boolean                 isOverLapPossible;
    private int                     numSvcLayers;
    private boolean                 isDeflickerOn,isAudioOff;
    @SuppressWarnings("unused")
    private int                     type;
    private boolean                 isAnalysed              = false;
	/**
	 * Receives duration and speed notifications; when null, every notifying method skips its
	 * callbacks but still updates state.
	 */
	private ElementChangeListener listener;
    @SuppressWarnings("unused")
    private int                     viewWidth;
    @SuppressWarnings("unused")
    private int                     viewHeight;
    @SuppressWarnings("unused")
    private int                     zoom_frame_x1, zoom_frame_y1, zoom_frame_x2, zoom_frame_y2;
    private boolean                 flipMode;

    private LayerTransformParams    mLayerTransformParams;
    /**
     * Cached layer type value of mLayerTransformParams. It is refreshed only when the params
     * object is replaced (constructors, setLayerTransform, copy), and getGraphicLayerType returns
     * this cache.
     */
    private int                     g_layertype;
    private PerspectiveViewParams   mPerspectiveViewParams;

    private int                     mediaRotation;
    private int                     bufferRotation;
    /**
     * Starts at 1.0 in both constructors; no bounds are enforced by setRotateScaleFactor.
     */
    private float                   rotateScaleFactor;
    private Orientation mOrientation;
    /**
     * Int mirror of mOrientation, kept in step by setOrientation.
     */
    private int orientation;
    /**
     * currPos and currScale arrays are stored and returned by reference, so a caller's later
     * writes to the array show up here.
     */
    private float[] currPos;
    private float[] currScale;
    private boolean isMergeFullFile;
    private int     Video_Template;
    private String fastMotionDataPath;
    private String templateFileName;
    private String alphaImageFileName;
    private String audFilePath1;
    private String audFilePath2;
    private ToneParams toneParams;

    /**
     * Builds an empty element with fresh collections, default transform params, the
     * back-camera-zero orientation and scale factor 1.0. copy() starts from this constructor and
     * then overwrites the fields.
     */
    public Element()
    {
        editList = new Vector<Edit>();
        regions = new RegionList();
        bitmapAnimationsDataList = new Vector<BitmapAnimationData>();
        editList = new Vector<Edit>();
        mLayerTransformParams = new LayerTransformParams();
        // Layer type cache must match the params object just created.
        g_layertype = mLayerTransformParams.getLayerType().getValue();
        mOrientation = Orientation.BACK_CAMERA_ZERO;
        rotateScaleFactor = 1.0f;

    }

    /**
     * Full constructor: duration is taken as etime minus stime, e.g. 2000 and 7000 give 5000.
     * Inputs are not checked, so etime below stime gives a negative duration.
     */
    public Element(ElementType type_, String filePath_, int stime, int etime, int sbstime,
            int sbetime) throws RuntimeException
    {
        type = type_.getValue();
        mType = type_;
        this.filePath = filePath_;
        startTime = stime;
        endTime = etime;
        duration = endTime - startTime;
        storyboardStartTime = sbstime;
        storyboardEndTime = sbetime;
        editList = new Vector<Edit>();
        regions = new RegionList();
        bitmapAnimationsDataList = new Vector<BitmapAnimationData>();
        mLayerTransformParams = new LayerTransformParams();
        g_layertype = mLayerTransformParams.getLayerType().getValue();
        mOrientation = Orientation.BACK_CAMERA_ZERO;
        Log.i(TAG, "startTime = " + startTime + " endTime = " + endTime + " sbStartTime = "
                + sbstime + " sbEndTime = " + sbetime);
        // Both the int and enum recording-mode fields start as NORMAL.
        recordingMode = RecordingMode.NORMAL.getValue();
        mRecordingMode = RecordingMode.NORMAL;
        rotateScaleFactor = 1.0f;

    }

    /**
     * Converts a source-time length into played length for a given speed: slower speeds multiply,
     * faster ones divide with integer truncation. For example, 100 at HALF gives 200, and 100 at
     * TWO_TIMES gives 50; 5 at TWO_TIMES gives 2. Speeds not listed, and NORMAL, return the value
     * unchanged.
     */
    private int getSpeedvalue(int value,Speed speed)
    {
        switch(speed)
        {
            case NORMAL:
                break;
            case HALF:
                value = value*2;
                break;
            case ONE_FOURTH:
                value = value*4;
                break;
            case ONE_EIGHTH:
                value = value*8;
                break;
            case TWO_TIMES:
                value = value/2;
                break;
            case FOUR_TIMES:
                value = value/4;
                break;
            case EIGHT_TIMES:
                value = value/8;
                break;
            case SIXTEEN_TIMES:
                value = value/16;
                break;
            case THIRTY_TWO_TIMES:
                value = value/32;
                break;
        }
        return value;
    }

    /**
     * Appends the animation data and returns false only for null input; duplicates are allowed.
     */
    public boolean addBitmapAnimations(BitmapAnimationData animationsData)
    {
        if (animationsData == null)
            return false;

        bitmapAnimationsDataList.add(animationsData);

        return true;
    }

    /**
     * Rejects null edits and edits lacking a type or subtype. Multiple edits of the same type can
     * be stored, but the getEdit lookups return the first match.
     */
    public boolean addEdit(Edit edit_)
    {

        if (edit_ == null || edit_.getType() == null || edit_.getSubType() == null)
            return false;

        editList.add(edit_);

        return true;

    }

    /**
     * Attaches the region to this element, tells the listener the speed and length of the slowed
     * span, then appends it. The reported length depends on the recording mode. Returns false only
     * for a null region.
     */
    public boolean addRegion(Region region_)
    {
        Log.d(TAG, "addRegion : recording mode = " + mRecordingMode.toString());
        if (region_ == null)
            return false;
        // Parent and recording mode are pushed to the region before any callback, so the region
        // reflects this element's mode from the start.
        region_.setParentElement(this);
        region_.setRecordingMode(this.mRecordingMode);

        if (listener != null)
        {
            // Super-slow modes report only the part of the region that lies inside [startTime,
            // endTime). The four cases below are: the region starts before the clip, lies fully
            // inside, runs past the end, or covers the whole clip. A region fully outside the clip
            // matches none of them and sends no callback.
            if (isSuperSlow(mRecordingMode))
            {
                Log.d(TAG, "RecordingMode.SUPERSLOW");
                // Example with the clip at 1000..5000 and a region at 500..2000: this first case
                // reports 2000 - 1000 = 1000.
                if ((region_.slowStartTime < startTime) && (region_.slowStartTime < endTime)
                        && (region_.slowEndTime >= startTime) && (region_.slowEndTime < endTime))
                    listener.speedChangeOnAddRegion(region_.getSpeedSlowRegion(), region_.getSlowEndTime() - startTime);

                else if ((region_.slowStartTime >= startTime) && (region_.slowStartTime < endTime)
                        && (region_.slowEndTime >= startTime) && (region_.slowEndTime < endTime))
                    listener.speedChangeOnAddRegion(region_.getSpeedSlowRegion(), region_.getSlowEndTime() - region_.getSlowStartTime());

                else if ((region_.slowStartTime >= startTime) && (region_.slowStartTime < endTime)
                        && (region_.slowEndTime >= startTime) && (region_.slowEndTime >= endTime))
                    listener.speedChangeOnAddRegion(region_.getSpeedSlowRegion(), endTime - region_.getSlowStartTime());

                else if ((region_.slowStartTime < startTime) && (region_.slowStartTime < endTime)
                        && (region_.slowEndTime >= startTime) && (region_.slowEndTime >= endTime))
                    listener.speedChangeOnAddRegion(region_.getSpeedSlowRegion(), endTime - startTime);


            }

            else if (isSlowV2_120(mRecordingMode))
            {
                Log.d(TAG, "RecordingMode.SLOW_V2_120");
                // The region speed is translated through getSpeedMapForV2120 before reporting,
                // e.g. HALF is reported as TWO_TIMES; the length is the full region span.
                listener.speedChangeOnAddRegion(getSpeedMapForV2120(region_.getSpeedSlowRegion()), region_.getSlowEndTime() - region_.getSlowStartTime());

            }

            else if (mRecordingMode == RecordingMode.SLOW_V2)
            {
                Log.d(TAG, "RecordingMode.SLOW_V2_240");
                // SLOW_V2 uses the 240 map instead, e.g. HALF is reported as FOUR_TIMES.
                listener.speedChangeOnAddRegion(getSpeedMapForV2240(region_.getSpeedSlowRegion()), region_.getSlowEndTime() - region_.getSlowStartTime());

            }

            else
            {
                listener.speedChangeOnAddRegion(region_.getSpeedSlowRegion(), region_.getSlowEndTime() - region_.getSlowStartTime());
                // Only this default branch hands the listener to the region itself; the other
                // branches leave the region's listener as it was.
                region_.setListener(listener);
            }
        }

        // Appended even when there is no listener. Vector.add is used, so the region is stored
        // regardless of the branch taken above.
        regions.add(region_);

        return true;
    }

    /**
     * Package-private duplicate. Regions, edits and bitmap animations get new containers filled
     * with per-item copies. The listener, transform params, perspective params, tone params and
     * position and scale arrays are shared by reference.
     */
    Element copy()
    {
        Element duplicate = new Element();
        duplicate.mRecordingMode = mRecordingMode;
        duplicate.type = type;
        duplicate.filePath = filePath;
        duplicate.mType = mType;
        duplicate.startTime = startTime;
        duplicate.endTime = endTime;
        duplicate.duration = duration;
        duplicate.storyboardStartTime = storyboardStartTime;
        duplicate.storyboardEndTime = storyboardEndTime;
        duplicate.groupID = groupID;
        duplicate.isOverLapPossible = isOverLapPossible;
        duplicate.overLapAtStart = overLapAtStart;
        duplicate.overLapAtEnd = overLapAtEnd;
        duplicate.Video_Template = Video_Template;
        duplicate.templateFileName = templateFileName;
        duplicate.alphaImageFileName = alphaImageFileName;
        duplicate.isMergeFullFile = isMergeFullFile;
        duplicate.audFilePath1 = audFilePath1;
        duplicate.audFilePath2 = audFilePath2;
        duplicate.fastMotionDataPath = fastMotionDataPath;
        duplicate.orientation = orientation;
        duplicate.mOrientation = mOrientation;

        duplicate.recordingMode = this.recordingMode;
        duplicate.isSlowTVideo = this.isSlowTVideo;
        duplicate.numSvcLayers = this.numSvcLayers;
        duplicate.isAudioOff = this.isAudioOff;
        duplicate.listener = this.listener;
         if (regions != null)
         {
         // duplicate.new binds the new RegionList to the duplicate, so its remove callbacks read
         // the duplicate's listener, mode and trim times rather than this element's.
         duplicate.regions = duplicate.new RegionList();
         Iterator<Region> iter = regions.iterator();
         while (iter.hasNext()) {
         Region region = iter.next();
         // Plain Vector add: unlike addRegion, this sends no listener callback and does not call
         // setParentElement on the copied region.
         duplicate.regions.add(region.copy());
         }
         }

        if (bitmapAnimationsDataList != null)
        {
            duplicate.bitmapAnimationsDataList = new Vector<BitmapAnimationData>();
            Iterator<BitmapAnimationData> iter = bitmapAnimationsDataList.iterator();

            while (iter.hasNext())
            {
                BitmapAnimationData bitmapAnimationData = iter.next();
                // Each animation entry is rebuilt through BitmapAnimationData's copy constructor.
                duplicate.bitmapAnimationsDataList.add(new BitmapAnimationData(bitmapAnimationData));
            }
        }

        duplicate.beautyParamsEnable = this.beautyParamsEnable;
        // Merges into the duplicate's own map created by the field initializer, so later beauty
        // changes on either element stay separate.
        if (beautyParams != null && !beautyParams.isEmpty())
            duplicate.beautyParams.putAll(this.beautyParams);
        duplicate.ID = this.ID;

        if (editList !=null)
        {
            duplicate.editList = new Vector<Edit>();
            Iterator<Edit> iter = editList.iterator();
            while (iter.hasNext())
            {
                Edit edit = iter.next();
                Edit editCpy =  edit.copy();
                duplicate.editList.add(editCpy);
            }
        }
        duplicate.isDeflickerOn = isDeflickerOn;
        duplicate.isAnalysed = isAnalysed;
        duplicate.zoom_frame_x1 = zoom_frame_x1;
        duplicate.zoom_frame_y1 = zoom_frame_y1;
        duplicate.zoom_frame_x2 = zoom_frame_x2;
        duplicate.zoom_frame_y2 = zoom_frame_y2;
        duplicate.flipMode = this.flipMode;

        if (mLayerTransformParams !=null)
        {
            // The params object is shared, but the layer type cache is recomputed for the
            // duplicate.
            duplicate.mLayerTransformParams = this.mLayerTransformParams;
            duplicate.g_layertype = mLayerTransformParams.getLayerType().getValue();

        }

        duplicate.viewWidth = this.viewWidth;
        duplicate.viewHeight = this.viewHeight;
        duplicate.mPerspectiveViewParams = this.mPerspectiveViewParams;
        duplicate.currPos = this.currPos;
        duplicate.currScale = this.currScale;
        duplicate.mediaRotation = this.mediaRotation;
        duplicate.bufferRotation = this.bufferRotation;
        duplicate.rotateScaleFactor = this.rotateScaleFactor;
        duplicate.toneParams = this.toneParams;

        return duplicate;

    }

    /**
     * Rebuilds mType from the int type field by a linear search over ElementType.values(), taking
     * the first value whose getValue matches. If nothing matches, mType keeps its previous value
     * and only a log line is written.
     */
    public void copyEnumElementType()
    {
        for (ElementType c : ElementType.values()) {

            if (c.getValue() == type)
            {
                Log.d(TAG, "ElementType = "+ c.getValue());
                mType = c;
                return;
            }
        }
        Log.d("TAG" , "No matching Enum found");
    }

    /**
     * Returns null when the property was never set; unboxing that into an int at the call site
     * would throw NullPointerException.
     */
    public Integer getBeautyParams(BeautyProperty beautyProperty)
    {
        return (Integer) beautyParams.get(beautyProperty.getValue());
    }

    public List<BitmapAnimationData> getBitmapAnimationsDataList()
    {
        return bitmapAnimationsDataList;
    }

    public int getBufferRotation()
    {
        return bufferRotation;
    }

    public float[] getCurrPos()
    {
        return currPos;
    }

    public float[] getCurrScale()
    {
        return currScale;
    }

    public int getDuration()
    {
        return duration;
    }

    /**
     * Linear search returning the first edit of the given type regardless of subtype, or null if
     * none.
     */
    public Edit getEdit(EditType type_)
    {
        for (int i = 0; i < editList.size(); i++)
        {
            Edit editObj = (Edit) editList.get(i);

            if (editObj.getType() == type_)
            {
                return editObj;
            }
        }
        return null;
    }

    /**
     * Returns the first edit matching both type and subtype, or null.
     */
    public Edit getEdit(EditType type_, EditSubType subtype_)
    {
        for (int i = 0; i < editList.size(); i++)
        {
            Edit edit = (Edit) editList.get(i);

            if (edit.getType() == type_ && edit.getSubType() == subtype_)
            {
                return edit;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers' changes bypass addEdit's null checks.
     */
    public List<Edit> getEditList()
    {
        return editList;
    }

    /**
     * @return endTime for the element
     */
    public int getEndTime()
    {
        return endTime;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public boolean getFlipMode()
    {
        return flipMode;
    }

    public int getGraphicLayerType()
    {
        return this.g_layertype;
    }

    public int getGroupID()
    {
        return groupID;
    }

    public int getID()
    {
        return ID;
    }

    public LayerTransformParams getLayerTransform()
    {
        return mLayerTransformParams;
    }

    public int getMediaRotation()
    {
        return mediaRotation;
    }

    public int getNumOfSVCLayers()
    {
        return numSvcLayers;
    }

    public Orientation getOrientation()
    {
        return mOrientation;
    }

    public int getOverLapAtEnd()
    {
        return overLapAtEnd;
    }

    public int getOverLapAtStart()
    {
        return overLapAtStart;
    }

    public PerspectiveViewParams getPerspectiveViewParams()
    {
        return mPerspectiveViewParams;
    }

    public RecordingMode getRecordingMode()
    {
        return mRecordingMode;
    }

    /**
     * Returns the live RegionList; remove(Object) on it still notifies the listener, while add
     * does not.
     */
    public List<Region> getRegions()
    {
        return regions;
    }

    public float getRotateScaleFactor()
    {
        return rotateScaleFactor;
    }

    /**
     * Fixed speed translation used for the 120 slow modes: NORMAL to FOUR_TIMES, HALF to
     * TWO_TIMES, ONE_FOURTH to NORMAL, ONE_EIGHTH to HALF. Every other speed falls to NORMAL.
     */
    public Speed getSpeedMapForV2120(Speed speed) {

        switch (speed) {
            case NORMAL:
                return Speed.FOUR_TIMES;

            case HALF:
                return Speed.TWO_TIMES;

            case ONE_FOURTH:
                return Speed.NORMAL;

            case ONE_EIGHTH:
                return Speed.HALF;

            default:
                return Speed.NORMAL;
        }
    }

    /**
     * Translation for SLOW_V2: NORMAL to EIGHT_TIMES, HALF to FOUR_TIMES, ONE_FOURTH to TWO_TIMES,
     * ONE_EIGHTH to NORMAL. Any other speed gives NORMAL.
     */
    public Speed getSpeedMapForV2240(Speed speed) {

        switch (speed) {
            case NORMAL:
                return Speed.EIGHT_TIMES;

            case HALF:
                return Speed.FOUR_TIMES;

            case ONE_FOURTH:
                return Speed.TWO_TIMES;

            case ONE_EIGHTH:
                return Speed.NORMAL;

            default:
                return Speed.NORMAL;
        }
    }

    /**
     * @return startTime for the element
     */
    public int getStartTime()
    {
        return startTime;
    }

    public int getStoryBoardEndTime()
    {
        return storyboardEndTime;
    }

    public int getStoryBoardStartTime()
    {
        return storyboardStartTime;
    }

    /**
     * Protected twins of the public getStoryBoard accessors that return the same fields.
     */
    protected int getStoryboardEndTime()
    {
        return storyboardEndTime;
    }

    protected int getStoryboardStartTime()
    {
        return storyboardStartTime;
    }

    public ToneParams getToneParams()
    {
        return toneParams;
    }

    public ElementType getType()
    {
        return mType;
    }

    /**
     * Builds a new two-entry array on each call, so writing to it does not change the element.
     */
    public int[] getViewSize()
    {
        return new int[]
        {
                viewWidth, viewHeight
        };
    }

    /**
     * New array on each call, ordered x1, y1, x2, y2 as passed to setZoomFramePos.
     */
    public int[] getZoomFramePos()
    {
        return new int[]
        {
                zoom_frame_x1, zoom_frame_y1, zoom_frame_x2, zoom_frame_y2
        };
    }

    public boolean isAnalysed()
    {
        Log.d(TAG, "isAnalysed :" + isAnalysed);
        return isAnalysed;
    }

    public boolean isAudioOff()
    {
        return isAudioOff;
    }

    public boolean isBeautyParamsEnable()
    {
        return beautyParamsEnable;
    }

    public boolean isDeflickerOn()
    {

        Log.d(TAG, "isDeflickerOn :" + isDeflickerOn);
        return isDeflickerOn;
    }

    public boolean isSlowTVideo()
    {
        return isSlowTVideo;
    }

    /**
     * True for the two 120 modes; addRegion and the other notifiers test this after the super-slow
     * check.
     */
    public boolean isSlowV2_120(RecordingMode mode)
    {
        return (mode == RecordingMode.SLOW_V2_120)
                || (mode == RecordingMode.SLOW_V2_120_NONE_SVC);
    }

    /**
     * True for the three super-slow modes, which get the overlap-clipped lengths and the
     * speed-weighted trim deltas.
     */
    public boolean isSuperSlow(RecordingMode mode)
    {
        return (mode == RecordingMode.SUPERSLOW_SINGLE_960
                || mode == RecordingMode.SUPERSLOW_SINGLE_FRC_DEFLICKER
        || mode == RecordingMode.SUPERSLOW_NONE_SVC);
    }

    /**
     * Forwards a region's speed change to the listener, passing the region's current speed as the
     * old value and speed_ as the new one. It must therefore be called before the region stores
     * speed_, or both values would be equal. Lengths and speed translation follow the same
     * per-mode rules as addRegion.
     */
    public void onSlowRegionSpeedChange(Region reg, Speed speed_)
    {

            Log.d(TAG, "onSlowRegionSpeedChange from " + reg.getSpeedSlowRegion() + " to " + speed_);

            if (listener!=null)
            {   if (isSuperSlow(mRecordingMode))
                {
                    Log.d(TAG, "RecordingMode.SUPERSLOW");
                    // Same four overlap cases as addRegion: only the part of the region within
                    // [startTime, endTime) is reported.
                    if ((reg.slowStartTime < startTime) && (reg.slowStartTime < endTime)
                            && (reg.slowEndTime >= startTime) && (reg.slowEndTime < endTime))
                        listener.onSlowRegionSpeedChange(reg.getSpeedSlowRegion(), speed_, reg.getSlowEndTime() - startTime);

                    else if ((reg.slowStartTime >= startTime) && (reg.slowStartTime < endTime)
                            && (reg.slowEndTime >= startTime) && (reg.slowEndTime < endTime))
                        listener.onSlowRegionSpeedChange(reg.getSpeedSlowRegion(), speed_, reg.getSlowEndTime() - reg.getSlowStartTime());

                    else if ((reg.slowStartTime >= startTime) && (reg.slowStartTime < endTime)
                            && (reg.slowEndTime >= startTime) && (reg.slowEndTime >= endTime))
                        listener.onSlowRegionSpeedChange(reg.getSpeedSlowRegion(), speed_, endTime - reg.getSlowStartTime());

                    else if ((reg.slowStartTime < startTime) && (reg.slowStartTime < endTime)
                            && (reg.slowEndTime >= startTime) && (reg.slowEndTime >= endTime))
                        listener.onSlowRegionSpeedChange(reg.getSpeedSlowRegion(), speed_, endTime - startTime);
                }
                else if (isSlowV2_120(mRecordingMode))
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_120");
                    // Both the old and the new speed go through the 120 map, so the listener sees
                    // translated values on both sides.
                    listener.onSlowRegionSpeedChange(getSpeedMapForV2120(reg.getSpeedSlowRegion()), getSpeedMapForV2120(speed_),
                            reg.getSlowEndTime() - reg.getSlowStartTime());
                }
                else if (mRecordingMode == RecordingMode.SLOW_V2)
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_240");
                    listener.onSlowRegionSpeedChange(getSpeedMapForV2240(reg.getSpeedSlowRegion()), getSpeedMapForV2240(speed_),
                            reg.getSlowEndTime() - reg.getSlowStartTime());
                }
                else
                {
                    listener.onSlowRegionSpeedChange(reg.getSpeedSlowRegion(), speed_, reg.getSlowEndTime() - reg.getSlowStartTime());
                }
            }

    }

    /**
     * Clears the edits directly, with no notification.
     */
    public void removeAllEdits()
    {
        editList.clear();
    }

    /**
     * Removes and returns the first edit of the given type whose subtype matches. A subtype of
     * NONE acts as a wildcard, removing the first edit of that type whatever its subtype. Returns
     * null for null arguments or when nothing matches.
     */
    public Edit removeEdit(EditType type_, EditSubType subtype_)
    {

        if (type_ == null || subtype_ == null)
            return null;

        boolean isNone = false;

        if(subtype_ == EditSubType.NONE) {
            isNone = true;
        }

        for (int i = 0; i < editList.size(); i++)
        {
            if (editList.get(i).getType() == type_)
            {
                    if ((isNone) || (editList.get(i).getSubType() == subtype_))
                        return editList.remove(i);
            }
        }
        return null;
    }

    /**
     * Notifies a removal for every region using the same per-mode rules as addRegion, then empties
     * the list.
     */
    public void removeRegions() {
        Log.d(TAG, "removeRegions");
        if (listener != null) {
            Iterator<Region> iterator = regions.iterator();
            while (iterator.hasNext()) {
               Region reg_ = iterator .next();
                if (isSuperSlow(mRecordingMode))
                {
                    Log.d(TAG, "RecordingMode.SUPERSLOW");
                    if ((reg_.slowStartTime < startTime) && (reg_.slowStartTime < endTime)
                            && (reg_.slowEndTime >= startTime) && (reg_.slowEndTime < endTime))
                        listener.speedChangeOnRemoveRegion(reg_.getSpeedSlowRegion(), reg_.getSlowEndTime() - startTime);

                    else if ((reg_.slowStartTime >= startTime) && (reg_.slowStartTime < endTime)
                            && (reg_.slowEndTime >= startTime) && (reg_.slowEndTime < endTime))
                        listener.speedChangeOnRemoveRegion(reg_.getSpeedSlowRegion(), reg_.getSlowEndTime() - reg_.getSlowStartTime());

                    else if ((reg_.slowStartTime >= startTime) && (reg_.slowStartTime < endTime)
                            && (reg_.slowEndTime >= startTime) && (reg_.slowEndTime >= endTime))
                        listener.speedChangeOnRemoveRegion(reg_.getSpeedSlowRegion(), endTime - reg_.getSlowStartTime());

                    else if ((reg_.slowStartTime < startTime) && (reg_.slowStartTime < endTime)
                            && (reg_.slowEndTime >= startTime) && (reg_.slowEndTime >= endTime))
                        listener.speedChangeOnRemoveRegion(reg_.getSpeedSlowRegion(), endTime - startTime);
                }

                else if (isSlowV2_120(mRecordingMode))
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_120");
                    listener.speedChangeOnRemoveRegion(getSpeedMapForV2120(reg_.getSpeedSlowRegion()), reg_.getSlowEndTime() - reg_.getSlowStartTime());
                }
                else if (mRecordingMode == RecordingMode.SLOW_V2)
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_240");
                    listener.speedChangeOnRemoveRegion(getSpeedMapForV2240(reg_.getSpeedSlowRegion()), reg_.getSlowEndTime() - reg_.getSlowStartTime());
                }
                else
                {
                    listener.speedChangeOnRemoveRegion(reg_.getSpeedSlowRegion(), reg_.getSlowEndTime() - reg_.getSlowStartTime());
                }

                // Parents are detached only inside this listener branch; with no listener the
                // regions are cleared without setParentElement(null).
                reg_.setParentElement(null);

            }
        }

        // Vector.clear does not go through the overridden remove(Object), so no further callbacks
        // fire here.
        regions.clear();
    }

    /**
     * @param isOff
     *            true if the audio of the element is turned off
     */
    public void setAudioEnable(boolean isOff)
    {
     this.isAudioOff = isOff;
    }

    /**
     * Accepts values 0 through 8 inclusive and returns false otherwise. A null beautyProperty
     * throws at getValue().
     */
    public boolean setBeautyParams( BeautyProperty beautyProperty, int value)
    {
        if( value <0 || value >8)
            return false;

        beautyParams.put(beautyProperty.getValue(), value);
        return true;
    }

    public void setBeautyParamsEnable(boolean isEnable)
    {
        this.beautyParamsEnable = isEnable;
    }

    public void setBufferRotation(int bufferRotation)
    {
        this.bufferRotation = bufferRotation;
    }

    public void setCurrPos(float[] currPos)
    {
        this.currPos = currPos;
    }

    public void setCurrScale(float[] currScale)
    {
        this.currScale = currScale;
    }

    /**
     * @param isApplied
     *            whether Deflicker has been applied
     */
    public void setDeflicker(boolean isApplied)
    {
        Log.d(TAG, "setDeflicker :" + isApplied);
        this.isDeflickerOn = isApplied;
    }

    /**
     * sets the duration for the element and reports the change to the
     * listener
     *
     * @param num
     *            - the new duration
     *
     * @return false if num is negative, otherwise true.
     */

    public boolean setDuration(int num)
    {
        Log.d(TAG, "setDuration : Recordingmode = " + mRecordingMode);
        if (num < 0)
            return false;
        int prevDuration = duration;
        duration = num;
        if (listener!=null)
        {
            listener.onDurationChange(num - prevDuration);
        }
        return true;
    }

    /**
     * Package-private. Stores the listener and pushes it to every region present at the call.
     * Regions added later receive it from addRegion only in the default recording-mode branch.
     */
    void setElementChangeListener(ElementChangeListener listener1)
    {
        listener = listener1;

        // Set Listeners to the regions
        Iterator<Region> iter = regions.iterator();
        while (iter.hasNext())
        {
            Region region = iter.next();
            region.setListener(listener1);
        }
    }

    /**
     * sets the endTime for the element
     *
     * @param num
     *            - the new requested endTime in milli seconds
     *
     * @return false if num is negative, otherwise true.
     */
    public boolean setEndTime(int num)
    {
        Log.d(TAG, "setEndTime : prevEndTime = " + endTime + " new endTime = " + num);
        if (num < 0)
        {
            return false;
        }
        int varDuration = 0;

        int prevEndtime = endTime;
        // endTime is updated before the delta is worked out; duration is not touched.
        endTime = num;

            if (isSuperSlow(mRecordingMode))
            {
                Log.d(TAG, "RecordingMode.SUPERSLOW");

                // Trim out: start from the raw gain num - prevEndtime, then for each region
                // replace its source-time overlap with [prevEndtime, num) by the speed-scaled
                // length. Example: prevEndtime 1000, num 2000 and one HALF region at 1200..1400
                // gives 1000 - 200 + 400 = 1200.
                if (prevEndtime < num)
                {
                    Log.d(TAG, "Endtime Trimmed Out - 2 : prevEndtime = " + prevEndtime + ", currEndtime = " + num);
                    int varDuration_ = num-prevEndtime;
                    for (Region reg : regions)
                    {
                        // Four overlap cases between region and the trimmed span: fully inside,
                        // starting inside and running past, starting before and ending inside, or
                        // covering it. A region outside the span adds nothing.
                        if ((reg.slowStartTime >= prevEndtime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevEndtime) && (reg.slowEndTime < num))
                            varDuration_ = varDuration_-(reg.slowEndTime - reg.slowStartTime)+getSpeedvalue((reg.slowEndTime - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime >= prevEndtime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevEndtime) && (reg.slowEndTime >= num))
                            varDuration_ = varDuration_-(num - reg.slowStartTime)+getSpeedvalue((num - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < prevEndtime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevEndtime) && (reg.slowEndTime < num))
                            varDuration_ = varDuration_-(reg.slowEndTime - prevEndtime)+getSpeedvalue((reg.slowEndTime - prevEndtime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < prevEndtime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevEndtime) && (reg.slowEndTime >= num))
                            varDuration_ = varDuration_-(num - prevEndtime)+getSpeedvalue((num-prevEndtime),reg.mSpeedSlowRegion);

                    }
                    varDuration = varDuration_;
                }
                else if (num < prevEndtime)
                {
                    Log.d(TAG, "Endtime Trimmed In - 2 : prevEndtime = " + prevEndtime + ", currEndtime = " + num);
                    // Trim in uses the same weighting over [num, prevEndtime) and is negated
                    // afterwards. For example, a trim from 2000 to 1000 with a HALF region at
                    // 1200..1400 reports -1200.
                    int varDuration_ = prevEndtime-num;
                    for (Region reg : regions)
                    {
                        if ((reg.slowStartTime >= num)  && (reg.slowStartTime < prevEndtime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime < prevEndtime))
                            varDuration_ = varDuration_-(reg.slowEndTime - reg.slowStartTime)+getSpeedvalue((reg.slowEndTime - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime >= num)  && (reg.slowStartTime < prevEndtime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime >= prevEndtime))
                            varDuration_ = varDuration_-(prevEndtime - reg.slowStartTime)+getSpeedvalue((prevEndtime - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < num)  && (reg.slowStartTime < prevEndtime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime < prevEndtime))
                            varDuration_ = varDuration_-(reg.slowEndTime - num)+getSpeedvalue((reg.slowEndTime - num),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < num)  && (reg.slowStartTime < prevEndtime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime >= prevEndtime))
                            varDuration_ = varDuration_-(prevEndtime - num)+getSpeedvalue((prevEndtime-num),reg.mSpeedSlowRegion);

                    }
                    varDuration = -varDuration_;

                }
            }
            else
            {
                // Outside super-slow modes the delta is the raw time difference, e.g. 5000 to 4000
                // reports -1000; slow regions are not weighted.
                varDuration = num - prevEndtime;
            }



        // When the times are equal, the delta is 0 but the listener is still called.
        if (listener!=null)
        {
            listener.onDurationChange(varDuration);
        }
        return true;
    }

    /**
     * Null is rejected; any other string is stored unchanged.
     */
    public boolean setFilePath(String filePathReq)
    {
        if (filePathReq == null)
            return false;

        this.filePath = filePathReq;
        return true;
    }

    public void setFlipMode( boolean mode)
    {
        this.flipMode = mode;
    }

    public boolean setGroupID(int value)
    {
        if( value < 0)
            return false;
        this.groupID = value;
        return true;
    }

    /**
     * @param iD
     *            the element ID to set
     */
    public boolean setID(int iD)
    {
        if( iD <0)
            return false;

        ID = iD;
        return true;
    }

    public void setIsAnalysed(boolean isAnalysed)
    {
        this.isAnalysed = isAnalysed;
    }

    /**
     * Replaces the params and refreshes the layer-type cache; null input is logged and ignored,
     * keeping the old params.
     */
    public void setLayerTransform(LayerTransformParams transformParams)
    {
        if (transformParams != null)
        {
            mLayerTransformParams = transformParams;
            g_layertype = mLayerTransformParams.getLayerType().getValue();
        }
        else
        {
            Log.d(TAG, "setLayerTransform : input is null");
        }

    }

    public void setMediaRotation(int mediaRotation)
    {
        this.mediaRotation = mediaRotation;
    }

    /**
     * @if Sets the number of SVC layers that player has to use for decoding
     *     the contents.
     *
     * @param num
     *            the number of SVC layers. @endif
     */
    public boolean setNumOfSVCLayers(int num)
    {
        if(num<0)
            return false;

        numSvcLayers = num;
        return true;
    }

    /**
     * Updates both orientation fields together; a null argument throws NullPointerException at
     * getValue().
     */
    public void setOrientation(Orientation orientation_)
    {
        this.orientation = orientation_.getValue();
        mOrientation = orientation_;
    }

    /**
     * Sets the overLapping time for the element on the end dimension
     *
     * @param num
     *            - the overlapping time
     *
     * @return true if set - otherwise it will return false.
     */
    public boolean setOverLapAtEnd(int num)
    {
        if(num < 0)
            return false;

        overLapAtEnd = num;
        return true;
    }

    /**
     * Sets the overLapping time for the element on the start dimension
     *
     * @param num
     *            - the overlapping time
     *
     * @return true if set - otherwise it will return false.
     */
    public boolean setOverLapAtStart(int num)
    {
        if(num < 0)
            return false;

        overLapAtStart = num;
        return true;
    }

    public void setPerspectiveViewParams(PerspectiveViewParams pvp)
    {
        mPerspectiveViewParams = pvp;
    }
    /**
     * Updates both recording-mode fields; does not recompute anything already reported for
     * existing regions.
     */
    public boolean setRecordingMode(RecordingMode mode)
    {
        if(mode == null)
            return false;

        recordingMode = mode.getValue();
        mRecordingMode = mode;
        return true;
    }

    /**
     * @param value
     *            to be set for rotateScaleFactor
     */
    public void setRotateScaleFactor(float value)
    {
        rotateScaleFactor = value;
    }

    public void setSlowTVideo(boolean flag)
    {
        this.isSlowTVideo = flag;
    }

    /**
     * Reports a played-time delta to the listener: moving the start earlier lengthens the clip,
     * moving it later shortens it. Negative input is rejected. The duration field is left as is.
     */
    public boolean setStartTime(int num)
    {
        Log.d(TAG, "setStartTime : prevStartTime = " + startTime + " new startTime = " + num);
        if (num < 0)
            return false;

        int varDuration_ = 0;

        int prevStartTime = startTime;
        startTime = num;

            if (isSuperSlow(mRecordingMode))
            {
                Log.d(TAG, "RecordingMode.SUPERSLOW - 2 : prevStartTime = " + prevStartTime + ", currStartTime = " + num);

                // Trim in: the raw loss num - prevStartTime has each overlapping region's source
                // span replaced by its speed-scaled length, then it is negated. Example: 0 to 500
                // with a ONE_FOURTH region at 100..300 gives 500 - 200 + 800 = 1100, reported as
                // -1100.
                if (prevStartTime < num)
                {
                    Log.d(TAG, "StartTime Trimmed In");
                    int varDuration = num-prevStartTime;
                    for (Region reg : regions)
                    {
                        if ((reg.slowStartTime >= prevStartTime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevStartTime) && (reg.slowEndTime < num))
                            varDuration = varDuration-(reg.slowEndTime - reg.slowStartTime)+getSpeedvalue((reg.slowEndTime - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime >= prevStartTime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevStartTime) && (reg.slowEndTime >= num))
                            varDuration = varDuration-(num - reg.slowStartTime)+getSpeedvalue((num - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < prevStartTime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevStartTime) && (reg.slowEndTime < num))
                            varDuration = varDuration-(reg.slowEndTime - prevStartTime)+getSpeedvalue((reg.slowEndTime - prevStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < prevStartTime)  && (reg.slowStartTime < num)
                                && (reg.slowEndTime >= prevStartTime) && (reg.slowEndTime >= num))
                            varDuration = varDuration-(num - prevStartTime)+getSpeedvalue((num-prevStartTime),reg.mSpeedSlowRegion);

                    }


                    varDuration_ = -varDuration;

                }
                else if (num < prevStartTime)
                {
                    Log.d(TAG, "StartTime Trimmed Out - 2 : prevStartTime = " + prevStartTime + ", currStartTime = " + num);
                    // Trim out weights regions over [num, prevStartTime) the same way and reports
                    // the result as a positive value.
                    int varDuration = prevStartTime-num;
                    for (Region reg : regions)
                    {
                        if ((reg.slowStartTime >= num)  && (reg.slowStartTime < prevStartTime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime < prevStartTime))
                            varDuration = varDuration-(reg.slowEndTime - reg.slowStartTime)+getSpeedvalue((reg.slowEndTime - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime >= num)  && (reg.slowStartTime < prevStartTime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime >= prevStartTime))
                            varDuration = varDuration-(prevStartTime - reg.slowStartTime)+getSpeedvalue((prevStartTime - reg.slowStartTime),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < num)  && (reg.slowStartTime < prevStartTime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime < prevStartTime))
                            varDuration = varDuration-(reg.slowEndTime - num)+getSpeedvalue((reg.slowEndTime - num),reg.mSpeedSlowRegion);

                        else if ((reg.slowStartTime < num)  && (reg.slowStartTime < prevStartTime)
                                && (reg.slowEndTime >= num) && (reg.slowEndTime >= prevStartTime))
                            varDuration = varDuration-(prevStartTime - num)+getSpeedvalue((prevStartTime-num),reg.mSpeedSlowRegion);

                    }
                    varDuration_ = varDuration;

                }
            }
            else
            {
                // Outside super-slow modes the delta is the raw difference, e.g. moving from 1000
                // to 400 reports +600.
                varDuration_= prevStartTime-num;
            }


        if (listener!=null)
        {
            listener.onDurationChange(varDuration_);
        }
        return true;

    }

    /**
     * Storyboard times are not checked against each other or against the trim times; only
     * negatives are refused.
     */
    public boolean setStoryBoardEndTime(int num)
    {
        if(num < 0)
            return false;
        storyboardEndTime = num;
        return true;
    }

    public boolean setStoryBoardStartTime(int num)
    {
        if(num < 0)
            return false;

        storyboardStartTime = num;
        return true;
    }

    public void setToneParams(ToneParams params)
    {
        this.toneParams = params;
    }

    /**
     * @param eleType
     *            element type
     */
    public boolean setType(ElementType eleType)
    {
        // Keeps mType and the int type field in step; null is rejected.
        if(eleType == null)
            return false;
        mType = eleType;
        type = mType.getValue();
        return true;
    }

    public void setViewSize(int w, int h)
    {
        Log.d(TAG, "setViewSize width : " + w + ", height : " + h);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Arguments arrive as x1, y1, x2, y2, the same order getZoomFramePos returns.
     */
    public void setZoomFramePos(int x1, int y1, int x2, int y2)
    {
        zoom_frame_x1 = x1;
        zoom_frame_x2 = x2;
        zoom_frame_y1 = y1;
        zoom_frame_y2 = y2;
    }

    /**
     * Inner Vector bound to its enclosing Element, so the listener, recording mode and trim times
     * it reads belong to that element. Only remove(Object) is overridden; add, clear and
     * index-based removal behave as in Vector.
     */
    class RegionList extends Vector<Region>
    {
        @Override
        public boolean remove(Object element)
        {
            Log.d(TAG, "removeRegion");
            // Only objects whose runtime class is exactly Region are accepted; subclasses and null
            // return false with no callback.
            if(element == null || element.getClass()!= Region.class)
                return false;
            Region r = (Region) element;

            if (listener!=null)
            {
                if (isSuperSlow(mRecordingMode))
                {
                    Log.d(TAG, "RecordingMode.SUPERSLOW");
                    // Same overlap-clipped lengths as addRegion, reported as a removal.
                    if ((r.slowStartTime < startTime) && (r.slowStartTime < endTime)
                            && (r.slowEndTime >= startTime) && (r.slowEndTime < endTime))
                        listener.speedChangeOnRemoveRegion(r.getSpeedSlowRegion(), r.getSlowEndTime() - startTime);

                    else if ((r.slowStartTime >= startTime) && (r.slowStartTime < endTime)
                            && (r.slowEndTime >= startTime) && (r.slowEndTime < endTime))
                        listener.speedChangeOnRemoveRegion(r.getSpeedSlowRegion(), r.getSlowEndTime() - r.getSlowStartTime());

                    else if ((r.slowStartTime >= startTime) && (r.slowStartTime < endTime)
                            && (r.slowEndTime >= startTime) && (r.slowEndTime >= endTime))
                        listener.speedChangeOnRemoveRegion(r.getSpeedSlowRegion(), endTime - r.getSlowStartTime());

                    else if ((r.slowStartTime < startTime) && (r.slowStartTime < endTime)
                            && (r.slowEndTime >= startTime) && (r.slowEndTime >= endTime))
                        listener.speedChangeOnRemoveRegion(r.getSpeedSlowRegion(), endTime - startTime);
                } else if (isSlowV2_120(mRecordingMode))
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_120");
                    listener.speedChangeOnRemoveRegion(getSpeedMapForV2120(r.getSpeedSlowRegion()), r.getSlowEndTime() - r.getSlowStartTime());
                }
                else if (mRecordingMode == RecordingMode.SLOW_V2)
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_240");
                    listener.speedChangeOnRemoveRegion(getSpeedMapForV2240(r.getSpeedSlowRegion()), r.getSlowEndTime() - r.getSlowStartTime());
                }
                else
                {
                    listener.speedChangeOnRemoveRegion(r.getSpeedSlowRegion(), r.getSlowEndTime() - r.getSlowStartTime());
                }
            }

            // The callback and detaching happen before the actual removal, so they occur even if
            // the region was not in the list; super.remove then returns false.
            r.setParentElement(null);
            return super.remove(element);
        }
    }

}
