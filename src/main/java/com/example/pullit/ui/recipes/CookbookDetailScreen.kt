package com.example.pullit.ui.recipes

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.service.SharedCookbookActivity
import com.example.pullit.service.SharedCookbookActivityCopy
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSSheet
import com.example.pullit.ui.components.IOSSwipeAction
import com.example.pullit.ui.components.IOSSwipeRow
import com.example.pullit.ui.components.WithIOSOverscroll
import com.example.pullit.ui.more.rememberAppIsChinese
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.IOSSafeArea
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlinx.coroutines.launch

/**
 * One cookbook: its recipes, adding and removing recipes, sharing by invite code and the shared
 * activity feed. A joined shared cookbook changes through the sync engine at once.
 */
@Composable
fun CookbookDetailScreen(cookbookId: String, navController: NavController) {
    val viewModel: RecipeListViewModel = viewModel()
    val strings = LocalStrings.current
    val context = LocalContext.current
    val zh = rememberAppIsChinese()
    val scope = rememberCoroutineScope()
    val cookbooks by viewModel.cookbooks.collectAsState()
    val allRecipes by viewModel.recipes.collectAsState()
    val cookbook = cookbooks.firstOrNull { it.id == cookbookId }

    var showPicker by remember { mutableStateOf(false) }
    var inviteCode by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var showActivity by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).windowInsetsPadding(IOSSafeArea.top)) {
        IOSLargeTopBar(cookbook?.title.orEmpty(), navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings.back)
            }
        }) {
            IconButton(onClick = { showActivity = true }) {
                Icon(Icons.Outlined.History, contentDescription = SharedCookbookActivityCopy.title)
            }
            if (cookbook != null && !viewModel.isJoinedSharedCookbook(cookbook)) {
                IconButton(onClick = {
                    scope.launch {
                        runCatching {
                            (SharedCookbookService.share(cookbookId) ?: SharedCookbookService.createShare(cookbookId)).inviteCode
                        }
                            .onSuccess { inviteCode = it }
                            .onFailure { message = SharedCookbookService.shareFailedMessage(zh) }
                    }
                }) {
                    Icon(IOSIcons.Share, contentDescription = strings.shareCookbook)
                }
            }
        }
        if (cookbook == null) return@Column

        val recipes = viewModel.cookbookRecipes(cookbook, allRecipes)
        TextButton(onClick = { showPicker = true }, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text(strings.addRecipesFromCollection, color = primary)
        }
        message?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
        if (recipes.isEmpty()) {
            Text(strings.emptyCookbook, color = textSecondary, modifier = Modifier.padding(16.dp))
        }
        WithIOSOverscroll {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                items(recipes, key = { it.id }) { recipe ->
                    val remove = IOSSwipeAction(strings.remove, Icons.Outlined.RemoveCircleOutline, MaterialTheme.colorScheme.error) {
                        scope.launch { viewModel.removeRecipeFromCookbook(cookbookId, recipe.id) }
                    }
                    IOSSwipeRow(listOf(remove)) {
                        Text(
                            recipe.title,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.background)
                                .clickable { navController.navigate(Screen.RecipeDetail.createRoute(recipe.id)) }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                        )
                    }
                }
            }
        }
    }

    if (showPicker && cookbook != null) {
        val inCookbook = viewModel.cookbookRecipes(cookbook, allRecipes).map { it.id }.toSet()
        IOSSheet(onDismissRequest = { showPicker = false }) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(strings.manageRecipes, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = { showPicker = false }) { Text(strings.done, color = primary) }
            }
            LazyColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                items(viewModel.pickerRecipes(cookbook, allRecipes), key = { it.id }) { recipe ->
                    val checked = recipe.id in inCookbook
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                scope.launch {
                                    if (checked) {
                                        viewModel.removeRecipeFromCookbook(cookbookId, recipe.id)
                                    } else {
                                        viewModel.addRecipesToCookbook(cookbookId, listOf(recipe.id))
                                    }
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = checked, onCheckedChange = null)
                        Text(recipe.title, modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        }
    }

    inviteCode?.let { code ->
        val shareText = SharedCookbookService.shareText(code, cookbook?.title.orEmpty())
        AlertDialog(
            onDismissRequest = { inviteCode = null },
            title = { Text(cookbook?.title.orEmpty()) },
            text = { Text(code, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) },
            confirmButton = {
                TextButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText)
                    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }) { Text(strings.shareCookbook) }
            },
            dismissButton = { TextButton(onClick = { inviteCode = null }) { Text(strings.done) } },
        )
    }

    if (showActivity) {
        IOSSheet(onDismissRequest = { showActivity = false }) {
            SharedActivityFeed(cookbookId, onDone = { showActivity = false })
        }
    }
}

@Composable
private fun SharedActivityFeed(cookbookId: String, onDone: () -> Unit) {
    var activities by remember { mutableStateOf<List<SharedCookbookActivity>?>(null) }
    var failed by remember { mutableStateOf(false) }
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        failed = false
        runCatching { SharedCookbookService.activities(cookbookId) }
            .onSuccess { activities = it }
            .onFailure { failed = true }
    }
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(SharedCookbookActivityCopy.title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onDone) { Text(SharedCookbookActivityCopy.done, color = primary) }
        }
        val list = activities
        when {
            failed -> {
                Text(SharedCookbookActivityCopy.loadFailed, color = textSecondary)
                TextButton(onClick = { attempt++ }) { Text(SharedCookbookActivityCopy.retry, color = primary) }
            }
            list == null -> Unit
            list.isEmpty() -> {
                Text(SharedCookbookActivityCopy.emptyTitle, fontWeight = FontWeight.SemiBold)
                Text(SharedCookbookActivityCopy.emptyDescription, color = textSecondary)
            }
            else -> list.forEach { activity ->
                Text(activity.message, modifier = Modifier.padding(vertical = 6.dp))
            }
        }
    }
}
