/*
 * Lets the user create or join a shared space, or manage the one they belong to. The current group
 * comes from the group manager's state flow, and whether it is null decides between the join form
 * and the group details. Every create, join, leave or dissolve goes through the local run helper:
 * it sets busy, launches the action in the screen's coroutine scope, then refreshes membership
 * status via runSharedSpaceMutationSteps and turns any thrown failure into an error dialog. Leave
 * and dissolve first pass through a confirmation dialog. purgeSharedPlanData removes a group's
 * meal plans and grocery items from the local database.
 */
package com.example.pullit.ui.more

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.PullitApp
import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.GroupMember
import com.example.pullit.service.ApiError
import com.example.pullit.service.userMessage
import com.example.pullit.ui.SharedSpaceStrings
import com.example.pullit.ui.rememberFeatureStrings
import com.example.pullit.ui.theme.backgroundLight
import com.example.pullit.ui.theme.borderLight
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.surfaceLight
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Shared space screen. Without a group it offers creating a space or joining
 * one with a six-character invite code; with a group it shows the plan, the
 * member list and a leave (member) or dissolve (owner) action. Owners also see
 * the invite code with copy and share buttons.
 */
@Composable
fun SharedSpaceScreen(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps the same manager instances across recompositions, so PullitApp.get() is
    // looked up only on first composition.
    val groupManager = remember { PullitApp.get().groupManager }
    val membership = remember { PullitApp.get().membershipManager }
    // Collected as Compose state, so any emission from the manager recomposes the screen and can
    // switch between the join form and the group view.
    val group by groupManager.group.collectAsState()
    val scope = rememberCoroutineScope()
    val s = rememberFeatureStrings().sharedSpace

    // The holder objects are kept because JoinGroupAction and ResetCopiedAction receive the
    // MutableState itself rather than a copy of its value; the delegated vars give the composable
    // plain read and write access to the same state.
    val inputState = remember { mutableStateOf("") }
    var input by inputState
    // While true, the create, join, leave and dissolve buttons are disabled, which keeps a second
    // mutation from starting while one is running.
    var busy by remember { mutableStateOf(false) }
    val copiedState = remember { mutableStateOf(false) }
    var copied by copiedState
    // A non-null value shows the error dialog at the bottom of the screen; clearing it to null
    // hides the dialog.
    var error by remember { mutableStateOf<String?>(null) }
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmDissolve by remember { mutableStateOf(false) }

    // Runs [block] and then the best-effort membership step; a failure is shown as an error dialog.
    fun run(block: suspend () -> Unit) {
        // Set before launching, so the buttons are disabled from the next recomposition even if
        // the coroutine has not started yet.
        busy = true
        scope.launch {
            runCatching {
                // The status refresh runs only after block returns without throwing, and a
                // failure of the refresh is swallowed. So a successful create, join, leave or
                // dissolve is never reported as an error because of it.
                runSharedSpaceMutationSteps(block, listOf<suspend () -> Unit>({ membership.fetchStatusSuspending() }))
            }.onFailure {
                // Picks the first usable text. An ApiError supplies its user message; other
                // exceptions use their message unless it is blank; otherwise the generic string is
                // used. For example, an exception whose message is "   " shows s.operationFailed.
                error = (it as? ApiError)?.userMessage
                    ?: it.message?.takeIf { message -> message.isNotBlank() }
                    ?: s.operationFailed
            }
            // runCatching absorbs the exception, so this line runs after both success and failure
            // and the buttons are re-enabled.
            busy = false
        }
    }

    Surface(Modifier.fillMaxSize(), color = backgroundLight) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) { TextButton(onClick = onDismiss) { Text(s.cancel, color = primary) } }

            // weight(1f) gives the scrolling column all the height left under the cancel row, so
            // the scroll state has a bounded height to work with.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Icon(Icons.Filled.Group, null, Modifier.padding(top = 16.dp).size(44.dp), tint = primary)
                Text(s.title, fontWeight = FontWeight.Bold, fontSize = 22.sp)
                Text(
                    s.subtitle,
                    color = textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )

                if (group == null) {
                    // Input is normalized on every keystroke: upper-cased with the root locale and
                    // cut to six characters, so typing "abc123x" leaves "ABC123".
                    JoinSharedSpace(
                        input = input,
                        onInputChange = { input = it.uppercase(Locale.ROOT).take(6) },
                        busy = busy,
                        copy = s,
                        onCreate = { run(CreateGroupAction(groupManager)) },
                        onJoin = { run(JoinGroupAction(groupManager, inputState)) },
                    )
                } else {
                    // group is a delegated property and cannot be smart-cast, so the !! relies on
                    // the null check in this same composition. Copy puts the code on the
                    // clipboard, shows the copied state and starts ResetCopiedAction with the
                    // holder. Share builds a Play Store link from the package name and opens a
                    // system chooser with no title.
                    GroupContent(
                        group = group!!,
                        busy = busy,
                        copied = copied,
                        copy = s,
                        onCopy = { code ->
                            ctx.getSystemService(ClipboardManager::class.java)
                                ?.setPrimaryClip(ClipData.newPlainText("shared-space-code", code))
                            copied = true
                            scope.launch { ResetCopiedAction(copiedState)(this) }
                        },
                        onShare = { code ->
                            val playUrl = "https://play.google.com/store/apps/details?id=${ctx.packageName}"
                            val text = s.shareTemplate(code, playUrl)
                            ctx.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND).apply {
                                        // The plain-text MIME type makes the chooser list apps
                                        // that accept shared text.
                                        type = "text/plain"
                                        putExtra(Intent.EXTRA_TEXT, text)
                                    },
                                    null,
                                )
                            )
                        },
                        onLeave = { confirmLeave = true },
                        onDissolve = { confirmDissolve = true },
                    )
                }
            }
        }
    }

    // onConfirm clears the flag before calling run, so the dialog closes at once and the busy
    // buttons show progress instead.
    if (confirmLeave) {
        ConfirmSharedSpaceDialog(
            title = s.leaveTitle,
            message = s.leaveMessage,
            confirm = s.leave,
            cancel = s.cancel,
            onDismiss = { confirmLeave = false },
            onConfirm = {
                confirmLeave = false
                // The purge runs only if leaveGroup returns normally. On failure the local plan data
                // is kept and the error dialog is shown. The group id is read when the dialog is
                // confirmed, before the coroutine starts. A null id skips the purge.
                run(LeaveGroupAction(groupManager, group?.id, ctx))
            },
        )
    }
    // As with leaving, the group id is captured when the dialog is confirmed and may be null if
    // the group vanished meanwhile.
    if (confirmDissolve) {
        ConfirmSharedSpaceDialog(
            title = s.dissolveTitle,
            message = s.dissolveMessage,
            confirm = s.dissolve,
            cancel = s.cancel,
            onDismiss = { confirmDissolve = false },
            onConfirm = {
                confirmDissolve = false
                run(DissolveGroupAction(groupManager, group?.id, ctx))
            },
        )
    }
    // Both the outside-tap dismissal and the OK button reset error to null, which is the only way
    // this dialog closes.
    error?.let { msg ->
        AlertDialog(
            onDismissRequest = { error = null },
            confirmButton = { TextButton(onClick = { error = null }) { Text(s.ok) } },
            text = { Text(msg) },
        )
    }
}

