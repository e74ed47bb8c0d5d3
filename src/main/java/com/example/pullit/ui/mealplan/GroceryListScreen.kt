/*
 * Shows the meal plan's grocery list and its actions on one scrolling screen. Items and the chosen
 * range come from MealPlanViewModel, and each composition rebuilds the share data from them with
 * GroceryShareFormatter. That data decides which sections are drawn and also feeds the copy and
 * share actions. Rows are mapped from the share data back to the view model's items by id, so
 * toggling, moving and deleting reach the view model with the stored item. Clearing is confirmed
 * in a dialog whose kind is held in one nullable flag.
 */
package com.example.pullit.ui.mealplan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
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
import com.example.pullit.ui.components.IOSChoiceDialog
import com.example.pullit.ui.components.IOSDialogAction
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.WithIOSOverscroll
import com.example.pullit.ui.theme.IOSSafeArea
import com.example.pullit.ui.theme.backgroundLight
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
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
    // Items and range are collected from the view model, while the generation flag comes from
    // GroceryGenerationState, which lives outside this screen's view model.
    val items by vm.groceryItems.collectAsState()
    val range by vm.range.collectAsState()
    val generating by GroceryGenerationState.isGenerating.collectAsState()
    var input by remember { mutableStateOf("") }
    // true asks to clear the whole list, false to clear the bought items.
    var confirmClear by remember { mutableStateOf<Boolean?>(null) }
    // The subtitle is rebuilt from the current range on each composition. It is used both under
    // the title and in the share data.
    val subtitle = GroceryListRangeCopy.currentSubtitle(range)
    // Recomputed on every recomposition from the current items. A null result is treated below as
    // an empty list: there is no share menu and the no-items hint is shown.
    val data = GroceryShareFormatter.makeShareData(
        items, strings.groceryList, subtitle, strings.groceryOtherCategory, strings.bought, GroceryShareCopy.source,
    )
    // Lets the rows drawn from the share data find the view model's own GroceryItem by id. Share
    // items without a match are skipped.
    val byId = items.associateBy { it.id }
    // Categories are trimmed, blanks are dropped and duplicates are removed, keeping the order of
    // first appearance. They are the targets the move menu offers.
    val categories = items.mapNotNull { it.category?.trim()?.takeIf { c -> c.isNotEmpty() } }.distinct()

    // Sends the text through ACTION_SEND as text/plain, wrapped in a chooser so the user picks the
    // receiving app.
    fun shareText(text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, GroceryShareCopy.shareText))
    }

    WithIOSOverscroll { Column(Modifier.fillMaxSize().background(backgroundLight).windowInsetsPadding(IOSSafeArea.top)) {
        // The trailing lambda is the bar's actions slot, which holds the generate menu and the
        // share button.
        IOSLargeTopBar(
            strings.groceryList,
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.back, tint = primary) } },
        ) {
            // Passes the view model's generator as onGenerate, so the chosen range goes straight
            // to generateGroceryList.
            GenerateGroceryListMenu(strings.fromMealPlan, MealPlanCopy.toolbar, vm::generateGroceryList)
            // A tap on the share icon opens its menu; with nothing to share there is no menu.
            data?.let {
                // Remembered inside the let, so the menu's open state is dropped when data turns
                // null.
                var open by remember { mutableStateOf(false) }
                IconButton(onClick = { open = true }) { Icon(Icons.Filled.Share, GroceryShareCopy.menu, tint = primary) }
                // IOSChoiceDialog closes itself before running the picked action, so each share
                // action runs after the dialog is gone.
                if (open) IOSChoiceDialog(GroceryShareCopy.menu, listOf(
                    IOSDialogAction(GroceryShareCopy.copyText) {
                        // getSystemService can return null, and the safe call then skips the copy.
                        context.getSystemService(ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("grocery-list", GroceryShareFormatter.plainText(it)))
                    },
                    IOSDialogAction(GroceryShareCopy.shareText) { shareText(GroceryShareFormatter.plainText(it)) },
                    IOSDialogAction(GroceryShareCopy.shareImage) { coroutineScope.launch { shareGroceryImage(context, it) } },
                ), strings.cancel) { open = false }
            }
        }
        Text(subtitle, Modifier.padding(horizontal = 16.dp), color = textSecondary, fontSize = 13.sp)
        // Shown only while a generation is in progress, above the input field.
        if (generating) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(strings.groceryCategorizing, color = textSecondary)
            }
        }
        // Done on the keyboard passes the typed text to addGroceryItem and then empties the field.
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
        // No share data means there is nothing to list, so the empty hint replaces the sections.
        if (data == null) {
            Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(strings.noItemsYet, fontWeight = FontWeight.SemiBold)
                Text(strings.noItemsHint, color = textSecondary, fontSize = 13.sp)
            }
        } else {
            // weight(1f) gives the list the height left under the input field, and the list
            // scrolls on its own.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                // The to-buy heading appears only when the share data has sections.
                if (data.sections.isNotEmpty()) SectionTitle(strings.toBuy)
                data.sections.forEach { section ->
                    Text(section.title, Modifier.padding(top = 8.dp), color = primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // Each row's move targets are all categories except its own, so the move menu
                    // does not offer the category the item is already in.
                    section.items.forEach { shareItem ->
                        byId[shareItem.id]?.let { item ->
                            GroceryRow(item, shareItem.sourceRecipes, categories.filter { it != item.category }, vm)
                        }
                    }
                }
                // Bought rows get no move targets, so a long press there opens no menu. Their
                // heading carries the clear-bought button.
                data.boughtSection?.let { bought ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SectionTitle(bought.title, Modifier.weight(1f))
                        TextButton(onClick = { confirmClear = false }) { Text(strings.clearBought, color = primary) }
                    }
                    bought.items.forEach { shareItem ->
                        byId[shareItem.id]?.let { item -> GroceryRow(item, shareItem.sourceRecipes, emptyList(), vm) }
                    }
                }
                // Sets the flag to true, which asks to clear the whole list.
                TextButton(onClick = { confirmClear = true }) { Text(strings.clearAll, color = textSecondary) }
            }
        }
    } }

    // The flag picks both the message and the action: true clears the whole list and false deletes
    // the checked items. Either way the flag is reset to null, which closes the dialog.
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
    // Held as a MutableState object rather than a delegated value, so the gesture handler can open
    // the menu by writing to it.
    val moveMenuOpen = remember { mutableStateOf(false) }
    // pointerInput is keyed on item and moveTo, so the gesture handler restarts with the current
    // item and targets instead of toggling an outdated item.
    Row(
        Modifier
            .fillMaxWidth()
            .pointerInput(item, moveTo) { groceryRowTapGestures(moveTo.isNotEmpty(), moveMenuOpen) { vm.toggleChecked(item) } }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Checked items show a filled check in the primary colour, and unchecked ones an empty
        // circle.
        Icon(
            if (item.checked) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (item.checked) primary else textSecondary,
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // Checked names are greyed and struck through, while unchecked ones take the default
            // colour.
            Text(
                item.name,
                color = if (item.checked) textSecondary else androidx.compose.ui.graphics.Color.Unspecified,
                textDecoration = if (item.checked) TextDecoration.LineThrough else null,
            )
            if (sourceRecipes.isNotEmpty()) {
                // Recipe names are joined with "、" after the label. The line is left out when the
                // item has no source recipes.
                Text("${strings.groceryFromRecipesLabel}: ${sourceRecipes.joinToString("、")}", color = textSecondary, fontSize = 12.sp)
            }
        }
        // The amount is drawn at the end of the row only when it has non-blank text.
        if (item.amount.isNotBlank()) Text(item.amount, color = textSecondary)
    }
    // There is one choice per target category. Picking one closes the dialog and then moves the
    // item to that category.
    if (moveMenuOpen.value) IOSChoiceDialog(strings.groceryMoveToCategory, moveTo.map { IOSDialogAction(it) { vm.moveToCategory(item, it) } }, strings.cancel) {
        moveMenuOpen.value = false
    }
}

/** A title whose menu, opened by a tap, generates the grocery list for today, this week or next week. */
@Composable
internal fun GenerateGroceryListMenu(title: String, labels: MealPlanToolbarLabels, onGenerate: (GroceryListRange) -> Unit) {
    // Each range is paired with its label and turned into a choice. Picking one closes the dialog
    // and then calls onGenerate with that range.
    var open by remember { mutableStateOf(false) }
    Text(title, Modifier.clickable { open = true }.padding(12.dp), color = primary)
    if (open) IOSChoiceDialog(
        title,
        listOf(GroceryListRange.TODAY to labels.generateToday, GroceryListRange.WEEK to labels.generateWeek, GroceryListRange.NEXT_WEEK to labels.generateNextWeek)
            .map { (range, label) -> IOSDialogAction(label) { onGenerate(range) } },
        LocalStrings.current.cancel,
    ) { open = false }
}
