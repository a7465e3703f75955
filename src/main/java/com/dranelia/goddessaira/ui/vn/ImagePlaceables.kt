/*
 * Draws a scene bitmap as a tappable card with a black background and rounded purple border, sized
 * to the pixel height left over by a subcompose measure pass. When the bitmap scaled to that
 * height fits the pixel width, it fills the height; otherwise it is fitted to the width with a
 * shorter height. Either card, when tapped, builds an ImageClickHandler, which calls openAira with
 * the context.
 */
package com.dranelia.goddessaira.ui.vn

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.dp
import com.dranelia.goddessaira.domain.VNNode
import com.dranelia.goddessaira.util.openAira

/**
 * Sizes arrive in pixels; subcomposeScope supplies the density that turns them into dp.
 */
@Composable
private fun ImagePlaceables(
    bmp: ImageBitmap?,
    remainingForImage: Int,
    maxW: Int,
    subcomposeScope: SubcomposeMeasureScope,
    purple: Color,
    context: Context,
    node: VNNode
) {
    // Composes nothing when there is no bitmap or no height to spare.
    if (bmp == null || remainingForImage <= 0) return

    // Width the image would take when scaled to fill the remaining height
    val scaledWidthPx = (remainingForImage.toFloat() * bmp.width / bmp.height).toInt()

    // Example: 600 px left and an 800×400 bitmap give 1200 px; with maxW 1000 this fails and the
    // width-fit branch runs.
    if (scaledWidthPx <= maxW) {
        // The box fills the width, so a narrower image sits centred with black on both sides.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(subcomposeScope.run { remainingForImage.toDp() })
                .clip(RoundedCornerShape(12.dp))
                .border(2.dp, purple, RoundedCornerShape(12.dp))
                .background(Color.Black)
                .clickable { ImageClickHandler(context, node).invoke() },
            contentAlignment = Alignment.Center
        ) {
            // Width and height follow the bitmap's aspect ratio, up to integer truncation, so
            // FillBounds barely distorts it.
            Image(
                bitmap = bmp,
                contentDescription = null,
                modifier = Modifier
                    .height(subcomposeScope.run { remainingForImage.toDp() })
                    .width(subcomposeScope.run { scaledWidthPx.toDp() }),
                contentScale = ContentScale.FillBounds
            )
        }
    } else {
        // Too wide: fit to the available width instead
        val fittedHeightPx = (maxW.toFloat() * bmp.height / bmp.width).toInt()
        // Continuing the example, the fitted height is 1000 × 400 / 800 = 500 px.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(subcomposeScope.run { fittedHeightPx.toDp() })
                .clip(RoundedCornerShape(12.dp))
                .border(2.dp, purple, RoundedCornerShape(12.dp))
                .background(Color.Black)
                .clickable { ImageClickHandler(context, node).invoke() },
            contentAlignment = Alignment.Center
        ) {
            // Fit keeps the aspect ratio inside the full-width, fitted-height bounds.
            Image(
                bitmap = bmp,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(subcomposeScope.run { fittedHeightPx.toDp() }),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/** Tap on a scene image, at full height or fitted to the width: opens the holy portal. */
internal class ImageClickHandler(
    private val context: Context,
    private val node: VNNode
) : (() -> Unit) {
    override fun invoke() = openAira(context)
}
