/*
 * Holds the editable state of a video edit project: four element tracks reached through one
 * indexed list of lists, a background-audio list, text, drawing, sticker and doodle overlays, ROI
 * and viewport info, volume, theme and the full movie duration. Elements added to track 0 are
 * wired to an inner listener, and each of their slow-motion regions is passed to the add-region
 * duration hook with a speed chosen by recording mode. Later speed and region changes come back
 * through that same listener. Every element and background-audio clip that is added draws a group
 * ID from one shared counter. copy() builds a separate project with copied elements and overlay
 * params, but it shares the ROI, viewport and asset manager objects. ExportParameters is an
 * independent holder for output settings.
 */
package com.samsung.app.video.editor.external;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serializable project state; see the transient field below for what a deserialized instance
 * lacks.
 */
public class TranscodeElement implements Serializable {

    /**
     * Both constructors assign this as the starting main volume; setMainVolumeLevel can later
     * replace it with any non-negative value.
     */
    private static final int DEFAULT_VOLUME = 100;
    
    private static final long serialVersionUID = 425322203122752509L;
    
    /**
     * Transient, so a deserialized instance holds null here until setAssetManager is called; the
     * no-argument constructor also leaves it null.
     */
    private transient AssetManager mAssetManager;
    private List<ClipartParams> drawingEleList;
    private List<ClipartParams> textEleList;
    /**
     * Track 0. Only elements added at index 0 get the change listener and have their slow regions
     * pushed through the duration hook, and both addElement overloads and addBGM check duplicates
     * against this list alone.
     */
    private List<Element> elementList;
    
    /**
     * Tracks 1 to 3, reached through elementLists at indices 1, 2 and 3.
     */
    private List<Element> elementList1;
    private List<Element> elementList2;
    private List<Element> elementList3;
    
    /**
     * Index order 0 to 3 maps to elementList, elementList1, elementList2 and elementList3, set by
     * both constructors and rebuilt by copy(); an index outside 0 to 3 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    private List<List<Element>> elementLists;
    
    private int mainVolumeLevel;
    /**
     * Background audio, kept apart from the four tracks and absent from elementLists, so the
     * index-based track methods never reach it.
     */
    private List<Element> additionlAudioEleList;
    private List<StickerParams> gifEleList;
    private List<DoodleParams> mDoodleParamsList;
    private ROIInfo roiInfo;
    private ViewPortInfo viewportInfo;
    private ROIDeltaInfo roiDeltaInfo;
    private int mClipVideoAspectRatioEnum;
    private ClipVideoAspectRatio mClipVideoAspectRatio;
    private int mClipVideoCollageType;
    private int mThemeName;
    /**
     * Starts at 0 and changes only through setFullMovieDuration or copy(); the duration hooks only
     * log it.
     */
    private int fullMovieDuration;
    private String TAG = TranscodeElement.class.getSimpleName();
    /**
     * Last group ID handed out, with 0 meaning none yet; copy() carries it over so a copy keeps
     * numbering after the original's last ID.
     */
    private int nextGroupID;    
    /**
     * Attached to track-0 elements; speed and region callbacks are routed to the add/remove
     * duration hooks, while the plain duration callbacks only log.
     */
    private ElementChangeListener mElementChangeListener =  new ElementChangeListener() 
    {      

            @Override
            public void onDurationChange(int duration)
            {
                Log.i(TAG, " onDurationChange Region : time = " + duration);
                Log.i(TAG, "Full movie duration before element duration change = " + fullMovieDuration);
                Log.i(TAG, "Full movie duration after element duration change = " + fullMovieDuration);
            }

            @Override
            public void onSlowRegionDurationChange(int duration, Speed speed) 
            {
                Log.i(TAG, " onSlowRegionDurationChange Region : time = " + duration);
                Log.i(TAG, "Full movie duration after change region duration= " + fullMovieDuration);
            }

            @Override
            public void onSlowRegionSpeedChange(Speed oldSpeed, Speed newSpeed, int duration) 
            {
                Log.d(TAG, "onSlowRegionSpeedChange");
                // Removal with the old speed runs before addition with the new one over the same
                // span; e.g. a 2000-long region switching speed first calls the remove hook with
                // (old, 2000), then the add hook with (new, 2000).
                changeDurationOnRemoveRegion(oldSpeed, duration);
                changeDurationOnAddRegion(newSpeed, duration);
            }

            @Override
            public void speedChangeOnAddRegion(Speed speed, int time)
            {
                Log.i(TAG, " speedChangeOnAddRegion Region : time = " + time + "; speed = " + speed);
                changeDurationOnAddRegion(speed, time);
            }

            @Override
            public void speedChangeOnRemoveRegion(Speed speed, int time)
            {
                Log.i(TAG, " speedChangeOnRemoveRegion Region : time = " + time + "; speed = " + speed);
                changeDurationOnRemoveRegion(speed, time);
            }            
            
    };
    
