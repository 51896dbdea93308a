/*
 * Static helpers for the canvases, with no instances: conversion between page and view
 * coordinates, rectangle rounding, pen size levels, screen orientation, camera checks, a toast
 * used as link preview, and filling in a text shape's default formatting. relativeCoordinate and
 * absoluteCoordinate undo each other for a nonzero ratio, so a value taken to view and back
 * returns unchanged apart from float rounding. The link preview keeps a single static toast, so
 * only one preview shows at a time across all callers.
 */
package com.samsung.android.sdk.pen.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.*;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenSizeManager;

import java.util.ArrayList;

/**
 * Helpers of the canvases. Page coordinates and view coordinates are related by the canvas's
 * pan offset (deltaX, deltaY, in page units) and zoom ratio: view = (page - delta) * ratio.
 */
public class SpenEngineUtil {
    /**
     * Motion actions of the pen with its side button pressed.
     */
    public static final int ACTION_PEN_DOWN = 211;
    public static final int ACTION_PEN_UP = 212;
    public static final int ACTION_PEN_MOVE = 213;
    public static final int ACTION_PEN_CANCEL = 214;

    /**
     * Levels are fractions of this value, so level 100 is the pen's largest size.
     */
    private static final int SIZE_LEVEL_MAX = 100;

    /**
     * Shared by all callers: showHermes replaces it and dismissHermes clears it.
     */
    private static Toast sLinkPreview = null;

    private SpenEngineUtil() {
    }

    /**
     * Page to view.
     */
    public static void relativeCoordinate(RectF dst, RectF src, float deltaX, float deltaY, float ratio) {
        // With delta (100, 50) and ratio 2, a page left of 110 gives a view left of (110 - 100) *
        // 2 = 20.
        dst.set((src.left - deltaX) * ratio, (src.top - deltaY) * ratio, (src.right - deltaX) * ratio,
                (src.bottom - deltaY) * ratio);
    }

    public static void relativeCoordinate(PointF dst, PointF src, float deltaX, float deltaY, float ratio) {
        dst.set((src.x - deltaX) * ratio, (src.y - deltaY) * ratio);
    }

    /**
     * View to page.
     */
    public static void absoluteCoordinate(RectF dst, RectF src, float deltaX, float deltaY, float ratio) {
        // Inverse of relativeCoordinate: a view left of 20 with delta 100 and ratio 2 gives 20 / 2
        // + 100 = 110. The ratio must be nonzero, since 0 gives infinite or NaN coordinates.
        dst.set(src.left / ratio + deltaX, src.top / ratio + deltaY, src.right / ratio + deltaX,
                src.bottom / ratio + deltaY);
    }

    public static void absoluteCoordinate(PointF dst, PointF src, float deltaX, float deltaY, float ratio) {
        dst.set(src.x / ratio + deltaX, src.y / ratio + deltaY);
    }

    /**
     * View to page for the view rectangle (left, top, right, bottom), rounded out to whole page
     * pixels.
     */
    public static void absoluteCoordinate(Rect dst, float left, float top, float right, float bottom, float deltaX,
            float deltaY, float ratio) {
        RectF page = new RectF();
        absoluteCoordinate(page, new RectF(left, top, right, bottom), deltaX, deltaY, ratio);
        // roundOut floors left and top and takes the ceiling of right and bottom, so the
        // whole-pixel rect covers the float one: 10.2 to 20.7 becomes 10 to 21.
        page.roundOut(dst);
    }

    /**
     * The rectangle rounded out to whole pixels.
     */
    public static RectF MakeNewExtendRect(RectF rect) {
        // Rounds the same way as roundOut, but into a new RectF, leaving rect unchanged.
        return new RectF((float) Math.floor(rect.left), (float) Math.floor(rect.top), (float) Math.ceil(rect.right),
                (float) Math.ceil(rect.bottom));
    }

    public static void ExtendRectFromRectF(Rect dst, RectF src) {
        src.roundOut(dst);
    }

    /**
     * Grows dst to hold src; an empty dst becomes src.
     */
    public static void joinRect(RectF dst, RectF src) {
        // A null src leaves dst as it is; RectF.union also ignores an empty src.
        if (src != null) {
            dst.union(src);
        }
    }

    /**
     * Size in pixels of the level (1 to 100) between the pen's smallest and largest size.
     */
    public static float convertSizeLevelToSize(Context context, String penName, int sizeLevel) {
        // A new size manager is built on every call.
        SpenSettingPenSizeManager sizeManager = new SpenSettingPenSizeManager(context);
        float min = sizeManager.getMinimumPenSize(penName);
        float max = sizeManager.getMaximumPenSize(penName);
        // Linear in the level: with min 1 and max 21, level 50 gives 1 + 20 * 50 / 100 = 11.
        // Levels outside 0 to 100 are not clamped and give sizes outside min to max.
        return min + (max - min) * sizeLevel / SIZE_LEVEL_MAX;
    }