// Deletes the locally stored meal plans and grocery items of the given group.
suspend fun purgeSharedPlanData(ctx: Context, groupId: String) {
    // The application context is passed so the database instance is not tied to the activity
    // behind this screen.
    val db = AppDatabase.getInstance(ctx.applicationContext)
    // All meal plans are loaded and filtered in memory by exact groupId match; rows with a
    // different or null groupId are kept.
    val mealIds = db.mealPlanDao().getAllList().filter { it.groupId == groupId }.map { it.id }
    // The delete call is skipped when nothing matched, so an empty list never reaches the DAO.
    if (mealIds.isNotEmpty()) db.mealPlanDao().deleteByIds(mealIds)
    // The two deletions are separate calls, so an exception in the grocery step leaves the meal
    // plan deletion already done.
    val groceryIds = db.groceryDao().getAllList().filter { it.groupId == groupId }.map { it.id }
    if (groceryIds.isNotEmpty()) db.groceryDao().deleteByIds(groceryIds)
}

/** Runs [mutate], then every [afterLocalCommit] step, ignoring failures of the latter. */
suspend fun runSharedSpaceMutationSteps(
    mutate: suspend () -> Unit,
    afterLocalCommit: List<suspend () -> Unit> = emptyList(),
) {
    // If mutate throws, the exception propagates and none of the best-effort steps run.
    mutate()
    // Each step gets its own runCatching, so a failing step neither stops the later steps nor
    // reaches the caller; steps run in list order.
    afterLocalCommit.forEach { step -> runCatching { step() } }
}

/**
 * Stateless form: the input text, busy flag and actions all come from the caller, which owns
 * normalization and the mutation logic.
 */
