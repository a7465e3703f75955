/*
 * Dismisses the error dialog by running the stored action, if any, and then clearing the dialog
 * message.
 */
package com.dranelia.goddessaira.ui.vn

import androidx.compose.runtime.MutableState

internal class ErrorDialogDismiss(
    private val errorDialogAction: MutableState<(() -> Unit)?>,
    private val showErrorDialog: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        errorDialogAction.value?.invoke()
        showErrorDialog.value = null
    }
}
