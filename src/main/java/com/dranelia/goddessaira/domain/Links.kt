package com.dranelia.goddessaira.domain

/**
 * Patreon post links.
 */
val PATREON_LINKS = listOf(
    "https://www.patreon.com/posts/137020362",
    "https://www.patreon.com/posts/137020379",
    "https://www.patreon.com/posts/137020389",
    "https://www.patreon.com/posts/137020410",
    "https://www.patreon.com/posts/137020412",
)
