/*
 * Wraps top-level asset helpers as static methods, so Java callers can decode asset bitmaps or
 * test existence.
 */
package com.dranelia.goddessaira.util

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap

object Assets {
    @JvmStatic
    fun load(ctx: Context, path: String?): ImageBitmap? = loadAssetBitmap(ctx, path)
    @JvmStatic
    fun exists(ctx: Context, path: String): Boolean = assetExists(ctx, path)
}
