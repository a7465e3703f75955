/*
 * Keeps at most one scheduled date in private shared preferences, stored as LocalDate's ISO text.
 * get returns null when the key is unset or the text can't be parsed, while set and clear write in
 * the background through apply.
 */
package com.dranelia.goddessaira

import android.content.Context

import java.time.LocalDate

object AiraPrefs {
    private const val FILE = "aira_prefs"
    private const val KEY = "scheduled_date"

    fun get(context: Context): LocalDate? {
        val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        val s = p.getString(KEY, null) ?: return null
        // Malformed stored text yields null instead of throwing.
        return runCatching { LocalDate.parse(s) }.getOrNull()
    }

    fun set(context: Context, date: LocalDate) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().putString(KEY, date.toString()).apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().remove(KEY).apply()
    }
}
