package com.dranelia.goddessaira.domain

/**
 * A scene keyed by id, with its image, body text and choices.
 */
data class VNNode(
    val id: String,
    val image: String,
    val body: String,
    val choices: List<VNChoice>
)