    /**
     * Receives the effective speed for a region and the region length (slow end minus slow start)
     * and logs them around the current full duration; speed.toString() means a null speed throws
     * NullPointerException.
     */
    private void changeDurationOnAddRegion(Speed speed, int time)
    {
        Log.i(TAG, "Full movie duration before add region = " + fullMovieDuration);
        Log.i(TAG, "changeDurationOnAddRegion: time = " + time + " speed = " + speed.toString());              
        Log.i(TAG, "Full movie duration after add region = " + fullMovieDuration);
    }
    
    /**
     * Counterpart of the add hook, taking the same speed and length pair; a null speed also throws
     * NullPointerException here.
     */
    private void changeDurationOnRemoveRegion(Speed speed, int time)
    {
        Log.i(TAG, "Full movie duration before remove region = " + fullMovieDuration);
        Log.i(TAG, "changeDurationOnRemoveRegion: time = " + time + " speed = " + speed.toString());
        Log.i(TAG, "Full movie duration after remove region = " + fullMovieDuration);
    }
    
    /**
     * Pre-increments, so on a fresh instance the first element added gets ID 1 and a following BGM
     * clip gets 2; tracks and BGM share this one sequence.
     */
    private void setUniqueID(Element ele)
    {
        nextGroupID++;
        ele.setGroupID(nextGroupID);
    }

    
    /**
     * Registers the four track lists in elementLists in fixed order so index 0 is the main track;
     * the Vectors synchronize each single call, not sequences of calls.
     */
    public TranscodeElement(AssetManager assetManager) {
        elementList = new Vector<Element>();
        additionlAudioEleList = new Vector<Element>();

        elementList1 = new Vector<Element>();
        elementList2 = new Vector<Element>();
        elementList3 = new Vector<Element>();

        textEleList = new Vector<ClipartParams>();
        gifEleList = new Vector<StickerParams>();
        drawingEleList = new Vector<ClipartParams>();
        mDoodleParamsList =  new Vector<DoodleParams>();
        
        mAssetManager = assetManager;
        mainVolumeLevel = DEFAULT_VOLUME;
        fullMovieDuration = 0;
        mClipVideoAspectRatio = ClipVideoAspectRatio.ONE_BY_ONE;
        nextGroupID = 0;
        
        elementLists = new ArrayList<List<Element>>();
        elementLists.add(elementList);
        elementLists.add(elementList1);
        elementLists.add(elementList2);
        elementLists.add(elementList3);
    }

