/*
 * Stores finished chapter numbers as a string set in private preferences; adding reads the set,
 * copies it, appends one entry and writes it back asynchronously.
 */
package com.dranelia.goddessaira.data

import android.content.Context

object ChapterPrefs {
    private const val NAME = "aira_chapter_prefs"
    private const val KEY_COMPLETED = "completed_chapters"

    fun getCompleted(ctx: Context): Set<String> {
        val sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        return sp.getStringSet(KEY_COMPLETED, emptySet()) ?: emptySet()
    }

    fun addCompleted(ctx: Context, chapter: Int) {
        // Copy first, since the set read from preferences must not be edited in place.
        val set = getCompleted(ctx).toMutableSet()
        set.add(chapter.toString())
        val sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        sp.edit().putStringSet(KEY_COMPLETED, set).apply()
    }
}
