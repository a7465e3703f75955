/*
 * Drives Home through the real activity. The tests cover opening and closing the drawer, moving to
 * other screens and back, the empty and single-image states at levels 0 and 1, and the wrap-around
 * arrows at level 2. Back goes through the activity's OnBackPressedDispatcher, so the app's back
 * handlers run the same way as for a system back press.
 */
package com.dranelia.goddessaira

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {
    /**
     * Calls the dispatcher on the activity thread, so any registered back callback handles it
     * rather than finishing the activity outright.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun drawerOpensEachScreenAndBackReturnsHome() {
        launch()
        compose.onNodeWithContentDescription("Open Menu").performClick()
        compose.onNodeWithText("Goddess Aira").assertIsDisplayed()
        compose.onNodeWithContentDescription("Close Menu").performClick()
        // The drawer stays in the tree when closed, so the check is that it isn't displayed rather
        // than that it doesn't exist.
        compose.onNodeWithText("Goddess Aira").assertIsNotDisplayed()

        goTo("Tribute Portal")
        compose.onNodeWithText("Empress Vela").assertIsDisplayed()
        back()
        compose.onNodeWithText("Current Level: 0 / 5").assertIsDisplayed()

        goTo("Adept’s Visual Novel")
        compose.onNodeWithText("Visual Novel").assertIsDisplayed()
        back()
        compose.onNodeWithText("Current Level: 0 / 5").assertIsDisplayed()

        goTo("Tribute Portal")
        goTo("Home")
        // Two nodes read Home, the drawer item and the top bar title; leaving out clickable ones
        // picks the title and proves the screen switched.
        compose.onNode(hasText("Home") and !hasClickAction()).assertIsDisplayed()
        compose.onNodeWithText("Current Level: 0 / 5").assertIsDisplayed()
    }

    @Test
    fun homeShowsTheVersionAndTheUnlockedImageOpensThePortal() {
        // At level 0 the list is empty, so the hint replaces the image and no arrows are drawn.
        launch(level = 0)
        compose.onNodeWithText("v1.0").assertIsDisplayed()
        compose.onNodeWithText("No images unlocked yet. Enter the first password to reach Level 1.").assertIsDisplayed()
        compose.onNodeWithContentDescription("Next image").assertDoesNotExist()
        // Closed before the second launch because launch replaces the scenario field, and the
        // @After only closes the last one.
        scenario.close()

        launch(level = 1)
        compose.onNodeWithText("No images unlocked yet", substring = true).assertDoesNotExist()
        // With a single unlocked image no arrows appear, so paging never runs on a one-item list.
        compose.onNodeWithContentDescription("Next image").assertDoesNotExist()
        compose.onNodeWithContentDescription("Unlocked image 1 of 1").performClick()
        // The tap starts a view intent for the portal profile; nextStarted pops it from
        // Robolectric's started-activity queue.
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://profile.example/creator", intent.dataString)
    }

    @Test
    fun arrowsPageThroughTheUnlockedImagesAndWrap() {
        // Level 2 gives two images; next from 2 wraps to 1 ((1+1)%2 = 0), and previous from 1
        // wraps to 2 ((0-1+2)%2 = 1).
        launch(level = 2)
        compose.onNodeWithText("1 / 2").assertIsDisplayed()
        compose.onNodeWithContentDescription("Next image").performClick()
        compose.onNodeWithText("2 / 2").assertIsDisplayed()
        compose.onNodeWithContentDescription("Next image").performClick()
        compose.onNodeWithText("1 / 2").assertIsDisplayed()
        compose.onNodeWithContentDescription("Previous image").performClick()
        compose.onNodeWithText("2 / 2").assertIsDisplayed()
    }
}
