/*
 * Shows a small draggable floating control bar for voice notes, with one bar for recording and one
 * for playback, stacked in a single animated container. Which bar appears and which play/pause
 * icon it shows is read from VoiceManager's static state, and while the view is attached,
 * VoiceManager state callbacks animate the icons with frame animations. show() and hide() fade and
 * scale the container and keep a logical visibility flag that drag handling and the callbacks
 * check. onLayout keeps the view inside its own bounds, and onTouch is a plain public method, so
 * dragging works only when the host forwards motion events to it.
 */
package com.samsung.android.sdk.composer.voice;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;
import com.samsung.android.spr.drawable.animation.interpolator.SineInOut33;

public class FloatingVoiceView extends RelativeLayout {
    /**
     * Offset between the touch point and the view origin, captured on ACTION_DOWN over a drag
     * handle, so that during ACTION_MOVE the view keeps the same spot under the finger.
     */
    private int dX = 0;
    private int dY = 0;
    /**
     * This view's own width and height from the last onLayout, used as the drag and clamp bounds;
     * both stay 0 until the first layout.
     */
    private int mMaxX = 0;
    private int mMaxY = 0;

    /**
     * Record bar size plus one pixel, refreshed in onLayout; mHeight limits vertical dragging and
     * clamping whichever bar is showing, while dragging limits horizontal motion by the visible
     * bar's real width.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * True only between an ACTION_DOWN inside the visible drag handle and the next ACTION_UP or
     * ACTION_CANCEL; while it is set, onTouch consumes MOVE, UP and CANCEL.
     */
    private boolean mTouchDown = false;
    /**
     * Logical visibility, set at once by show() and hide() before their animations finish, so it
     * can read false while the fade-out is still drawing.
     */
    private boolean mVisible = false;
    /**
     * Read once in initVoice from the resource configuration and not updated afterwards; it
     * decides margin sides, mirrored touch math and negative X positions.
     */
    private boolean mLayoutRTL = false;
    /**
     * Container animated by show() and hide(); it holds both bars at the same centered position,
     * and only one of them is made VISIBLE at a time.
     */
    private RelativeLayout mVoiceAnimationLayout;
    private LinearLayout mVoiceRecordMenuLayout;
    private LinearLayout mVoicePlayMenuLayout;
    private ImageView mRecord_Touch;
    private ImageButton mRecord_StopButton;
    private ImageButton mRecord_PlayButton;
    private ImageButton mRecord_DeleteButton;
    private ImageView mPlay_Touch;
    private ImageButton mPlay_StopButton;
    private ImageButton mPlay_PlayButton;

    /**
     * Optional host callback, used only by the record bar's delete button; a null value makes that
     * button only log.
     */
    SpenFloatingVoiceViewListener mFloatingVoiceViewListener = null;

    /**
     * Every constructor builds the whole child hierarchy through initVoice, so the views exist
     * before any attribute or layout pass.
     */
    public FloatingVoiceView(Context context) {
        super(context);
        initVoice(context);
    }

