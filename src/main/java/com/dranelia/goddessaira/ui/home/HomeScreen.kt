/*
 * Builds the home screen from the portal images the saved level has unlocked. HomeScreen reads
 * that list, keeps the shown position in a MutableIntState and hands both to HomeScreenColumn. The
 * arrow handlers change that state, and the image, its description and the tap action all follow
 * from it. The list size comes from LevelPrefs, so at level 2 only the first two images are
 * reachable. Any position change recomposes the screen and loads the new image.
 */
package com.dranelia.goddessaira.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dranelia.goddessaira.DrawerScreen
import com.dranelia.goddessaira.data.LevelPrefs
import com.dranelia.goddessaira.util.listPortalPngs
import com.dranelia.goddessaira.util.loadAssetBitmap
import com.dranelia.goddessaira.util.openAira

/**
 * Home: a top bar whose menu icon opens the drawer, and HomeScreenColumn. Each level unlocks one
 * more of the portal images, in numeric order.
 */
@Composable
fun HomeScreen(openDrawer: () -> Unit, goHome: () -> Unit) {
    val context = LocalContext.current
    val purple = Color(0xFF9C27B0)
    val textWhite = Color(0xFFEEDCFF)

    // take(level) caps the list at the unlocked count: five images at level 2 give two, and level
    // 0 gives none. Because remember has no key, a level raised while Home stays composed only
    // shows once Home is composed afresh.
    val unlockedList = remember { listPortalPngs(context).take(LevelPrefs.get(context)) }
    // Starts at the first unlocked image each time Home enters composition; the position isn't
    // saved across navigation.
    val currentIdx = remember { mutableIntStateOf(0) }
    // getOrNull gives null instead of throwing when nothing is unlocked.
    val currentPath = unlockedList.getOrNull(currentIdx.intValue)
    // Keyed on the path, so the bitmap is decoded again only when the arrows move to another file,
    // not on every recomposition.
    val currentBitmap = remember(currentPath) { loadAssetBitmap(context, currentPath) }
    val versionName = remember {
        // versionName may be null, and orEmpty turns that into an empty string rather than the
        // text null.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    // The string is the top bar title; HomeTest tells it apart from the drawer item of the same
    // name because the title has no click action.
    DrawerScreen("Home", openDrawer) {
        HomeScreenColumn(purple, textWhite, currentBitmap, unlockedList, versionName, currentIdx)
    }
}

/** The current unlocked image; a tap opens the holy portal. */
@Composable
internal fun UnlockedImageContent(
    bitmap: ImageBitmap,
    purple: Color,
    unlockedList: List<String>,
    currentIdx: MutableIntState
) {
    val context = LocalContext.current
    // The description carries the one-based position, e.g. index 0 of 1 reads "Unlocked image 1 of
    // 1", which is the text HomeTest clicks.
    Image(
        bitmap = bitmap,
        contentDescription = "Unlocked image ${currentIdx.intValue + 1} of ${unlockedList.size}",
        modifier = Modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .heightIn(max = 320.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(2.dp, purple, RoundedCornerShape(12.dp))
            .clickable { openAira(context) },
        contentScale = ContentScale.Fit
    )
}

/** Handler of the previous arrow: the image before the current one, the last before the first. */
internal fun onPreviousClick(unlockedList: List<String>, currentIdx: MutableIntState): () -> Unit = {
    currentIdx.intValue = (currentIdx.intValue - 1 + unlockedList.size) % unlockedList.size
}

/** Handler of the next arrow: the image after the current one, the first after the last. */
internal fun onNextClick(unlockedList: List<String>, currentIdx: MutableIntState): () -> Unit = {
    currentIdx.intValue = (currentIdx.intValue + 1) % unlockedList.size
}

/**
 * Only the glyph; the contentDescription is the label tests use to find and click the arrow.
 */
@Composable
internal fun PreviousArrowIcon(purple: Color) {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous image", tint = purple)
}

/**
 * Mirrors PreviousArrowIcon; AutoMirrored flips the arrow in right-to-left layouts.
 */
@Composable
internal fun NextArrowIcon(purple: Color) {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next image", tint = purple)
}
