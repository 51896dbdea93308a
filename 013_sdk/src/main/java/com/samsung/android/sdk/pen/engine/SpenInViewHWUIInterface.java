/*
 * Extends SpenInViewInterface with texture exchange per buffer type (get the current textures, set
 * external ones, reset them), action link control with a listener, a canvas cache file path for a
 * width, and a maximum height.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.util.SpenTextureInfo;

interface SpenInViewHWUIInterface extends
    SpenInViewInterface {

    void onAttachedToWindow();

    void onDetachedFromWindow();

    SpenTextureInfo[] getCurrentTexture(int bufferType);

    boolean setExternalTexture(int bufferType, SpenTextureInfo[] textureInfos);

    void resetExternalTexture(int bufferType);
    
    boolean isActionLinkEnabled();
    
    boolean setActionLinkEnabled(boolean enable);

    void setActionLinkListener(SpenActionLinkListener listener);

    String getCanvasCacheFilePath(int width);
    
    void setMaxHeight(int maxHeight);
    
    int getMaxHeight();
}