@Composable
private fun JoinSharedSpace(
    input: String,
    onInputChange: (String) -> Unit,
    busy: Boolean,
    copy: SharedSpaceStrings,
    onCreate: () -> Unit,
    onJoin: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Button(
            onClick = onCreate,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary),
        ) {
            // Only the create button swaps its label for a spinner; the join button just turns
            // disabled while busy.
            if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text(copy.create)
        }
        HorizontalDivider(color = borderLight)
        Text(copy.haveInviteCode, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The capitalization option is only a keyboard hint; pasted or lowercase text is still
            // upper-cased by the caller's onInputChange.
            OutlinedTextField(
                value = input,
                onValueChange = onInputChange,
                placeholder = { Text("XXXXXX") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters
                ),
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Enabled only at exactly six characters; since the caller caps input at six, this
            // means a complete code has been entered.
            Button(
                onClick = onJoin,
                enabled = input.length == 6 && !busy,
                colors = ButtonDefaults.buttonColors(containerColor = primary),
            ) { Text(copy.join) }
        }
    }
}

/**
 * Shows the group's plan and member count, the invite code section for owners, the member list and
 * one leave-or-dissolve button. It holds no state; copy, share, leave and dissolve are reported
 * back through the callbacks.
 */
@Composable
private fun GroupContent(
    group: FamilyGroup,
    busy: Boolean,
    copied: Boolean,
    copy: SharedSpaceStrings,
    onCopy: (String) -> Unit,
    onShare: (String) -> Unit,
    onLeave: () -> Unit,
    onDissolve: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header line such as a "family" plan with three of six seats filled, rendered as the
        // family plan label followed by " · 3/6".
        Text(
            "${planLabel(group.plan, copy)} · ${group.members.size}/${group.maxMembers}",
            fontWeight = FontWeight.SemiBold,
        )

        val code = group.inviteCode
        // The invite code section appears only for the owner and only when a non-blank code
        // exists; members never see the code, copy or share buttons.
        if (group.isOwner && !code.isNullOrBlank()) {
            Text(copy.inviteCode, fontSize = 12.sp, color = textSecondary)
            // Invite code shown as one monospaced chip per character.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                // One chip per character, with no length check here, so a code of any length
                // produces that many chips.
                code.forEach { ch ->
                    Text(
                        ch.toString(),
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                        fontSize = 26.sp,
                        color = primary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(surfaceLight)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                    )
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The copied flag switches both the icon and the label until it is reset.
                OutlinedButton(onClick = { onCopy(code) }, modifier = Modifier.weight(1f)) {
                    Icon(
                        if (copied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                        null, Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(if (copied) copy.copied else copy.copy)
                }
                Button(
                    onClick = { onShare(code) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                ) {
                    Icon(Icons.Filled.Share, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(copy.share)
                }
            }
            HorizontalDivider(color = borderLight)
        }

        Text(copy.members, fontSize = 12.sp, color = textSecondary)
        group.members.forEach { member -> GroupMemberRow(member, copy) }
        Spacer(Modifier.height(4.dp))

        // A single button serves both roles: owners get dissolve and members get leave, and either
        // one only opens a confirmation dialog.
        OutlinedButton(
            onClick = if (group.isOwner) onDissolve else onLeave,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                if (group.isOwner) copy.dissolve else copy.leave,
                color = error,
            )
        }
    }
}

/**
 * The name falls back to the first eight characters of userId when displayName is null or blank,
 * so a blank name with userId "a1b2c3d4e5" shows "a1b2c3d4". Only the exact role string "owner"
 * gets the owner label; any other role shows as member.
 */
@Composable
private fun GroupMemberRow(member: GroupMember, copy: SharedSpaceStrings) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surfaceLight)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Person, null, Modifier.size(22.dp), tint = primary)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                member.displayName?.takeIf { it.isNotBlank() } ?: member.userId.take(8),
                fontWeight = FontWeight.Medium,
            )
            Text(
                if (member.role == "owner") copy.owner else copy.member,
                fontSize = 12.sp,
                color = textSecondary,
            )
        }
    }
}

/**
 * Tapping outside and pressing cancel both call onDismiss; only the confirm button, drawn in the
 * error color, calls onConfirm.
 */
@Composable
private fun ConfirmSharedSpaceDialog(
    title: String,
    message: String,
    confirm: String,
    cancel: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm, color = error) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(cancel) } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(message) },
    )
}

/**
 * The match is exact and case-sensitive; any other plan value is shown as it is, so "Family" or
 * "pro" appears verbatim.
 */
private fun planLabel(plan: String, copy: SharedSpaceStrings): String = when (plan) {
    "duo" -> copy.planDuo
    "family" -> copy.planFamily
    else -> plan
}
