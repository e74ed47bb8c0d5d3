package com.example.pullit.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Asks a new account for its display name (two characters at least) before the app opens. */
@Composable
fun DisplayNameSetupScreen(authManager: AuthManager, onSetupComplete: () -> Unit) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val trimmed = name.trim()

    Column(
        Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 96.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(strings.whatShouldWeCallYou, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(strings.pickDisplayName, color = textSecondary, textAlign = TextAlign.Center)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            placeholder = { Text(strings.displayNamePlaceholder) },
            supportingText = { Text(strings.atLeast2Chars) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        errorMessage?.let { Text(it, color = error, fontSize = 14.sp) }
        Button(
            onClick = {
                saving = true
                errorMessage = null
                scope.launch {
                    try {
                        authManager.updateDisplayName(trimmed)
                        onSetupComplete()
                    } catch (e: Exception) {
                        errorMessage = friendlyAuthError(e, strings)
                    }
                    saving = false
                }
            },
            enabled = !saving && trimmed.length >= 2,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary),
        ) {
            if (saving) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text(strings.continueBtn)
        }
    }
}
