/*
 * Three navigation destinations, each carrying a display title string.
 */
package com.dranelia.goddessaira

enum class NavDest(val title: String) { HOME("Home"), PORTAL("Tribute Portal"), NOVEL("Adept’s Visual Novel") }