    /**
     * The screen's orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, from the display
     * rotation and the device's natural orientation.
     */
    public static int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // A phone turned to rotation 90 reports landscape, so portrait is false and turned is
        // true, which makes naturalPortrait true; a device that is landscape at rotation 0 gives
        // false.
        boolean naturalPortrait = portrait != turned;
        switch (rotation) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            // ROTATION_0, and any other value, lands here.
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * False while the device policy disables the camera.
     */
    public static boolean checkMDMCameraLock(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without a device policy service the camera counts as allowed.
        return dpm == null || !dpm.getCameraDisabled(null);
    }

    /**
     * True when the camera cannot be opened because another client holds it.
     */
    public static boolean isCameraInUse() {
        Camera camera = null;
        try {
            // Actually opens the default camera, and the finally releases any camera that did
            // open. Any RuntimeException counts as in use, whatever its cause; when open returns
            // null because there is no such camera, the result is false.
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }

    /**
     * Link previews show for the hovering pen on devices with hover UI.
     */
    public static boolean isLinkPreviewEnabled(Context context, int toolType) {
        // Needs both a stylus tool type and the device feature flag; finger and mouse input always
        // give false.
        return toolType == MotionEvent.TOOL_TYPE_STYLUS
                && context.getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui");
    }

    /**
     * Shows the preview of the link under the hovering pen; rect is where the link is on screen.
     */
    public static void showHermes(Context context, String url, Rect rect) {
        // Cancels the previous toast first, so at most one preview shows; the preview is a short
        // toast whose text is the URL.
        dismissHermes(context);
        sLinkPreview = Toast.makeText(context, url, Toast.LENGTH_SHORT);
        sLinkPreview.show();
    }

    public static void dismissHermes(Context context) {
        if (sLinkPreview != null) {
            sLinkPreview.cancel();
            sLinkPreview = null;
        }
    }

    /**
     * Gives the shape's whole text the size, colour, font, style, alignment, line spacing and
     * bullet of the text setting where it has no span or paragraph of that kind: the shape keeps
     * its own formatting.
     */
    public static void applyTextSetting(SpenObjectShape object, SpenSettingTextInfo info) {
        if (object == null || info == null) {
            return;
        }
        // A shape without text gives end 0, so every span and paragraph built below covers an
        // empty range.
        int end = object.getText() == null ? 0 : object.getText().length();
        ArrayList<SpenTextSpanBase> spans = new ArrayList<SpenTextSpanBase>();
        spans.add(new SpenFontSizeSpan(0, end, 3, info.size));
        spans.add(new SpenForegroundColorSpan(0, end, 3, info.color));
        if (info.font != null) {
            spans.add(new SpenFontNameSpan(0, end, 3, info.font));
        }
        // style is a bit set, 1 for bold, 2 for italic and 4 for underline, so style 5 adds bold
        // and underline.
        if ((info.style & 1) != 0) {
            spans.add(new SpenBoldSpan(0, end, 3));
        }
        if ((info.style & 2) != 0) {
            spans.add(new SpenItalicSpan(0, end, 3));
        }
        if ((info.style & 4) != 0) {
            spans.add(new SpenUnderlineSpan(0, end, 3));
        }
        ArrayList<SpenTextSpanBase> own = object.getTextSpan();
        for (SpenTextSpanBase span : spans) {
            boolean found = false;
            // A candidate is added only when none of the shape's spans has its type: a shape with
            // its own colour span keeps it and gets only the other defaults. The check reads the
            // shape's spans, not own, so candidates added in this loop do not block each other.
            for (SpenTextSpanBase ownSpan : object.getTextSpan()) {
                found |= ownSpan.getType() == span.getType();
            }
            if (!found) {
                own.add(span);
            }
        }
        object.setTextSpan(own);
        // Paragraph defaults follow the same rule: alignment, line spacing and bullet are each
        // added only when the shape has no paragraph of that type.
        ArrayList<SpenTextParagraphBase> paragraphs = new ArrayList<SpenTextParagraphBase>();
        paragraphs.add(new SpenAlignmentParagraph(0, end, info.align));
        paragraphs.add(new SpenLineSpacingParagraph(0, end, info.lineSpacingType, info.lineSpacing));
        paragraphs.add(new SpenBulletParagraph(0, end, info.bulletType));
        ArrayList<SpenTextParagraphBase> ownParagraphs = object.getTextParagraph();
        for (SpenTextParagraphBase paragraph : paragraphs) {
            boolean found = false;
            for (SpenTextParagraphBase ownParagraph : object.getTextParagraph()) {
                found |= ownParagraph.getType() == paragraph.getType();
            }
            if (!found) {
                ownParagraphs.add(paragraph);
            }
        }
        object.setTextParagraph(ownParagraphs);
    }

    /**
     * The page rect that the shape's text takes: the shape's rect.
     */
    public static void getTextRegionRect(SpenObjectShape object, RectF rect) {
        // rect is filled in place with the whole shape rect, with no inset.
        rect.set(object.getRect());
    }
}
