package com.dranelia.goddessaira.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dranelia.goddessaira.MainActivity
import com.dranelia.goddessaira.data.LevelPrefs
import com.dranelia.goddessaira.data.VNPrefs
import com.dranelia.goddessaira.domain.CODE_SEQUENCE

/* ============================
   ROUTE FLOW HELPERS
   ============================ */

fun openAira(ctx: Context) {
    val url = "https://profile.example/creator"
    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * CLEAR_TASK only works with NEW_TASK; together they drop the task and start MainActivity fresh.
 */
fun restartAppNow(ctx: Context) {
    val i = Intent(ctx, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    ctx.startActivity(i)
}

/**
 * Validates the entered code against the expected step index,
 * advances level (LevelPrefs) and VN node (VNPrefs) if correct.
 */
fun validateAndMaybeAdvance(ctx: Context, input: String, expectedIndex: Int): String? {
    // Returns null on success, else a message. Reused codes are reported before wrong-position
    // codes.
    val maxLevel = CODE_SEQUENCE.size
    val levelNow = LevelPrefs.get(ctx)
    if (levelNow >= maxLevel) return "You are already at the maximum level."
    if (input.isEmpty()) return "Password cannot be empty."

    // Reject reusing codes of already solved steps
    if (CODE_SEQUENCE.take(levelNow).contains(input)) {
        return "This code was already used at a previous step."
    }

    val idx = CODE_SEQUENCE.indexOf(input)
    if (idx >= 0 && idx != expectedIndex) {
        return if (idx < expectedIndex) "This code belongs to an earlier step (#${idx + 1})."
        else "This code belongs to a later step (#${idx + 1}). Enter codes in order."
    }

    // expectedIndex must lie within CODE_SEQUENCE, or this indexing throws.
    if (input != CODE_SEQUENCE[expectedIndex]) return "Invalid code."

    // Valid: advance level & sync VN node
    LevelPrefs.set(ctx, levelNow + 1)
    // Node follows the new level: level 2 becomes 3 and sets chapter_3.
    VNPrefs.setNode(ctx, "chapter_" + (levelNow + 1))
    return null
}
