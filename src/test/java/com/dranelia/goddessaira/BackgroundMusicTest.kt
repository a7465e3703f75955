/*
 * Starts the app through the androidx startup provider and the launcher activity with a fake media
 * decoder. It checks that the static background player loops, plays at volume 0.25, pauses when
 * the activity stops and resumes with it.
 */
package com.dranelia.goddessaira

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundMusicTest {
    // The application is created only when first asked for, so the media info is there before
    // GoddessAiraApp.onCreate opens audio/background.mp3, as a device's decoder would be.
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun backgroundMusicLoopsAtAQuarterVolumeWhileTheAppIsInTheForeground() {
        // Every data source reports a 60 s track with no preparation delay, so prepare completes
        // when the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // The player is static and outlives a test, so it's cleared to make sure the assertion
        // reads one created in this run.
        GoddessAiraApp.backgroundMusicPlayer = null
        // Runs the manifest's startup initializers as a real launch would; the authority must
        // match the manifest entry.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dranelia.goddessaira.androidx-startup")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Throws if nothing created the player during startup.
        val player = GoddessAiraApp.backgroundMusicPlayer!!
        assertTrue(player.isLooping)
        assertEquals(0.25f, shadowOf(player).leftVolume)
        assertTrue(player.isPlaying)

        // CREATED stops the activity, which counts as leaving the foreground.
        scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(player.isPlaying)

        scenario.moveToState(Lifecycle.State.RESUMED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(player.isPlaying)
    }
}