    /**
     * Same setup without an asset manager; copy() starts from this and then swaps in copied lists.
     */
    public TranscodeElement() {
        elementList = new Vector<Element>();
        additionlAudioEleList = new Vector<Element>();

        elementList1 = new Vector<Element>();
        elementList2 = new Vector<Element>();
        elementList3 = new Vector<Element>();

        textEleList = new Vector<ClipartParams>();
        gifEleList = new Vector<StickerParams>();
        drawingEleList = new Vector<ClipartParams>();
        mDoodleParamsList = new Vector<DoodleParams>();
        
        
        mainVolumeLevel = DEFAULT_VOLUME;
        fullMovieDuration = 0;
        mClipVideoAspectRatio = ClipVideoAspectRatio.ONE_BY_ONE;
        nextGroupID = 0;
        
        elementLists = new ArrayList<List<Element>>();
        elementLists.add(elementList);
        elementLists.add(elementList1);
        elementLists.add(elementList2);
        elementLists.add(elementList3);        
    }

    /**
     * Rejects null or path-less clips and ones already present in the main track list, then
     * appends and assigns a group ID.
     */
    public boolean addBGM(Element ele) throws ArrayIndexOutOfBoundsException {

        if (ele == null || ele.getFilePath() == null) {
            return false;
        }

        if (elementList.contains(ele)) {
            return false;
        }

        additionlAudioEleList.add(ele);

        setUniqueID(ele);
        
        return true;
    }
    
    /**
     * No null check is made, and Vector.add returns true, so this returns true for any argument.
     */
    public boolean addDoodleParams(DoodleParams doodle) {
        Log.d(TAG, "addDoodleParams = " + doodle);
        return mDoodleParamsList.add(doodle);
    }    

