/*
 * Draws the privacy texts as one scrolling page that is used twice. As a consent gate, its footer
 * is an accept button. As an information page reached from More, it has a back arrow that pops the
 * navigation stack. Both callers go through one private page builder, so the five sections and
 * their order are the same in each.
 */
package com.example.pullit.ui.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary

/** The first-run gate: the privacy texts and one button that accepts them. */
@Composable
fun PrivacyConsentScreen(onAccept: () -> Unit) {
    // The accept button is passed as the footer, so it sits after the last section. No onBack is
    // given, so the page offers no other way out.
    PrivacyPage {
        Button(
            onClick = onAccept,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primary),
        ) { Text(LocalStrings.current.privacyAgreeButton) }
    }
}

/** The same texts, read from More, with a way back. */
@Composable
fun PrivacyInfoScreen(navController: NavHostController) {
    // No footer is given, so the page ends at the last section. Back pops one entry from the
    // navigation stack.
    PrivacyPage(onBack = { navController.popBackStack() })
}

@Composable
private fun PrivacyPage(onBack: (() -> Unit)? = null, footer: @Composable ColumnScope.() -> Unit = {}) {
    val s = LocalStrings.current
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // onBack defaults to null, and only a non-null value adds the arrow.
            if (onBack != null) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, s.back) }
            }
            Text(s.privacyTitle, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(s.privacySubtitle, color = textSecondary)
            // Title and detail pairs, drawn in list order, each title above its detail.
            listOf(
                s.privacyLocalStorageTitle to s.privacyLocalStorageDetail,
                s.privacyDataSentTitle to s.privacyDataSentDetail,
                s.privacyThirdPartyTitle to s.privacyThirdPartyDetail,
                s.privacyDataDeletionTitle to s.privacyDataDeletionDetail,
                s.privacyEncryptionTitle to s.privacyEncryptionDetail,
            ).forEach { (title, detail) ->
                Text(title, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                Text(detail, color = textSecondary, fontSize = 15.sp)
            }
            // footer runs in the Column's scope, so whatever it adds gets the same 12 dp spacing
            // after the last detail.
            footer()
        }
    }
}
