package com.example.pullit.ui.components

import androidx.compose.runtime.Composable

/**
 * The choices that a control opens on a tap, in an [IOSAlertDialog] titled [title]: one row per
 * choice, then [cancel]. A picked choice closes the dialog through [onDismiss], then runs.
 */
@Composable
fun IOSChoiceDialog(title: String, choices: List<IOSDialogAction>, cancel: String, onDismiss: () -> Unit) = IOSAlertDialog(
    onDismissRequest = onDismiss,
    title = title,
    actions = choices.map { choice -> choice.copy(onClick = { onDismiss(); choice.onClick() }) } +
        IOSDialogAction(cancel, IOSDialogActionStyle.Cancel, onDismiss),
)
