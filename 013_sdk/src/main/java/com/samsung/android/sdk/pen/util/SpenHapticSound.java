/*
 * Plays pen-writing sounds through an SmpsManager audio engine. registerPensoundSolution probes
 * support and catches the linkage errors raised when the library is absent. It then creates the
 * manager, fetches voice indices for pencil, marker, brush and eraser, and restores or picks the
 * active voice; close and unregisterPensoundSolution destroy the manager. setPenSize maps a pen
 * class name to a voice and a normalised thickness, while eraser and remover sizes are stored raw
 * and normalised at touch time. onTouchHaptic produces sound only after registration, only inside
 * the frame given by setScreenInfo, and only until cancelStroke is called within the current
 * stroke.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.samsung.audio.SmpsManager;

public class SpenHapticSound {
    private static final String TAG = "SpenHapticSound";
    private final Context mContext;
    /**
     * True only after SmpsManager.isSupport reads true and no SecurityException occurs during
     * setup.
     */
    private boolean bIsSupportPenSound = false;
    private SmpsManager mSmps = null;

    /**
     * Each index stays -1 until registration assigns it from getPenIndex.
     */
    private int mIndexPencil = -1;
    private int mIndexMarker = -1;
    private int mIndexBrush = -1;
    private int mIndexEraser = -1;
    /**
     * Kept across unregister, so a later registerPensoundSolution restores the same voice.
     */
    private int activePen = -1;

    private float mPenSize;
    private float mEraserSize;
    private float mRemoverSize;
    private int mRatioFrameWidth;
    private int mRatioFrameHeight;
    private int mFrameStartX;
    private int mFrameStartY;
    /**
     * Set by cancelStroke and cleared on every ACTION_DOWN.
     */
    private boolean mIsCancelStroke = false;

    private static final String penNameInkPen = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    private static final String penNamePencil = "com.samsung.android.sdk.pen.pen.preload.Pencil";
    private static final String penNameFountainPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private static final String penNameObliquePen = "com.samsung.android.sdk.pen.pen.preload.ObliquePen";
    private static final String penNameBrush = "com.samsung.android.sdk.pen.pen.preload.Brush";
    private static final String penNameChineseBrush = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    private static final String penNameMarker = "com.samsung.android.sdk.pen.pen.preload.Marker";
    private static final String penNameMagicPen = "com.samsung.android.sdk.pen.pen.preload.MagicPen";
    
    
    public SpenHapticSound(Context context) {
        mContext = context;
    }

    public void close() {
        unregisterPensoundSolution();
    }

    public void registerPensoundSolution() {
        try{
            // Reading this static field can load the class and its native code, so the catches
            // below turn a missing library into "unsupported".
            bIsSupportPenSound = SmpsManager.isSupport;
        } catch(UnsatisfiedLinkError e) {
            Log.d(TAG,"Smps is disabled in this model");
            bIsSupportPenSound = false;
            return;
        } catch(NoClassDefFoundError e){
            Log.d(TAG,"Smps is disabled in this model");
            bIsSupportPenSound = false;
            return;
        } catch(ExceptionInInitializerError e){
            Log.d(TAG,"Smps is disabled in this model");
            bIsSupportPenSound = false;
            return;
        } catch(NoSuchFieldError e) {
            Log.d(TAG,"Smps is disabled in this model");
            bIsSupportPenSound = false;
            return;
        }

        // The null check makes repeated registration a no-op while a manager exists.
        if(bIsSupportPenSound && mSmps==null){
            Log.d(TAG,"registerPensoundSolution() - Start");
            try{
                mSmps = new SmpsManager(mContext);                
                if( mSmps!=null ){
                    // pen voice indices: 1 pencil, 2 marker, 3 brush, 4 eraser
                    mIndexPencil = mSmps.getPenIndex(1);
                    mIndexMarker = mSmps.getPenIndex(2);
                    mIndexBrush = mSmps.getPenIndex(3);
                    mIndexEraser = mSmps.getPenIndex(4);

                    // Restores an earlier voice if one was chosen; otherwise defaults to the
                    // pencil voice when the engine provides one.
                    if( activePen != -1 )
                        mSmps.setActivePen(activePen);
                    else{
                        if( mIndexPencil != -1 ){
                            activePen = mIndexPencil;
                            mSmps.setActivePen(activePen);
                        }
                    }
                    Log.d(TAG,"registerPensoundSolution() - Success");
                }
            } catch(SecurityException e) {
                bIsSupportPenSound = false;
                Log.d(TAG,"Smps is disabled in this model");
                Log.d(TAG,"" + e.getMessage());
                return;
            }
        }
    }

    public synchronized void unregisterPensoundSolution() {
        // Nulling mSmps makes onTouchHaptic return immediately afterwards.
        if(bIsSupportPenSound && mSmps!=null ){
            Log.d(TAG,"unregisterPensoundSolution() - Start");
            mSmps.onDestroy();
            mSmps = null;
            Log.d(TAG,"unregisterPensoundSolution() - End");
        }
    }
    
    /**
     * Gives the divisor that maps a raw size into the engine's thickness; for example, a Marker
     * size of 54 becomes 54/108 = 0.5. Unlisted names give 0, and float division by 0 yields
     * Infinity or NaN.
     */
    private int convertPenNameToMaxThicknessValue(String penName)
    {
        int maxThickness = 0;
        
        if(penName.equals(penNameInkPen) || penName.equals(penNameObliquePen)){
            maxThickness = 64; 
        }else if(penName.equals(penNameFountainPen) || penName.equals(penNamePencil)){
            maxThickness = 32; 
        }else if(penName.equals(penNameBrush) || penName.equals(penNameChineseBrush)){
            maxThickness = 80; 
        }else if(penName.equals(penNameMarker)){
            maxThickness = 108; 
        }else if(penName.equals(penNameMagicPen) || penName.equals("Eraser")){
            maxThickness = 100;  
        }
        
        return maxThickness;
    }
    
    /**
     * Always returns false, so the caller's event handling continues. Only tool types 2, 8, 3 and
     * 4 produce sound.
     */
    public boolean onTouchHaptic(MotionEvent event,int toolType) {
        if (mSmps == null)
            return false;

        int action = event.getActionMasked();

        if ( toolType == 2 || toolType == 8 || toolType == 3 || toolType == 4) {
            float x = event.getX();
            float y = event.getY();

            if( action == MotionEvent.ACTION_DOWN ) {
                mIsCancelStroke = false;
            }

            if(mIsCancelStroke)
                return false;
            else {
                // The bounds are strict: with a frame starting at x=0 and width 1080, events at
                // x=0 or x=1080 make no sound.
                if( x > mFrameStartX && x < (( mFrameStartX ) + ( mRatioFrameWidth )) && y > mFrameStartY && y < ((mFrameStartY) + ( mRatioFrameHeight )) && bIsSupportPenSound ) {
                    // Voice and thickness are chosen only on ACTION_DOWN, and the following move
                    // events keep that choice.
                    if( action == MotionEvent.ACTION_DOWN ) {
                        switch (toolType) {
                            case 3:
                                mSmps.setActivePen(mIndexEraser);
                                // Eraser and remover sizes are divided by 100; a size of 50 gives
                                // a thickness of 0.5.
                                mSmps.setThickness(mEraserSize/convertPenNameToMaxThicknessValue("Eraser"));
                                break;
                            case 4:
                                mSmps.setActivePen(mIndexEraser);
                                mSmps.setThickness(mRemoverSize/convertPenNameToMaxThicknessValue("Eraser"));
                                break;
                            default :
                                mSmps.setActivePen(activePen);
                                mSmps.setThickness(mPenSize);
                        }
                    }
                    Log.d(TAG,"generateSound() - " + activePen);
                    mSmps.generateSound(event);
                }
            }
        }

        return false;
    }

    /**
     * Pen names not listed here leave activePen unchanged, but the size is still divided by their
     * maximum thickness.
     */
    public synchronized void setPenSize(String penStyle, float size){
        if( bIsSupportPenSound && mSmps!=null ){
            if(penStyle.equals(penNameInkPen) || penStyle.equals(penNamePencil) || penStyle.equals(penNameFountainPen) || penStyle.equals(penNameObliquePen)){
                activePen = mIndexPencil;
            }else if(penStyle.equals(penNameBrush) || penStyle.equals(penNameChineseBrush)){
                activePen = mIndexBrush;
            }else if(penStyle.equals(penNameMarker) || penStyle.equals(penNameMagicPen)){
                activePen = mIndexMarker;
            }
            
            mSmps.setActivePen(activePen);
            mPenSize = size/convertPenNameToMaxThicknessValue(penStyle);
            mSmps.setThickness(mPenSize);
        }
    }
    
    public synchronized void setEraserSize(float size){
        mEraserSize = size;
    }

    public synchronized void setRemoverSize(float size){
        mRemoverSize = size;
    }
    
    public synchronized void setScreenInfo(int width,int height,int startx,int starty){
        // Start offsets are updated only when width or height changes, so a call with the same
        // size but a new start keeps the old start.
        if(mRatioFrameWidth != width || mRatioFrameHeight != height){
            mRatioFrameWidth = width;
            mRatioFrameHeight = height;
            mFrameStartX = startx;
            mFrameStartY = starty;
        }
    }
    
    public synchronized void cancelStroke(){
        // Silences the rest of the current stroke until the next ACTION_DOWN.
        mIsCancelStroke = true;
    }
}
