package com.example.pullit.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * E-mail sign-in and sign-up, and the password reset. After a sign-in (or a sign-up that
 * needs no confirmation) it hands on to [onNeedsDisplayName] when the account has no name yet,
 * else to [onSignedIn].
 */
@Composable
fun AuthScreen(
    authManager: AuthManager,
    onSignedIn: () -> Unit,
    onNeedsDisplayName: () -> Unit,
) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val isSignUp = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val emailSignUpSuccess = remember { mutableStateOf(false) }
    val showReset = remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 64.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(strings.pullitRecipes, fontSize = 30.sp, fontWeight = FontWeight.Bold, color = primary)
        Text(strings.yourRecipeCompanion, color = textSecondary)

        if (showReset.value) {
            ResetPassword(authManager, email.value, onBack = { showReset.value = false })
            return@Column
        }
        if (emailSignUpSuccess.value) {
            Text(strings.checkYourEmail, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Text(strings.verificationSent, color = textSecondary, textAlign = TextAlign.Center)
            TextButton(onClick = {
                emailSignUpSuccess.value = false
                isSignUp.value = false
            }) { Text(strings.backToLogin, color = primary) }
            return@Column
        }

        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text(strings.email) },
            placeholder = { Text(strings.emailPlaceholder) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text(strings.password) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        errorMessage.value?.let { Text(it, color = error, fontSize = 14.sp, textAlign = TextAlign.Center) }

        Button(
            onClick = {
                scope.launch {
                    signInOrUpAction(
                        authManager, strings, isLoading, errorMessage, isSignUp, email, password, emailSignUpSuccess,
                    )
                    // The sign-in call may resume off the main thread; navigation must run on it.
                    if (authManager.isAuthenticated.value) withContext(Dispatchers.Main) {
                        if (authManager.needsDisplayName.value) onNeedsDisplayName() else onSignedIn()
                    }
                }
            },
            enabled = !isLoading.value && email.value.isNotBlank() && password.value.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary),
        ) {
            if (isLoading.value) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(if (isSignUp.value) strings.signUp else strings.signIn)
            }
        }
        TextButton(onClick = {
            isSignUp.value = !isSignUp.value
            errorMessage.value = null
        }) {
            Text(if (isSignUp.value) strings.alreadyHaveAccount else strings.dontHaveAccount, color = primary)
        }
        if (!isSignUp.value) {
            TextButton(onClick = { showReset.value = true }) { Text(strings.forgotPassword, color = textSecondary) }
        }
    }
}

/** The reset form shown in place of sign-in; the link goes to [initialEmail] unless it is changed. */
@Composable
private fun ResetPassword(authManager: AuthManager, initialEmail: String, onBack: () -> Unit) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    val resetEmail = remember { mutableStateOf(initialEmail) }
    val resetSent = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }

    Text(if (resetSent.value) strings.resetSent else strings.resetPasswordTitle, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    if (resetSent.value) {
        Text(strings.resetSentMessage, color = textSecondary, textAlign = TextAlign.Center)
    } else {
        Text(strings.resetPasswordMessage, color = textSecondary, textAlign = TextAlign.Center)
        OutlinedTextField(
            value = resetEmail.value,
            onValueChange = { resetEmail.value = it },
            placeholder = { Text(strings.emailPlaceholder) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        errorMessage.value?.let { Text(it, color = error, fontSize = 14.sp) }
        Button(
            onClick = {
                sending.value = true
                errorMessage.value = null
                scope.launch {
                    resetPasswordAction(authManager, strings, resetEmail, resetSent, errorMessage)
                    sending.value = false
                }
            },
            enabled = !sending.value && resetEmail.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary),
        ) { Text(strings.sendResetLink) }
    }
    TextButton(onClick = onBack) { Text(strings.backToLogin, color = primary) }
}
