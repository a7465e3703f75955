/*
 * Lays out the home screen as one centered, top-aligned column: a heart badge carrying the version
 * name, welcome and instruction text, the stored level against the total code count, and then
 * either the current unlocked image with an optional pager or a placeholder message. The caller
 * owns currentIdx, a MutableIntState shared by the image content and both arrow handlers. Reading
 * its value here makes the counter recompose whenever any of them changes it.
 */
package com.dranelia.goddessaira.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dranelia.goddessaira.data.LevelPrefs
import com.dranelia.goddessaira.domain.CODE_SEQUENCE

@Composable
internal fun HomeScreenColumn(
    purple: Color,
    textColor: Color,
    currentBitmap: ImageBitmap?,
    unlockedList: List<String>,
    versionName: String,
    currentIdx: MutableIntState
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(16.dp))

        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Rounded.Favorite,
                contentDescription = null,
                modifier = Modifier.size(160.dp),
                tint = purple
            )
            // Drawn over the 160dp heart and shifted 10dp up from the Box centre; with versionName
            // "1.2" it reads v1.2.
            Text(
                text = "v$versionName",
                modifier = Modifier.offset(y = (-10).dp),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(12.dp))

        Text(text = "Welcome to the Sanctum.", color = purple, fontSize = 20.sp)
        Spacer(Modifier.height(6.dp))

        Text(text = "Use the left sidebar to enter the Tribute Portal and the Visual Novel.\nEnter the five codes in order(in Tribute Portal).\nEach level unlock new images on the home and deepens your path(a new chapter in the visual novel).", color = textColor, fontSize = 12.sp)

        Spacer(Modifier.height(20.dp))

        val context = LocalContext.current
        // Read during composition without remember, so every recomposition queries the preference
        // again.
        val currentLevel = LevelPrefs.get(context)

        // Shows the stored level against the number of codes; if LevelPrefs returns 2 and
        // CODE_SEQUENCE holds five entries, this reads Current Level: 2 / 5.
        Text(
            text = "Current Level: $currentLevel / ${CODE_SEQUENCE.size}",
            color = purple,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(Modifier.height(12.dp))

        Text(text = "All taps open the holy portal.", color = purple, fontSize = 14.sp)

        // A null bitmap takes the placeholder branch even when unlockedList is non-empty, and
        // because the pager is nested here it never appears without an image.
        if (currentBitmap != null) {
            // Spans the full width, so the image content composes inside a scope whose constraints
            // carry the available width.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                UnlockedImageContent(
                    bitmap = currentBitmap,
                    purple = purple,
                    unlockedList = unlockedList,
                    currentIdx = currentIdx
                )
            }

            // Pager controls only when there is more than one unlocked image
            if (unlockedList.size > 1) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onPreviousClick runs during composition with the list and the shared index,
                    // and the function it returns becomes the click handler, rebuilt on each
                    // recomposition.
                    IconButton(
                        onClick = onPreviousClick(unlockedList, currentIdx)
                    ) {
                        PreviousArrowIcon(purple = purple)
                    }
                    // Converts the zero-based index to one-based, so index 0 of a three-item list
                    // reads 1 / 3.
                    Text(
                        text = "${currentIdx.intValue + 1} / ${unlockedList.size}",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = textColor,
                        fontSize = 16.sp
                    )
                    // Mirrors the previous button, building its handler from onNextClick with the
                    // same list and index state.
                    IconButton(
                        onClick = onNextClick(unlockedList, currentIdx)
                    ) {
                        NextArrowIcon(purple = purple)
                    }
                }
            }
        } else {
            // Reached only when currentBitmap is null.
            Spacer(Modifier.height(12.dp))
            Text(
                text = "No images unlocked yet. Enter the first password to reach Level 1.",
                color = textColor,
                fontSize = 13.sp
            )
        }
    }
}
