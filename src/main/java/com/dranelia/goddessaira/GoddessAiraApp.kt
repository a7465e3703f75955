/*
 * Owns one process-wide background music player that loops quietly and follows the app's
 * visibility. onCreate prepares it asynchronously from an asset. A process lifecycle observer sets
 * the shared isForeground flag and starts or pauses playback. The prepared listener also reads
 * that flag, so music begins only if the app is visible when preparation ends. Both fields live in
 * the companion object, where other code can reach them.
 */
package com.dranelia.goddessaira

import android.app.Application
import android.media.MediaPlayer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class GoddessAiraApp : Application() {
    override fun onCreate() {
        super.onCreate()

        if (backgroundMusicPlayer == null) {
            backgroundMusicPlayer = MediaPlayer()
            try {
                val afd = assets.openFd("audio/background.mp3")
                backgroundMusicPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // MediaPlayer allows the caller to close the descriptor once setDataSource has
                // returned.
                afd.close()
                backgroundMusicPlayer?.isLooping = true
                backgroundMusicPlayer?.setVolume(0.25f, 0.25f)
                backgroundMusicPlayer?.setOnPreparedListener { mp ->
                    if (isForeground) mp.start()
                }
                // Preparing asynchronously keeps onCreate from blocking. Playback then starts
                // either in the listener above or on the next onStart.
                backgroundMusicPlayer?.prepareAsync()
            } catch (e: Exception) {
                // On any failure, such as a missing asset, the player is released and nulled, so
                // every later safe-call on it does nothing.
                e.printStackTrace()
                backgroundMusicPlayer?.release()
                backgroundMusicPlayer = null
            }
        }

        // Pauzeer/hervat muziek bij app-in/-uit (ProcessLifecycleOwner)
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                isForeground = true
                try {
                    // Calling start before preparation finishes throws IllegalStateException,
                    // which is swallowed below. Since isForeground is already true at that point,
                    // the prepared listener starts playback afterwards.
                    if (backgroundMusicPlayer?.isPlaying == false &&
                        backgroundMusicPlayer?.isLooping == true
                    ) {
                        backgroundMusicPlayer?.start()
                    }
                } catch (_: IllegalStateException) { /* not prepared yet */ }
            }
            override fun onStop(owner: LifecycleOwner) {
                isForeground = false
                backgroundMusicPlayer?.takeIf { it.isPlaying }?.pause()
            }
        })
    }

    companion object {
        // mag later null zijn
        var backgroundMusicPlayer: MediaPlayer? = null

        /**
         * Volatile, so a write from a lifecycle callback is seen by any thread that reads it.
         */
        @Volatile
        var isForeground: Boolean = false
    }
}