    /**
     * addAt picks track 0 to 3 and addIndex the insert position 0 to size; all validation runs
     * before insertion, so a rejected element changes nothing.
     */
    public boolean addElement(int addAt, int addIndex, Element ele) throws ArrayIndexOutOfBoundsException
    {
        if (ele == null || ele.getType() == null || ele.getFilePath() == null) 
        {
            return false;
        }

        if (elementList.contains(ele))
        {
            return false;
        }
        
        // A bad addIndex makes Vector.add throw ArrayIndexOutOfBoundsException here, before
        // setUniqueID, so a failed insert consumes no group ID.
        elementLists.get(addAt).add(addIndex, ele);
        setUniqueID(ele);
        
        // Only the main track is tied to duration tracking; elements on tracks 1 to 3 get no
        // listener and their regions are not processed.
        if(addAt == 0)
        {
            ele.setElementChangeListener(mElementChangeListener);
            RecordingMode recordingMode = ele.getRecordingMode();
            
            for(Region region : ele.getRegions())
            { 
                Log.i(TAG, "Element :  RecordingMode = " + recordingMode +
                        "; Region : startTime = " + region.getSlowStartTime() + 
                        " endTime = " + region.getSlowEndTime());
                // isSlowV2_120 is checked first, so an element that matches it never reaches the
                // SLOW_V2 branch; other modes pass the region's speed unmapped.
                if(ele.isSlowV2_120(recordingMode))               
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_120");
                   // The span is end minus start of the slow region, e.g. a region from 1500 to
                   // 4000 passes 2500.
                   changeDurationOnAddRegion(ele.getSpeedMapForV2120(region.getSpeedSlowRegion()),
                           (region.getSlowEndTime() - region.getSlowStartTime())); 
                }
                else if(recordingMode == RecordingMode.SLOW_V2)
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_240");
                    changeDurationOnAddRegion(ele.getSpeedMapForV2240(region.getSpeedSlowRegion()),
                            (region.getSlowEndTime() - region.getSlowStartTime())); 
                }
                else
                {
                    changeDurationOnAddRegion(region.getSpeedSlowRegion(), 
                            (region.getSlowEndTime() - region.getSlowStartTime()));
                }
            }
        }

        return true;
    }

    /**
     * Appends to the end of the track chosen by elementIndex; validation, ID assignment and
     * track-0 region handling match the positional overload.
     */
    public boolean addElement(Element ele, boolean checkSourceFile, int elementIndex)
            throws ArrayIndexOutOfBoundsException {
        Log.d(TAG, "addElement");
        if (ele == null || ele.getType() == null || ele.getFilePath() == null) {
            return false;
        }

        if (elementList.contains(ele)) {
            return false;
        }

        elementLists.get(elementIndex).add(ele);
        setUniqueID(ele);
        
        if(elementIndex == 0)
        {
            ele.setElementChangeListener(mElementChangeListener);
            RecordingMode recordingMode = ele.getRecordingMode();
            
            for(Region region : ele.getRegions())
            { 
                Log.i(TAG, "Element :  RecordingMode = " + recordingMode +
                        "; Region : startTime = " + region.getSlowStartTime() + 
                        " endTime = " + region.getSlowEndTime());
                if(ele.isSlowV2_120(recordingMode))               
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_120");
                   changeDurationOnAddRegion(ele.getSpeedMapForV2120(region.getSpeedSlowRegion()),
                           (region.getSlowEndTime() - region.getSlowStartTime())); 
                }
                else if(recordingMode == RecordingMode.SLOW_V2)
                {
                    Log.d(TAG, "RecordingMode.SLOW_V2_240");
                    changeDurationOnAddRegion(ele.getSpeedMapForV2240(region.getSpeedSlowRegion()),
                            (region.getSlowEndTime() - region.getSlowStartTime())); 
                }
                else
                {
                    changeDurationOnAddRegion(region.getSpeedSlowRegion(), 
                            (region.getSlowEndTime() - region.getSlowStartTime()));
                }
                
            }
        }

        return true;
    }

    /**
     * Null is rejected; the same sticker may be added more than once since no contains check is
     * made.
     */
    public boolean addGIFElement(StickerParams GIFele) {

        if (GIFele == null) {
            return false;
        }
        else {
            gifEleList.add(GIFele);
            return true;
        }
    }

    /**
     * Null is rejected; duplicates are allowed, as with stickers.
     */
    public boolean addTextElement(ClipartParams TextElement) {

        if (TextElement == null) {
            return false;
        }
        else {
            textEleList.add(TextElement);
            return true;
        }
    }
    
    public void clearTextElementList()
    {

        textEleList.clear();
    }

    /**
     * The copy gets copied elements and overlay params via each element's copy() and the params'
     * copy constructors, while the ROI, viewport and asset manager objects are shared.
     */
    TranscodeElement copy() {

        // The lists made by this constructor are replaced below, which is why elementLists is
        // cleared and rebuilt after the track copies.
        TranscodeElement ele = new TranscodeElement();
        ele.mAssetManager = mAssetManager;
        ele.fullMovieDuration = fullMovieDuration;
        ele.mClipVideoAspectRatioEnum = mClipVideoAspectRatioEnum;
        ele.mClipVideoAspectRatio = mClipVideoAspectRatio;
        ele.mClipVideoCollageType = mClipVideoCollageType;
        ele.nextGroupID = nextGroupID;
        
        // Each track stays null in the copy if it is null here; otherwise it becomes a new Vector
        // holding the element copies in the same order.
        if (elementList != null) {
            ele.elementList = new Vector<Element>();

            for (Element element : elementList) {
                ele.elementList.add(element.copy());

            }
        }
        
        if (elementList1 != null) {
            ele.elementList1 = new Vector<Element>();

            for (Element element : elementList1) {
                ele.elementList1.add(element.copy());

            }
        }
        
        if (elementList2 != null) {
            ele.elementList2 = new Vector<Element>();

            for (Element element : elementList2) {
                ele.elementList2.add(element.copy());

            }
        }
        
        if (elementList3 != null) {
            ele.elementList3 = new Vector<Element>();

            for (Element element : elementList3) {
                ele.elementList3.add(element.copy());

            }
        }
        
        // Drop the empty lists registered by the constructor so indices point at the copies
        ele.elementLists.clear();
        ele.elementLists.add(ele.elementList);
        ele.elementLists.add(ele.elementList1);
        ele.elementLists.add(ele.elementList2);
        ele.elementLists.add(ele.elementList3);
        
        if (additionlAudioEleList != null) {
            ele.additionlAudioEleList = new Vector<Element>();

            for (Element element : additionlAudioEleList) {
                ele.additionlAudioEleList.add(element.copy());

            }
        }
        if (textEleList != null) {
            ele.textEleList = new Vector<ClipartParams>();

            for (ClipartParams clipartParams : textEleList) {
                // The copy constructor gives the copy its own params object, so editing text
                // overlays on one project does not alter the other.
                ele.textEleList.add(new ClipartParams(clipartParams));
            }
            
        }
        if (drawingEleList != null) {
            ele.drawingEleList = new Vector<ClipartParams>();

            for (ClipartParams clipartParams : drawingEleList) {
                ele.drawingEleList.add(new ClipartParams(clipartParams));
            }
            
        }
        if (gifEleList != null) {
            ele.gifEleList = new Vector<StickerParams>();

            for (StickerParams stickerParams : gifEleList) {
                ele.gifEleList.add(new StickerParams(stickerParams));
            }
            
        }
        
        if (mDoodleParamsList != null) {
            ele.mDoodleParamsList = new Vector<DoodleParams>();

            for (DoodleParams doodleParams : mDoodleParamsList) {
                ele.mDoodleParamsList.add(new DoodleParams(doodleParams));
            }
            
        }

        ele.mThemeName = mThemeName;
        // These three are assigned by reference, so changing one of these objects through either
        // project is visible in both.
        ele.roiInfo = roiInfo;
        ele.roiDeltaInfo = roiDeltaInfo;
        ele.viewportInfo = viewportInfo;
        
        ele.mainVolumeLevel = mainVolumeLevel;

        return ele;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
     */
    public Element getBGMAtIndex(int index) throws ArrayIndexOutOfBoundsException {

        Element ele = additionlAudioEleList.get(index);

        return ele;
    }

    /**
     * Walks clips in list order, adding each clip's end minus start, and returns the first clip at
     * which the running total reaches time. E.g. lengths 3000 and 2000 with time 4000: 3000 <
     * 4000, then 5000 >= 4000, so the second clip. Returns null when the list is empty or time
     * exceeds the total.
     */
    public Element getBGMAtTime(int time) {

        float totalTime = 0.0F;

        for (int index = 0; index < additionlAudioEleList.size(); index++) {
            Element ele = additionlAudioEleList.get(index);
            // Summed as float, so large totals lose integer precision before the comparison.
            totalTime += (float) (ele.getEndTime() - ele.getStartTime());
            if (totalTime >= time) {
                return ele;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers' changes alter this project's background audio directly.
     */
    public List<Element> getBGMList() {
        return additionlAudioEleList;
    }

    public List<DoodleParams> getDoodleParams()
    {
        return mDoodleParamsList;
    }

    /**
     * Returns the live track for index 0 to 3; any other index throws IndexOutOfBoundsException.
     */
    public List<Element> getElementList(int listValue) {
        return elementLists.get(listValue) ;
    }
    
    public int getFullMovieDuration() {
        Log.i(TAG, "getFullMovieDuration  = " + fullMovieDuration);
        return fullMovieDuration;
    }
    
    public List<StickerParams> getGIFElementList() {
        return gifEleList;
    }
    
    public int getMainVolumeLevel() {
        return mainVolumeLevel;
    }
    
    public ROIDeltaInfo getRoiDeltaInfo() {
        return roiDeltaInfo;
    }
    
    public ROIInfo getRoiInfo() {
        return roiInfo;
    }
    
    public List<ClipartParams> getTextElementList() {
        return textEleList;
    }
    
    public int getThemeName() {
        return mThemeName;
    }
    
    public ViewPortInfo getViewportInfo() {
        return viewportInfo;
    }

    public void removeAllBGM() {
        additionlAudioEleList.clear();
    }

    public boolean removeBGM(Element ele) {
        
        return additionlAudioEleList.remove(ele);
    }

    /**
     * Vector.remove throws ArrayIndexOutOfBoundsException on a bad index before the listener is
     * touched; on success the element's listener is cleared so it no longer calls back into this
     * project.
     */
    public Element removeElementAt(int listValue1, int index) throws ArrayIndexOutOfBoundsException
    {
        Element ele = elementLists.get(listValue1).remove(index);
        ele.setElementChangeListener(null);
        return ele;
    }

    /**
     * A null manager is refused with false, leaving the current one in place.
     */
    public boolean setAssetManager(AssetManager assetManager) {
        if (assetManager == null) {
            return false;
        }

        mAssetManager = assetManager;
        return true;
    }
    
    /**
     * Accepts 0 and any positive value; a negative duration is refused with false and the stored
     * value is kept.
     */
    public boolean setFullMovieDuration(int duration)
    {
        if(duration >= 0)
        {
            fullMovieDuration = duration;
            Log.i(TAG, "setFullMovieDuration  = " + fullMovieDuration);
            return true;
        }
        return false;
    }
    
    /**
     * Only a lower bound of 0 is enforced; values above the default of 100 are accepted.
     */
    public boolean setMainVolumeLevel(int volumeLevel) {
        if(volumeLevel < 0)
        {
            return false;
        }
        else
        {   
            mainVolumeLevel = volumeLevel;
            return true;
        }
        
    }
    
    public void setRoiDeltaInfo(ROIDeltaInfo info) {
        roiDeltaInfo = info;
    }

    public void setRoiInfo(ROIInfo info) {
        roiInfo = info;
    }
    
    public void setThemeName(int themeName) {
        mThemeName = themeName;
    }
    
    public void setViewportInfo(final ViewPortInfo info) {
        viewportInfo = info;
    }
    
    /**
     * Plain mutable holder of export settings; every field is public, and the location fields are
     * set only through their setters.
     */
    public static class ExportParameters {
        public String  outputFileName;
        public int     exportWidth;
        public int     exportHeight;
        public int     origRoiWidth;
        public int     origRoiHeight;
        public int     origRoiXPos;
        public int     origRoiYPos;
        public int     roiWidth;
        public int     roiHeight;
        public int     roiXPos;
        public int     roiYPos;
        public boolean isStabilizeOn;
        public boolean isAfterAutoEdit;
        public boolean isHevcTranscodeOn;
        public long    creationTime;
        public boolean isLocationAvailable;
        public String locationInfo;        
        public int     exportRecordingMode;
        public int     exportBitdepth;
        public int     exportFrameRate;
        public FileDescriptor outputFd;
        
        /**
         * Defaults the extra settings: recording mode 0, bit depth 8, frame rate 30 and no output
         * file descriptor.
         */
        public ExportParameters(final String fileName,
                                final int width, final int height,
                                final int origRoiWidth, final int origRoiHeight,
                                final int origRoiXPos, final int origRoiYPos,
                                final int roiWidth, final int roiHeight,
                                final int roiXPos, final int roiYPos,
                                final boolean isStabilizeOn,
                                boolean isAfterAutoEdit,
                                boolean isHevcTranscodeOn,
                                final long creationTime) {
            this.outputFileName  = fileName;
            this.exportWidth     = width;
            this.exportHeight    = height;
            this.isStabilizeOn   = isStabilizeOn;
            this.isAfterAutoEdit = isAfterAutoEdit;
            this.isHevcTranscodeOn = isHevcTranscodeOn;
            this.creationTime    = creationTime;
            this.origRoiWidth    = origRoiWidth;
            this.origRoiHeight   = origRoiHeight;
            this.origRoiXPos     = origRoiXPos;
            this.origRoiYPos     = origRoiYPos;
            this.roiWidth        = roiWidth;
            this.roiHeight       = roiHeight;
            this.roiXPos         = roiXPos;
            this.roiYPos         = roiYPos;
            this.exportRecordingMode = 0;
            this.exportBitdepth = 8;
            this.exportFrameRate = 30;
            this.outputFd = null;
        }

        /**
         * Like the first constructor but takes bit depth and frame rate; recording mode is still
         * set to 0 and the descriptor to null.
         */
        public ExportParameters(final String fileName,
                                final int width, final int height,
                                final int origRoiWidth, final int origRoiHeight,
                                final int origRoiXPos, final int origRoiYPos,
                                final int roiWidth, final int roiHeight,
                                final int roiXPos, final int roiYPos,
                                final boolean isStabilizeOn,
                                boolean isAfterAutoEdit,
                                boolean isHevcTranscodeOn,
                                final long creationTime,
                                final int exportBitdepth,
                                final int exportFrameRate) {
            this.outputFileName  = fileName;
            this.exportWidth     = width;
            this.exportHeight    = height;
            this.isStabilizeOn   = isStabilizeOn;
            this.isAfterAutoEdit = isAfterAutoEdit;
            this.isHevcTranscodeOn = isHevcTranscodeOn;
            this.creationTime    = creationTime;
            this.origRoiWidth    = origRoiWidth;
            this.origRoiHeight   = origRoiHeight;
            this.origRoiXPos     = origRoiXPos;
            this.origRoiYPos     = origRoiYPos;
            this.roiWidth        = roiWidth;
            this.roiHeight       = roiHeight;
            this.roiXPos         = roiXPos;
            this.roiYPos         = roiYPos;
            this.exportRecordingMode = 0;
            this.exportBitdepth = exportBitdepth;
            this.exportFrameRate = exportFrameRate;
            this.outputFd = null;
        }

        /**
         * Adds an output file descriptor; exportRecordingMode is not assigned here, so it keeps
         * the field default of 0 until setExportRecordingMode is called.
         */
        public ExportParameters(final String fileName,
                                final int width, final int height,
                                final int origRoiWidth, final int origRoiHeight,
                                final int origRoiXPos, final int origRoiYPos,
                                final int roiWidth, final int roiHeight,
                                final int roiXPos, final int roiYPos,
                                final boolean isStabilizeOn,
                                boolean isAfterAutoEdit,
                                boolean isHevcTranscodeOn,
                                final long creationTime,
                                final int exportBitdepth,
                                final int exportFrameRate,
                                final FileDescriptor outputFileDesc) {
            this.outputFileName  = fileName;
            this.exportWidth     = width;
            this.exportHeight    = height;
            this.isStabilizeOn   = isStabilizeOn;
            this.isAfterAutoEdit = isAfterAutoEdit;
            this.isHevcTranscodeOn = isHevcTranscodeOn;
            this.creationTime    = creationTime;
            this.origRoiWidth    = origRoiWidth;
            this.origRoiHeight   = origRoiHeight;
            this.origRoiXPos     = origRoiXPos;
            this.origRoiYPos     = origRoiYPos;
            this.roiWidth        = roiWidth;
            this.roiHeight       = roiHeight;
            this.roiXPos         = roiXPos;
            this.roiYPos         = roiYPos;
            this.exportBitdepth  = exportBitdepth;
            this.exportFrameRate = exportFrameRate;
            this.outputFd = outputFileDesc;
        }

        public int getExportRecordingMode()
        {
            return exportRecordingMode;
        }

        /**
         * Null unless setLocationInfo was called, since no constructor assigns it.
         */
        public String getLocationInfo()
        {
            return locationInfo;
        }

        /**
         * False by default, since no constructor assigns it.
         */
        public boolean isLocationAvailable()
        {
            return isLocationAvailable;
        }

        public void setExportRecordingMode(int recordingMode)
        {
            exportRecordingMode = recordingMode;
        }

        public void setLocationAvailable(boolean isLocationAvailable)
        {
            this.isLocationAvailable = isLocationAvailable;
        }

        public void setLocationInfo(String locationInfo)
        {
            this.locationInfo = locationInfo;
        }
    }
}
