package com.dranelia.goddessaira.domain

/**
 * A scene keyed by id, with its image, body text and choices. The story-mode view also reads a
 * title, SLM/vision badges, a summary, tags and the id that its Send button moves to; each has a
 * default, so a plain scene needs only the first four.
 */
data class VNNode(
    val id: String,
    val image: String,
    val body: String,
    val choices: List<VNChoice>,
    val title: String = "",
    val isSlm: Boolean = false,
    val isVision: Boolean = false,
    val summary: String = "",
    val tags: List<String> = emptyList(),
    val nextId: String? = null
)
