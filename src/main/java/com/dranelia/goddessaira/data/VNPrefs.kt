/*
 * Saves, reads and removes one story node id in a private preferences file; getNode yields null
 * when no id was saved or after clear has removed the key.
 */
package com.dranelia.goddessaira.data

import android.content.Context

object VNPrefs {
    private const val NAME = "aira_vn_prefs"
    private const val KEY_NODE = "node"

    fun getNode(ctx: Context): String? =
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_NODE, null)

    fun setNode(ctx: Context, id: String) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY_NODE, id).apply()
    }

    fun clear(ctx: Context) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(KEY_NODE).apply()
    }
}
