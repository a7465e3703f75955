package com.dranelia.goddessaira.domain

/**
 * Level unlock codes, in order.
 */
val CODE_SEQUENCE = listOf(
    "level__1",
    "level_2_aira",
    "l3v3l_3_aira",
    "level_4_aira_4",
    "level_code_aira_5",
)
