package com.example.pullit.ui.components

/** How [IOSAlertDialog] draws an action: plain, as the bold cancel action shown last, or in the error colour. */
enum class IOSDialogActionStyle { Regular, Cancel, Destructive }

/** One button row of [IOSAlertDialog]. */
data class IOSDialogAction(
    val title: String,
    val style: IOSDialogActionStyle = IOSDialogActionStyle.Regular,
    val onClick: () -> Unit,
)
