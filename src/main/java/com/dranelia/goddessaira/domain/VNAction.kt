/*
 * The three actions a choice can carry in its action field.
 */
package com.dranelia.goddessaira.domain

enum class VNAction { DIE, PAY, ENTER_CODE }
