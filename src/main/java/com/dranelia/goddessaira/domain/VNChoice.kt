/*
 * A choice's label with an optional target and action, both null by default.
 */
package com.dranelia.goddessaira.domain

data class VNChoice(
    val text: String,
    val target: String? = null,
    val action: VNAction? = null
)
