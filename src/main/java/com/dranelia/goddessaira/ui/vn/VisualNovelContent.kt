/*
 * Packages the visual novel screen as a composable value: invoking it runs a SubcomposeLayout that
 * fills the available space with 16dp padding, and hands all measuring to VisualNovelLayout,
 * passing the same eleven values through unchanged.
 */
package com.dranelia.goddessaira.ui.vn

import android.content.Context

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.dp

import com.dranelia.goddessaira.domain.VNNode

internal class VisualNovelContent(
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
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        // The padding is applied after fillMaxSize, so the constraints that VisualNovelLayout
        // receives already leave out 16dp on every side.
        SubcomposeLayout(Modifier.fillMaxSize().padding(16.dp), VisualNovelLayout(maxLevel, purple, unlockedLevel, node, ink, info, ctx, nodeId, currentChapter, completedChapters, bmp))
    }
}
