/*
 * Sealed set of update dialog states, so a when over them can be exhaustive; Downloading's percent
 * is nullable.
 */
package com.example.pullit.ui.navigation

internal sealed interface UpdateDialogState {
    data object Available : UpdateDialogState

    data class Downloading(val percent: Int?) : UpdateDialogState

    data object AwaitingInstallPermission : UpdateDialogState

    data object Failed : UpdateDialogState
}
