/*
 * Persists one level value in private preferences, defaulting to 0 when none is saved.
 */
package com.dranelia.goddessaira.data

import android.content.Context
import com.dranelia.goddessaira.domain.CODE_SEQUENCE

object LevelPrefs {
    private const val NAME = "aira_level_prefs"
    private const val KEY_LEVEL = "level"

    fun get(ctx: Context): Int =
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(KEY_LEVEL, 0)

    /**
     * Clamps to 0..CODE_SEQUENCE.size: with five codes, 7 stores 5 and any negative stores 0.
     */
    fun set(ctx: Context, value: Int) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_LEVEL, value.coerceIn(0, CODE_SEQUENCE.size)).apply()
    }
}
