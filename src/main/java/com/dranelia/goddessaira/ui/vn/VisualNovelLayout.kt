/*
 * Measures and places the story screen as three stacked slots: a header, a scene image and a story
 * card. The header and card are subcomposed first and measured under the full width with no height
 * limit, so each keeps its natural height. The image then gets whatever height is left, capped at
 * 460dp. Placement runs from top to bottom: header, an 8dp gap, image, a 12dp gap, card. Pressing
 * Send in the card writes to the nodeId, completedChapters and currentChapter states, which the
 * caller owns.
 */
package com.dranelia.goddessaira.ui.vn

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dranelia.goddessaira.domain.VNNode

internal class VisualNovelLayout(
    private val maxLevel: Int,
    private val purple: Long,
    private val unlockedLevel: MutableIntState,
    private val node: VNNode,
    private val ink: Long,
    private val info: MutableState<String?>,
    private val ctx: Context,
    private val nodeId: MutableState<String?>,
    private val currentChapter: MutableState<Int>,
    private val completedChapters: MutableState<Set<String>>,
    private val bmp: ImageBitmap?
) : ((SubcomposeMeasureScope, Constraints) -> MeasureResult) {
    /**
     * Runs on every measure pass. Each slot uses its own subcompose key, "header", "card" or
     * "image", so each keeps a separate composition from one pass to the next.
     */
    override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {
        val maxW = constraints.maxWidth
        val maxH = constraints.maxHeight
        // The two gaps and the image cap are converted from dp to pixels with the scope's density,
        // because all of the measuring below works in pixels.
        val spacerHeaderToImage = with(scope) { 8.dp.roundToPx() }
        val spacerImageToCard = with(scope) { 12.dp.roundToPx() }
        val imageMaxPx = with(scope) { 460.dp.roundToPx() }

        // Measure non-image parts first to compute leftover space
        val headerPlaceables = scope.subcompose("header") { Row(verticalAlignment= Alignment.CenterVertically) { Text("${headerLabel(maxLevel)} LV_${(unlockedLevel.intValue+1).toString().padStart(8,'0')}") ; Box(Modifier.weight(1f)); Button(onClick={}, enabled=false, shape=RoundedCornerShape(10.dp), colors=ButtonDefaults.buttonColors(containerColor=Color(purple))) { Text("Story Mode",color=Color.White) } } }.map { it.measure(Constraints(maxWidth = maxW)) }
        // A slot can emit several measurables, so its height is the tallest of them, or 0 if it
        // emitted nothing.
        val headerH = headerPlaceables.maxOfOrNull { it.height } ?: 0

        // The card is measured with no height limit, so its full content height is subtracted from
        // the space left for the image.
        val cardPlaceables = scope.subcompose("card") {
            Card(shape = RoundedCornerShape(12.dp)) {
                Column(Modifier.fillMaxWidth().background(Color(ink)).padding(12.dp)) {
                    Text(node.title, color = Color.White, style = MaterialTheme.typography.titleMedium)
                    // A vision moment also runs the SLM, so isVision shows "(SLM + Vision)".
                    if (node.isSlm || node.isVision) {
                        Spacer(Modifier.height(6.dp))
                        val badge = if (node.isVision) "(SLM + Vision)" else "(SLM)"
                        Text(badge, color = Color(0xFF9FE6A0), style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(Modifier.height(8.dp))
                    if (node.summary.isNotBlank()) {
                        SummaryStrip(summary = node.summary, ctx = ctx)
                        Spacer(Modifier.height(8.dp))
                    }
                    if (node.tags.isNotEmpty()) {
                        TagsCarousel(node.tags, Color(0xFF2A2F44), Color.White)
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(node.body, color = Color.White, fontFamily = FontFamily.Monospace, fontSize = 14.sp)
                    // The info message strip appears only while info holds a non-null value.
                    info.value?.let { msg -> Spacer(Modifier.height(8.dp)); Surface(color=Color(0xFF2A2438), shape=RoundedCornerShape(8.dp)) { Box(Modifier.padding(10.dp)) { Text(msg, color=Color(0xFFFFD27F), style=MaterialTheme.typography.bodySmall) } } }
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The current node's id is added to completedChapters before moving on;
                        // a null nextId keeps the current node. The chapter becomes the first of
                        // 1..10 whose string is not completed, e.g. completed {"1","2"} gives 3.
                        // When all ten are completed it stays at 10.
                        Button(onClick = {
                            nodeId.value?.let { id -> completedChapters.value = completedChapters.value + id }
                            nodeId.value = node.nextId ?: nodeId.value
                            currentChapter.value = (1..10).firstOrNull { it.toString() !in completedChapters.value } ?: 10
                        }, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(purple))) { Icon(Icons.Outlined.Send, null, tint=Color.White); Spacer(Modifier.width(8.dp)); Text("Send", color=Color.White) }
                        Spacer(Modifier.width(10.dp))
                        Text(if (node.isVision) "[High Importance Moment]" else "[SLM Only]", color = Color(0xFF9FB2FF), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }.map { it.measure(Constraints(maxWidth = maxW)) }
        // This is the same max-or-zero rule used for the header slot.
        val cardH = cardPlaceables.maxOfOrNull { it.height } ?: 0

        // Worked example at density 2 with maxH 2000, header 120 and card 900: the gaps are 16 and
        // 24 px, so 2000-120-16-24-900 = 940. The 460dp cap is 920 px, so targetImageH is 920. A
        // negative remainder becomes 0.
        val remainingForImage = (maxH - headerH - spacerHeaderToImage - spacerImageToCard - cardH).coerceAtLeast(0)
        val targetImageH = remainingForImage.coerceAtMost(imageMaxPx)

        // Subcompose image with a stable key; its height is capped to the remaining space
        val imagePlaceables = scope.subcompose("image") {
            Card(shape = RoundedCornerShape(12.dp)) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(Color(purple))
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (bmp != null) {
                        // The card is measured no taller than targetImageH, so the bitmap gets
                        // that height less the 16dp padding on each side.
                        Image(bmp, contentDescription = "Scene art", modifier = Modifier.fillMaxWidth().heightIn(max = with(scope) { targetImageH.toDp() }), contentScale = ContentScale.Fit)
                    } else {
                        Text("No image", color = Color.White)
                    }
                }
            }
        }.map { it.measure(Constraints.fixedWidth(maxW).copy(minHeight = 0, maxHeight = targetImageH)) }
        val imageH = imagePlaceables.maxOfOrNull { it.height } ?: 0

        // The reported size is always maxW by maxH, whatever the slots add up to. When the
        // remainder was 0, the card is still placed at its full measured height below the image.
        return scope.layout(maxW, maxH) {
            // y is the running top edge and starts at the top of the layout.
            var y = 0
            headerPlaceables.forEach { pl -> pl.placeRelative(0, y) }
            // Moving y down by the header height plus the 8dp gap puts the image directly below
            // the header.
            y += headerH + spacerHeaderToImage
            imagePlaceables.forEach { pl -> pl.placeRelative(0, y) }
            // The card starts below the image's measured height, which can be less than
            // targetImageH, plus the 12dp gap.
            y += imageH + spacerImageToCard
            cardPlaceables.forEach { pl -> pl.placeRelative(0, y) }
        }
    }
}

/** Header text of the story mode: the number of levels. */
private fun headerLabel(maxLevel: Int): String = "Levels: $maxLevel"

/** The node's summary on a strip of its own. */
@Composable
private fun SummaryStrip(summary: String, ctx: Context) {
    // The strip uses the same dark fill and 8dp corners as the info message strip in the card.
    Surface(color = Color(0xFF2A2438), shape = RoundedCornerShape(8.dp)) {
        Text(summary, color = Color(0xFFEEDCFF), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(8.dp))
    }
}

/** The node's tags in one row that scrolls sideways. */
@Composable
private fun TagsCarousel(tags: List<String>, background: Color, foreground: Color) {
    // Neighbouring tags are spaced 6dp apart.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // No key is given, so each tag item is identified by its position in the list.
        items(tags) { tag ->
            Surface(color = background, shape = RoundedCornerShape(12.dp)) {
                Text(tag, color = foreground, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
            }
        }
    }
}
