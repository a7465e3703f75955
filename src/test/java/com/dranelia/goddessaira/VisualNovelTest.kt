/*
 * Walks through the visual novel screens. The tests play the intro chapter along a path of choices
 * to completion, and check locked chapters and their level-unlock dialog. They also cover a choice
 * that sends the story back to the intro, and the revelation that appears only once every chapter
 * is done. The fake media player records each data source it's given, so the test can check which
 * audio file a chapter played. Progress is read from VNPrefs for the current node and ChapterPrefs
 * for completed chapters.
 */
package com.dranelia.goddessaira

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dranelia.goddessaira.data.ChapterPrefs
import com.dranelia.goddessaira.data.VNPrefs
import com.dranelia.goddessaira.domain.PATREON_LINKS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

class VisualNovelTest : AppTest() {
    /**
     * Each test starts at the given level and reaches the chapter list through the drawer.
     */
    private fun openNovel(level: Int = 0) {
        launch(level)
        goTo("Adept’s Visual Novel")
    }

    /**
     * Clicks each choice text in order, one after another.
     */
    private fun choose(vararg choices: String) = choices.forEach { compose.onNodeWithText(it).performClick() }

    @Test
    fun introChapterPlaysItsAudioAndAPathOfChoicesCompletesIt() {
        val played = mutableListOf<DataSource>()
        // Records every source the player opens, each reported as a 1 s clip, so prepare succeeds.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1_000, 0) }
        openNovel()
        // The revelation stays hidden while any chapter is incomplete.
        compose.onNodeWithText("The Revelation").assertDoesNotExist()

        compose.onNodeWithText("Intro Chapter").performClick()
        compose.onNodeWithText("Intro Chapter").assertIsDisplayed()
        compose.onNodeWithText("At the threshold", substring = true).assertIsDisplayed()
        // The intro's audio plays from a file in the cache dir, not straight from assets.
        assertTrue(DataSource.toDataSource(File(app.cacheDir, "vn_audio0.mp3").absolutePath) in played)

        // One full path through the intro; the last choice goes back to the list and marks the
        // chapter done.
        choose("How do I earn it?", "Measure me, then.", "Repeat with conviction.",
            "Ask the direction it points now.", "Understood.", "Return to the chapter list.")
        // Completed chapters are stored as strings, so chapter 0 shows up as "0".
        assertEquals(setOf("0"), ChapterPrefs.getCompleted(app))
        compose.onNodeWithText("Visual Novel").assertIsDisplayed()
        compose.onNodeWithText("Intro Chapter").assertIsDisplayed()
    }

    @Test
    fun aLockedChapterOffersTheLinkForTheNextLevel() {
        openNovel(level = 1)
        // At level 1 the intro and chapter 1 are open, and four chapters show as locked.
        compose.onAllNodesWithText("Locked").assertCountEquals(4)
        compose.onNodeWithText("Chapter 2").performClick()
        compose.onNodeWithText("Level Unlock").assertIsDisplayed()
        compose.onNodeWithText("OK").performClick()
        // Confirming the dialog opens the link at the current level's index, here 1, and closes
        // the dialog.
        assertEquals(PATREON_LINKS[1], nextStarted()!!.dataString)
        compose.onNodeWithText("Level Unlock").assertDoesNotExist()
        compose.onNodeWithText("Chapter 1").performClick()
        compose.onNodeWithText("Chapter 1/5").assertIsDisplayed()
        compose.onNodeWithText("Door One parts", substring = true).assertIsDisplayed()
    }

    @Test
    fun aDeathChoiceGoesBackToTheIntroNode() {
        openNovel()
        compose.onNodeWithText("Intro Chapter").performClick()
        // This choice leads to a death node, which returns to the intro text.
        choose("This is dramatic nonsense.")
        compose.onNodeWithText("The Sanctum is quiet. The Adept’s gaze is patient. Begin again, but step with intention.").assertIsDisplayed()
        // The saved node goes back to intro, so reopening starts the chapter over.
        assertEquals("intro", VNPrefs.getNode(app))
        choose("Return to the chapter list.")
        compose.onNodeWithText("Visual Novel").assertIsDisplayed()
        // A death never marks the chapter complete, even after going back to the list.
        assertEquals(emptySet<String>(), ChapterPrefs.getCompleted(app))
    }

    @Test
    fun allChaptersCompletedOpenTheRevelation() {
        (0..5).forEach { ChapterPrefs.addCompleted(app, it) }
        openNovel(level = 5)
        compose.onNodeWithText("The Revelation").performClick()
        compose.onNodeWithText("Welcome Home My follower").assertIsDisplayed()
        assertEquals("end_game", VNPrefs.getNode(app))
    }
}
