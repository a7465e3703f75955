/*
 * Reads bitmaps and file listings from the app's bundled assets. Each loader turns a null or empty
 * path, a missing file or a failed decode into null, false or an empty list instead of throwing.
 */
package com.dranelia.goddessaira.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlin.random.Random

/* ============================
   MEDIA HELPERS
   ============================ */

fun loadAssetBitmap(ctx: Context, path: String?): ImageBitmap? {
    if (path.isNullOrEmpty()) return null
    return try {
        ctx.assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
    } catch (_: Throwable) {
        null
    }
}

fun loadAssetAndroidBitmap(ctx: Context, path: String?): Bitmap? {
    if (path.isNullOrEmpty()) return null
    return try {
        ctx.assets.open(path).use { BitmapFactory.decodeStream(it) }
    } catch (_: Throwable) {
        null
    }
}

fun listPortalPngs(ctx: Context): List<String> {
    val files = ctx.assets.list("img") ?: return emptyList()
    // Numeric file stems sort by value, so 2.png comes before 10.png; names without a numeric stem
    // get Int.MAX_VALUE and go last.
    return files.filter { it.endsWith(".png", ignoreCase = true) }
        .sortedBy { it.substringBeforeLast('.').toIntOrNull() ?: Int.MAX_VALUE }
        .map { "img/$it" }
}

fun assetExists(ctx: Context, path: String): Boolean =
    runCatching { ctx.assets.open(path).close(); true }.getOrDefault(false)

/**
 * Picks uniformly among the size-1 indices other than exclude by shifting draws at or above it up
 * by one; with size 4 and exclude 1, r=1 yields 2.
 */
fun randomIndexExcluding(size: Int, exclude: Int): Int {
    if (size <= 1) return 0
    val r = Random.nextInt(size - 1)
    return if (r >= exclude) r + 1 else r
}

fun listAssetPngs(ctx: Context): List<String> = listPortalPngs(ctx)
