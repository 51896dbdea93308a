package com.lannenex.mati_kyc_sdk;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp from this module.
 */
@GlideModule
public final class MatiGlideModule extends AppGlideModule {
}
