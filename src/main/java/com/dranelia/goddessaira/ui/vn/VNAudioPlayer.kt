/*
 * Plays a chapter's bundled audio by copying the first matching asset into the cache dir and
 * playing that copy through one MediaPlayer held in mp. Starting new audio releases the previous
 * player; completion or error releases the player, clears mp if still current, and deletes the
 * copy.
 */
package com.dranelia.goddessaira.ui.vn

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import com.dranelia.goddessaira.util.Assets
import java.io.File
import java.io.FileOutputStream

/**
 * Minimal audio helper: plays "assets/audio/audio<chapter>.*" (mp3/m4a/ogg/wav),
 * copying to cache first because MediaPlayer needs a real file path.
 */
internal class VNAudioPlayer(
    private val appCtx: Context
) {
    private var mp: MediaPlayer? = null

    fun playChapterAudio(chapter: Int) {
        val base = "audio${chapter}"
        val candidates = listOf("mp3","m4a","ogg","wav").map { "audio/$base.$it" }
        // List order sets priority: with audio2.mp3 and audio2.ogg both present, the mp3 plays; if
        // none exists, nothing happens.
        val found = candidates.firstOrNull { Assets.exists(appCtx, it) } ?: return
        playFromAssets(found)
    }

    private fun playFromAssets(assetPath: String) {
        try {
            val name = assetPath.substringAfterLast('/')
            val outFile = File(appCtx.cacheDir, "vn_$name")
            appCtx.assets.open(assetPath).use { i -> FileOutputStream(outFile).use { o -> i.copyTo(o) } }
            release()
            MediaPlayer().also { mp = it }.apply {
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                setDataSource(outFile.absolutePath)
                // The identity check stops an older player's callback from clearing a newer player
                // held in mp.
                setOnCompletionListener { try { it.release() } catch (e: Throwable) {}; if (mp === it) mp = null; outFile.delete() }
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                setOnErrorListener { m, _, _ -> try { m.release() } catch (e: Throwable) {}; if (mp === m) mp = null; outFile.delete(); true }
                prepare(); start()
            }
        } catch (e: Throwable) { release() }
    }

    fun release() { try { mp?.release() } catch (e: Throwable) {} ; mp = null }
}
