package com.example.pullit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.IOSRadius

/** The drag handle at the top of an iOS sheet: a short grey pill. */
@Composable
fun IOSGrabber(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .padding(vertical = 6.dp)
            .size(width = 36.dp, height = 5.dp)
            .clip(RoundedCornerShape(2.5.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)),
    )
}

/** iOS-style bottom sheet: fully expanded, large top corners and the grabber as its handle. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IOSSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = IOSRadius.xl, topEnd = IOSRadius.xl),
        containerColor = MaterialTheme.colorScheme.surface,
        /**
         * Sheet slot content that draws only the grabber handle.
         */
        dragHandle = {
            IOSGrabber()
        },
        content = content,
    )
}