    public FloatingVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVoice(context);
    }

    public FloatingVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVoice(context);
    }

    /**
     * The state listener is registered under the SDK_FloatingView observer type only while
     * attached, so icon morphing callbacks arrive only while this view is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        VoiceManager.setStateListener(mVoiceListener, VoiceManager.ObserverType.SDK_FloatingView);
    }

    /**
     * Removal is keyed by observer type rather than by listener instance, pairing with the
     * registration in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_FloatingView);
    }

    /**
     * Clamps the view so the record-bar-sized box stays inside this view's bounds. In LTR, with
     * mMaxX 1000 and mWidth 301, an X of 800 gives rightEnd 1101, so X becomes 699. In RTL the
     * view moves with negative X, so X is held in the range -699 to 0 instead. Y is clamped the
     * same way against mMaxY and mHeight in both directions.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Resources res = getContext().getResources();
        mMaxX = r - l;
        mMaxY = b - t;
        mWidth = (int) res.getDimension(R.dimen.sdk_voice_menu_record_width) + 1;
        float rightEnd = getX() + mWidth;
        mHeight = (int) res.getDimension(R.dimen.sdk_voice_menu_record_height) + 1;
        float bottomEnd = getY() + mHeight;

        if (mLayoutRTL) {
            if (getX() > 0) {
                setX(0);
            } else if (getX() < -mMaxX + mWidth) {
                setX(-mMaxX + mWidth);
            }
        } else {

            if (rightEnd > mMaxX) {
                setX(mMaxX - mWidth);
            } else if (getX() < 0) {
                setX(0);
            }
        }
        if (bottomEnd > mMaxY) {
            setY(mMaxY - mHeight);
        } else if (getY() < 0) {
            setY(0);
        }
    }

    public void setListener(SpenFloatingVoiceViewListener l) {
        mFloatingVoiceViewListener = l;
    }

    /**
     * Recording takes priority over playback. The visible bar's play button shows the action it
     * will perform next: pause while active, record or play while paused. If neither mode is
     * activated, both bars keep their current visibility.
     */
    private void setButtonImage() {
        if (VoiceManager.isRecordingActivated()) {
            mVoiceRecordMenuLayout.setVisibility(VISIBLE);
            mVoicePlayMenuLayout.setVisibility(INVISIBLE);
            if (VoiceManager.isRecording()) {
                mRecord_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
                mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
            } else {
                mRecord_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_recording);
                mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_rec));
            }
        } else if (VoiceManager.isPlayingActivated()) {
            mVoiceRecordMenuLayout.setVisibility(INVISIBLE);
            mVoicePlayMenuLayout.setVisibility(VISIBLE);
            if (VoiceManager.isPlaying()) {
                mPlay_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
                mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
            } else {
                mPlay_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_play);
                mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_play));
            }
        }
    }

    /**
     * Cancelling first fires the running animation's cancel callback. A hide in progress therefore
     * ends INVISIBLE before this fade-in restarts from scale 0.8 and alpha 0. A repeated show()
     * snaps the container to full scale and alpha and then returns early.
     */
    public void show() {
        mVoiceAnimationLayout.animate().cancel();
        if (mVisible) {
            return;
        }
        mVisible = true;

        // Picks the bar and icon from VoiceManager state before the fade-in starts, so the first
        // visible frame already shows the correct bar.
        setButtonImage();
        final float VISIBLE_VIEW_INITIAL_SCALE_RATIO = 0.8f;

        mVoiceAnimationLayout.setScaleX(VISIBLE_VIEW_INITIAL_SCALE_RATIO);
        mVoiceAnimationLayout.setScaleY(VISIBLE_VIEW_INITIAL_SCALE_RATIO);
        mVoiceAnimationLayout.setAlpha(0f);
        mVoiceAnimationLayout.setVisibility(VISIBLE);
        mVoiceAnimationLayout.animate()
                .setDuration(200).alpha(1.0f).setInterpolator(new SineInOut33()).scaleX(1.0f).scaleY(1.0f)
                .setListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    // End and cancel both force the final scale, alpha and visibility, so an
                    // interrupted fade-in never leaves the bar half transparent.
                    public void onAnimationEnd(Animator animation) {
                        mVoiceAnimationLayout.setScaleX(1.0f);
                        mVoiceAnimationLayout.setScaleY(1.0f);
                        mVoiceAnimationLayout.setAlpha(1f);
                        mVoiceAnimationLayout.setVisibility(VISIBLE);
                    }

                    public void onAnimationCancel(Animator animation) {
                        mVoiceAnimationLayout.setScaleX(1.0f);
                        mVoiceAnimationLayout.setScaleY(1.0f);
                        mVoiceAnimationLayout.setAlpha(1f);
                        mVoiceAnimationLayout.setVisibility(VISIBLE);
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * After cancelling, an interrupted fade-in has already snapped to full scale, so the fade-out
     * starts from 1.0. Scale and alpha stay at 0.8 and 0 after it ends, and show() resets both
     * before its next fade-in.
     */
    public void hide() {
        mVoiceAnimationLayout.animate().cancel();
        if (!mVisible) {
            return;
        }
        mVisible = false;

        final float VISIBLE_VIEW_INITIAL_SCALE_RATIO = 0.8f;

        // Keeps the container drawn during the fade-out; it becomes INVISIBLE only when the
        // animation ends or is cancelled.
        mVoiceAnimationLayout.setVisibility(VISIBLE);
        mVoiceAnimationLayout.animate()
                .setDuration(200).alpha(0f).setInterpolator(new SineInOut33()).scaleX(VISIBLE_VIEW_INITIAL_SCALE_RATIO)
                .scaleY(VISIBLE_VIEW_INITIAL_SCALE_RATIO)
                .setListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        mVoiceAnimationLayout.setVisibility(INVISIBLE);
                    }

                    public void onAnimationCancel(Animator animation) {
                        mVoiceAnimationLayout.setVisibility(INVISIBLE);
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();

    }

    /**
     * Refreshes the visible bar and icon from VoiceManager state without animation, for hosts to
     * call when the screen comes back.
     */
    public void Resumed() {
        setButtonImage();
    }

    public boolean isShow() {
        return mVisible;
    }

    /**
     * Only the pause and resume callbacks react, and only while mVisible is true; every other
     * callback is empty. The same frame set plays in opposite directions: recording runs
     * sdk_vr_rec_pause_ forward on resume and backward on pause, while playback runs
     * sdk_vr_pause_play_ forward on pause and backward on resume. Each run uses 9 frames of 20 ms
     * each.
     */
    VoiceManager.OnStateChanged mVoiceListener = new VoiceManager.OnStateChanged() {

        @Override
        public void Record_onStarted(SpenContentVoice voiceNote, String path) {

        }

        @Override
        public void Record_onResumed(SpenContentVoice voiceNote) {
            if (mVisible) {
                setMorphingAnimation(mRecord_PlayButton, true, R.drawable.sdk_memo_voice_btn_ic_pause,
                        "sdk_vr_rec_pause_", 9, 20, getContext());
            }
        }

        @Override
        public void Record_onPaused(SpenContentVoice voiceNote) {
            if (mVisible) {
                setMorphingAnimation(mRecord_PlayButton, false, R.drawable.sdk_memo_voice_btn_ic_recording,
                        "sdk_vr_rec_pause_", 9, 20, getContext());
            }
        }

        @Override
        public void Record_onStopped(SpenContentVoice voiceNote) {

        }

        @Override
        public void Record_onCancelled(SpenContentVoice voiceNote) {

        }

        @Override
        public void Record_onUpdateTime(SpenContentVoice voiceNote, int timeInSecond) {

        }

        @Override
        public void Record_onError(SpenContentVoice voiceNote, int errorcode) {

        }

        @Override
        public void Play_onStarted(SpenContentVoice voiceNote) {

        }

        @Override
        public void Play_onResumed(SpenContentVoice voiceNote) {
            if (mVisible) {
                setMorphingAnimation(mPlay_PlayButton, false, R.drawable.sdk_memo_voice_btn_ic_pause,
                        "sdk_vr_pause_play_", 9, 20, getContext());
            }
        }

        @Override
        public void Play_onPaused(SpenContentVoice voiceNote) {
            if (mVisible) {
                setMorphingAnimation(mPlay_PlayButton, true, R.drawable.sdk_memo_voice_btn_ic_play,
                        "sdk_vr_pause_play_", 9, 20, getContext());
            }
        }

        @Override
        public void Play_onStopped(SpenContentVoice voiceNote) {

        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice voiceNote, int millisecond) {

        }

        @Override
        public void Play_onPrepared(SpenContentVoice voiceNote, int millisecond) {

        }

        @Override
        public void Play_onError(SpenContentVoice voiceNote, int errorcode) {

        }

        @Override
        public void Play_onComplete(SpenContentVoice voiceNote) {

        }

        @Override
        public void OnInfo(SpenContentVoice voiceNote, int type) {

        }
    };

    /**
     * Builds this view, holding the animation container, which holds the record bar (handle, stop,
     * play/pause, delete) and the play bar (handle, stop, play/pause). Both bars start INVISIBLE.
     * setMargins takes left, top, right, bottom, so in RTL every leading margin is moved to the
     * right side by hand and the left side gets DIM_DEFAULT.
     */
    @SuppressLint("RtlHardcoded")
    private void initVoice(Context context) {
        Resources res = context.getResources();
        LinearLayout.LayoutParams params;
        final int DIM_DEFAULT = 0;

        mLayoutRTL = res.getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        mVoiceAnimationLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mVoiceAnimationLayout.setLayoutParams(rParams);
        mVoiceAnimationLayout.setGravity(Gravity.CENTER);

        mVoiceRecordMenuLayout = new LinearLayout(context);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_record_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_record_height));
        mVoiceRecordMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mVoiceRecordMenuLayout.setLayoutParams(params);
        mVoiceRecordMenuLayout.setBackgroundResource(R.drawable.sdk_voice_floating_view_shape);
        // The handle is the drag grip: onTouch starts a drag only when ACTION_DOWN lands inside
        // the visible bar's handle.
        mRecord_Touch = new ImageView(context);
        mRecord_Touch.setContentDescription(getContext().getString(R.string.voice_move_handler)
                + ", " + getContext().getString(R.string.pen_string_color_double_tap_and_hold_to_move));

        mRecord_Touch.setImageResource(R.drawable.sdk_note_voice_btn_ic_menu);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_touch_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));

        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_record_touchB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_touchB_left),
                    0, 0, 0);
        }

        mRecord_Touch.setLayoutParams(params);


        mVoiceRecordMenuLayout.addView(mRecord_Touch);

        mRecord_StopButton = new ImageButton(context);
        mRecord_StopButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_stop);

        setBackground(getContext(), mRecord_StopButton,
                R.drawable.sdk_voice_button_floatingview_button_circular_selector);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_record_stopB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_stopB_left),
                    0, 0, 0);
        }
        mRecord_StopButton.setLayoutParams(params);
        mRecord_StopButton.setContentDescription(getContext().getString(R.string.voice_stop));

        // Stops recording through VoiceManager and logs an analytics event; the view does not
        // change its own bar here.
        mRecord_StopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceManager.stopRecording();
                SpenAnalyticsUtil.getInstance().insertLog(401, 4061);
            }
        });

        mVoiceRecordMenuLayout.addView(mRecord_StopButton);

        mRecord_PlayButton = new ImageButton(context);
        mRecord_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);

        setBackground(getContext(), mRecord_PlayButton,
                R.drawable.sdk_voice_button_floatingview_button_circular_selector);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_record_playB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_playB_left), 0, 0, 0);
        }
        mRecord_PlayButton.setLayoutParams(params);

        // The content description is switched to the next action before VoiceManager is called,
        // while the icon itself changes through the Record_onResumed and Record_onPaused
        // callbacks. If recording is neither active nor paused, nothing changes, but the analytics
        // event is still logged.
        mRecord_PlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceManager.isRecording()) {
                    mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_rec));
                    VoiceManager.pauseRecording();
                } else if (VoiceManager.isRecordingPaused()) {
                    mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
                    VoiceManager.resumeRecording();
                }
                SpenAnalyticsUtil.getInstance().insertLog(401, 4062);
            }
        });

        mVoiceRecordMenuLayout.addView(mRecord_PlayButton);

        mRecord_DeleteButton = new ImageButton(context);
        mRecord_DeleteButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_deleted);

        setBackground(getContext(), mRecord_DeleteButton,
                R.drawable.sdk_voice_button_floatingview_button_circular_selector);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_record_deleteB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_deleteB_left),
                    0, 0, 0);
        }
        mRecord_DeleteButton.setLayoutParams(params);
        mRecord_DeleteButton.setContentDescription(getContext().getString(R.string.voice_cancel));

        // The delete button only asks the host to show its removal dialog and removes nothing
        // itself. With no listener set, it just logs.
        mRecord_DeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFloatingVoiceViewListener != null) {
                    mFloatingVoiceViewListener.showRemoveRecordingDialog();
                }
                SpenAnalyticsUtil.getInstance().insertLog(401, 4052);
            }
        });

        mVoiceRecordMenuLayout.addView(mRecord_DeleteButton);
        // Starts hidden; setButtonImage decides which bar becomes visible when show() or Resumed()
        // runs.
        mVoiceRecordMenuLayout.setVisibility(INVISIBLE);


        mVoicePlayMenuLayout = new LinearLayout(context);


        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_play_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_play_height));
        mVoicePlayMenuLayout.setGravity(Gravity.CENTER_VERTICAL);

        mVoicePlayMenuLayout.setLayoutParams(params);
        mVoicePlayMenuLayout.setBackgroundResource(R.drawable.voice_floating_view_shape);

        mPlay_Touch = new ImageView(context);
        mPlay_Touch.setContentDescription(getContext().getString(R.string.voice_move_handler)
                + ", " + getContext().getString(R.string.pen_string_color_double_tap_and_hold_to_move));

        mPlay_Touch.setImageResource(R.drawable.sdk_note_voice_btn_ic_menu);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_touch_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));

        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_play_touchB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_play_touchB_left),
                    0, 0, 0);
        }
        mPlay_Touch.setLayoutParams(params);

        mVoicePlayMenuLayout.addView(mPlay_Touch);

        mPlay_StopButton = new ImageButton(context);
        mPlay_StopButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_stop);

        setBackground(getContext(), mPlay_StopButton,
                R.drawable.sdk_voice_button_floatingview_button_circular_selector);


        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_play_stopB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_play_stopB_left),
                    0, 0, 0);
        }
        mPlay_StopButton.setLayoutParams(params);
        mPlay_StopButton.setContentDescription(getContext().getString(R.string.voice_stop));

        // Stops playback through VoiceManager and logs an analytics event, mirroring the record
        // bar's stop button.
        mPlay_StopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceManager.stopPlaying();
                SpenAnalyticsUtil.getInstance().insertLog(401, 4071);
            }
        });

        mVoicePlayMenuLayout.addView(mPlay_StopButton);

        mPlay_PlayButton = new ImageButton(context);
        mPlay_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);

        setBackground(getContext(), mPlay_PlayButton,
                R.drawable.sdk_voice_button_floatingview_button_circular_selector);

        params = new LinearLayout.LayoutParams(
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));

        if (mLayoutRTL) {
            params.setMargins(DIM_DEFAULT, 0,
                    (int) res.getDimension(R.dimen.sdk_voice_menu_play_playB_left), 0);
        } else {
            params.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_play_playB_left),
                    0, 0, 0);
        }
        mPlay_PlayButton.setLayoutParams(params);

        // Unlike the record button, logging happens only when a state matched, with a third
        // argument of 0 for pause and 1 for resume. The icon again changes through the
        // Play_onPaused and Play_onResumed callbacks, not here.
        mPlay_PlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceManager.isPlaying()) {
                    mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_play));
                    VoiceManager.pausePlaying();
                    SpenAnalyticsUtil.getInstance().insertLog(401, 4072, 0);
                } else if (VoiceManager.isPlayingPaused()) {
                    mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
                    VoiceManager.resumePlaying();
                    SpenAnalyticsUtil.getInstance().insertLog(401, 4072, 1);
                }
            }
        });

        mVoicePlayMenuLayout.addView(mPlay_PlayButton);
        mVoicePlayMenuLayout.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams layoutParams;
        // This view asks to fill its parent, and onLayout takes the resulting size as the drag and
        // clamp bounds.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        mVoiceAnimationLayout.addView(mVoiceRecordMenuLayout);
        mVoiceAnimationLayout.addView(mVoicePlayMenuLayout);
        addView(mVoiceAnimationLayout);
        // The container starts hidden while mVisible is false, so nothing is drawn and onTouch
        // ignores drags until show() is called.
        mVoiceAnimationLayout.setVisibility(INVISIBLE);
    }

    /**
     * In RTL, touch X is mirrored (X becomes mMaxX - X) and the negative view X is negated, so the
     * rest of the method works in a frame measured from the right edge. The handle's rectangle is
     * built from the view origin plus the handle's offset in the visible bar. For example, in LTR
     * with view X 100, handle X 16 and handle width 40, the rectangle spans 116 to 156.
     */
    public boolean onTouch(MotionEvent event) {
        if (!mVisible) {
            return super.onTouchEvent(event);
        }
        int X = (int) event.getX();
        int Y = (int) event.getY();
        float originX = getX();

        if (mLayoutRTL) {
            X = mMaxX - X;
            originX = -originX;
        }
        View touchView;
        int layoutWidth;
        if (mVoiceRecordMenuLayout.getVisibility() == VISIBLE) {
            touchView = mRecord_Touch;
            layoutWidth = mVoiceRecordMenuLayout.getWidth();
        } else {
            touchView = mPlay_Touch;
            layoutWidth = mVoicePlayMenuLayout.getWidth();
        }

        int viewX;
        if (mLayoutRTL) {
            // In RTL the handle's distance from the bar's right edge is layoutWidth minus the
            // handle's left X minus its width, matching the mirrored touch X.
            viewX = (int) (originX + (layoutWidth - (int) touchView.getX()) - touchView.getWidth());
        } else {
            viewX = (int) (originX + touchView.getX());
        }
        int viewY = (int) (getY() + touchView.getY());
        int viewWidth = (int) touchView.getWidth();
        int viewHeight = (int) touchView.getHeight();

        Rect rect = new Rect(viewX, viewY,
                viewX + viewWidth, viewY + viewHeight);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Intersecting with a zero-size rectangle is true only when the point lies
                // strictly inside the handle, so touches on its edges do not start a drag.
                if (rect.intersect(X, Y, X, Y)) {
                    mTouchDown = true;
                    dX = X - (int) originX;
                    dY = Y - (int) getY();

                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchDown) {
                    // Each axis is applied independently, and a move is dropped when it would
                    // cross a bound. With mMaxX 1000 and layoutWidth 300, a leftMargin of 750
                    // gives 1050, so X stays put while Y can still follow the finger. In RTL the
                    // same margin is applied as a negative X.
                    int leftMargin = X - dX;
                    int topMargin = Y - dY;

                    if (leftMargin >= 0 && leftMargin + layoutWidth < mMaxX) {
                        if (mLayoutRTL) {
                            this.setX(-leftMargin);
                        } else {
                            this.setX(leftMargin);
                        }
                    }
                    if (topMargin >= 0 && topMargin + mHeight < mMaxY) {
                        this.setY(topMargin);
                    }

                    return true;
                }
                break;
            // Consumes the up or cancel event only when this handler started the drag, and ends the drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchDown) {
                    mTouchDown = false;
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Builds names as the prefix plus a two-digit frame number, so frame 3 of sdk_vr_rec_pause_
     * becomes sdk_vr_rec_pause_03 and frame 10 becomes sdk_vr_rec_pause_10. Each name is looked up
     * as a drawable in the app package, and names that resolve to id 0 are skipped without error.
     * Frames are added in ascending order when direction is true and descending order otherwise.
     */
    private static void setMorphingAnimation(ImageView imageView, boolean direction, int endResId,
                                             String drawablePrefix, int frameNumber, int animationDuration, Context context) {
        if (context == null) {
            return;
        }
        AnimationDrawable drawable = new AnimationDrawable();

        if (direction) {
            for (int i = 1; i <= frameNumber; i++) {
                String resId = drawablePrefix;
                if (i < 10) {
                    resId += "0";
                }
                resId += (Integer.toString(i));
                int id = context.getResources().getIdentifier(resId, "drawable", context.getPackageName());
                Drawable d;
                if (id != 0) {
                    d = Spr.getDrawable(context.getResources(), id, null);
                    drawable.addFrame(d, animationDuration);
                }
            }
        } else {
            for (int i = frameNumber; i >= 1; i--) {
                String resId = drawablePrefix;
                if (i < 10) {
                    resId += "0";
                }
                resId += (Integer.toString(i));
                int id = context.getResources().getIdentifier(resId, "drawable", context.getPackageName());
                Drawable d;
                if (id != 0) {
                    d = Spr.getDrawable(context.getResources(), id, null);
                    drawable.addFrame(d, animationDuration);
                }
            }
        }
        // The frame animation replaces the button's current image. Being one-shot, it rests on the
        // last added frame until setButtonImage sets a static icon again.
        imageView.setImageDrawable(drawable);
        drawable.setOneShot(true);
        drawable.start();
    }

    /**
     * Loads the drawable with the overload suited to the running API level, passing a null theme
     * on Lollipop and later. It quietly does nothing for a null context or view and leaves the
     * background unchanged when the drawable is null.
     */
    @SuppressWarnings("deprecation")
    private void setBackground(Context context, View view, int bgId) {
        if ((context == null) || (view == null)) {
            return;
        }

        Drawable icon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = context.getResources().getDrawable(bgId, null);
        } else {
            icon = context.getResources().getDrawable(bgId);
        }

        if (icon != null) {
            view.setBackground(icon);
        }
    }
}
