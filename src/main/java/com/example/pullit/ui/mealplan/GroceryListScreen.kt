package com.example.pullit.ui.mealplan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.theme.backgroundLight
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.util.AppLanguage
import com.example.pullit.viewmodel.GroceryGenerationState
import com.example.pullit.viewmodel.MealPlanViewModel
import kotlinx.coroutines.launch

/**
 * The grocery list of the meal plan's scope: generated for a [GroceryListRange], grouped by
 * category with the checked items under "Bought"; a tap checks an item, a long press moves it to
 * another category; the checked items or the whole list can be deleted; the list is copied or
 * shared as text or as an image.
 */
@Composable
fun GroceryListScreen(navController: NavController) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val vm: MealPlanViewModel = viewModel()
    val items by vm.groceryItems.collectAsState()
    val range by vm.range.collectAsState()
    val generating by GroceryGenerationState.isGenerating.collectAsState()
    var input by remember { mutableStateOf("") }
    var shareMenu by remember { mutableStateOf(false) }
    // true asks to clear the whole list, false to clear the bought items.
    var confirmClear by remember { mutableStateOf<Boolean?>(null) }
    val subtitle = GroceryListRangeCopy.currentSubtitle(range)
    val data = GroceryShareFormatter.makeShareData(
        items, strings.groceryList, subtitle, strings.groceryOtherCategory, strings.bought, GroceryShareCopy.source,
    )
    val byId = items.associateBy { it.id }
    val categories = items.mapNotNull { it.category?.trim()?.takeIf { c -> c.isNotEmpty() } }.distinct()

    fun shareText(text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, GroceryShareCopy.shareText))
    }

    Column(Modifier.fillMaxSize().background(backgroundLight)) {
        Row(Modifier.fillMaxWidth().padding(end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.back, tint = primary)
            }
            Column(Modifier.weight(1f)) {
                Text(strings.groceryList, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = textSecondary, fontSize = 13.sp)
            }
            GenerateGroceryListMenu(strings.fromMealPlan, mealPlanToolbarLabels(AppLanguage.resolved), vm::generateGroceryList)
            Box {
                IconButton(onClick = { shareMenu = true }, enabled = data != null) {
                    Icon(Icons.Filled.Share, GroceryShareCopy.menu, tint = primary)
                }
                DropdownMenu(expanded = shareMenu, onDismissRequest = { shareMenu = false }) {
                    DropdownMenuItem(text = { Text(GroceryShareCopy.copyText) }, onClick = {
                        shareMenu = false
                        data?.let {
                            context.getSystemService(ClipboardManager::class.java)
                                ?.setPrimaryClip(ClipData.newPlainText("grocery-list", GroceryShareFormatter.plainText(it)))
                        }
                    })
                    DropdownMenuItem(text = { Text(GroceryShareCopy.shareText) }, onClick = {
                        shareMenu = false
                        data?.let { shareText(GroceryShareFormatter.plainText(it)) }
                    })
                    DropdownMenuItem(text = { Text(GroceryShareCopy.shareImage) }, onClick = {
                        shareMenu = false
                        data?.let { coroutineScope.launch { shareGroceryImage(context, it) } }
                    })
                }
            }
        }
        if (generating) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(strings.groceryCategorizing, color = textSecondary)
            }
        }
        OutlinedTextField(
            value = input,
            onValueChange = { input = it },
            placeholder = { Text(strings.addAnItem) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                vm.addGroceryItem(input)
                input = ""
            }),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        if (data == null) {
            Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(strings.noItemsYet, fontWeight = FontWeight.SemiBold)
                Text(strings.noItemsHint, color = textSecondary, fontSize = 13.sp)
            }
        } else {
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                if (data.sections.isNotEmpty()) SectionTitle(strings.toBuy)
                data.sections.forEach { section ->
                    Text(section.title, Modifier.padding(top = 8.dp), color = primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    section.items.forEach { shareItem ->
                        byId[shareItem.id]?.let { item ->
                            GroceryRow(item, shareItem.sourceRecipes, categories.filter { it != item.category }, vm)
                        }
                    }
                }
                data.boughtSection?.let { bought ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SectionTitle(bought.title, Modifier.weight(1f))
                        TextButton(onClick = { confirmClear = false }) { Text(strings.clearBought, color = primary) }
                    }
                    bought.items.forEach { shareItem ->
                        byId[shareItem.id]?.let { item -> GroceryRow(item, shareItem.sourceRecipes, emptyList(), vm) }
                    }
                }
                TextButton(onClick = { confirmClear = true }) { Text(strings.clearAll, color = textSecondary) }
            }
        }
    }

    confirmClear?.let { all ->
        AlertDialog(
            onDismissRequest = { confirmClear = null },
            text = { Text(if (all) strings.groceryConfirmClearAll else strings.groceryConfirmClearBought) },
            confirmButton = {
                TextButton(onClick = {
                    if (all) vm.clearGroceryList() else vm.deleteChecked()
                    confirmClear = null
                }) { Text(if (all) strings.clearAll else strings.clearBought, color = primary) }
            },
            dismissButton = { TextButton(onClick = { confirmClear = null }) { Text(strings.cancel, color = textSecondary) } },
        )
    }
}

@Composable
private fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier.padding(top = 16.dp), fontSize = 17.sp, fontWeight = FontWeight.Bold)
}

/** One item: a tap toggles its check; a long press offers [moveTo] when there is somewhere to move. */
@Composable
private fun GroceryRow(item: GroceryItem, sourceRecipes: List<String>, moveTo: List<String>, vm: MealPlanViewModel) {
    val strings = LocalStrings.current
    val menuOpen = remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier
                .fillMaxWidth()
                .pointerInput(item, moveTo) { groceryRowTapGestures(moveTo.isNotEmpty(), menuOpen) { vm.toggleChecked(item) } }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (item.checked) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (item.checked) primary else textSecondary,
            )
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    item.name,
                    color = if (item.checked) textSecondary else androidx.compose.ui.graphics.Color.Unspecified,
                    textDecoration = if (item.checked) TextDecoration.LineThrough else null,
                )
                if (sourceRecipes.isNotEmpty()) {
                    Text("${strings.groceryFromRecipesLabel}: ${sourceRecipes.joinToString("、")}", color = textSecondary, fontSize = 12.sp)
                }
            }
            if (item.amount.isNotBlank()) Text(item.amount, color = textSecondary)
        }
        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
            Text(strings.groceryMoveToCategory, Modifier.padding(horizontal = 12.dp), color = textSecondary, fontSize = 12.sp)
            moveTo.forEach { category ->
                DropdownMenuItem(text = { Text(category) }, onClick = {
                    menuOpen.value = false
                    vm.moveToCategory(item, category)
                })
            }
        }
    }
}

/** A button whose menu generates the grocery list for today, this week or next week. */
@Composable
internal fun GenerateGroceryListMenu(title: String, labels: MealPlanToolbarLabels, onGenerate: (GroceryListRange) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) { Text(title, color = primary) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            listOf(
                GroceryListRange.TODAY to labels.generateToday,
                GroceryListRange.WEEK to labels.generateWeek,
                GroceryListRange.NEXT_WEEK to labels.generateNextWeek,
            ).forEach { (range, label) ->
                DropdownMenuItem(text = { Text(label) }, onClick = {
                    open = false
                    onGenerate(range)
                })
            }
        }
    }
}
