/*
 * Shows a sheet that lists the official cookbooks, loaded once from PublicCookbookService, and
 * lets the user choose which recipes of each to import. OfficialCookbooksSheet holds all the
 * state: the previews, the loading flag, the import code whose import is running, the error text
 * and a selection map keyed by import code. OfficialCookbookRow keeps no state of its own; it
 * draws one cookbook from those values and reports toggles and the import press through callbacks.
 * A finished import passes the new cookbook id to onImported and then calls onDismiss;
 * RecipePreviewThumb and summary supply each row's thumbnails and count line.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.example.pullit.service.PublicCookbookPreviewDTO
import com.example.pullit.service.PublicCookbookRecipePreviewDTO
import com.example.pullit.service.PublicCookbookService
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.OfficialCookbookStrings
import com.example.pullit.ui.rememberFeatureStrings
import com.example.pullit.ui.theme.error as Error
import com.example.pullit.ui.theme.primary as Primary
import com.example.pullit.ui.theme.surfaceLight as SurfaceLight
import com.example.pullit.ui.theme.textSecondary as TextSecondary
import com.example.pullit.ui.theme.textTertiary as TextTertiary
import kotlinx.coroutines.launch

/**
 * Callers get the imported or opened cookbook id through onImported, which always fires just
 * before onDismiss.
 */
@Composable
fun OfficialCookbooksSheet(
    onDismiss: () -> Unit,
    onImported: (String) -> Unit,
) {
    val strings = LocalStrings.current
    val copy = rememberFeatureStrings().officialCookbooks
    val scope = rememberCoroutineScope()
    var previews by remember { mutableStateOf<List<PublicCookbookPreviewDTO>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Holds the import code of the cookbook whose import is running, so only that row shows a
    // spinner and has its button disabled; it is reset to null on success and on failure.
    var importingCode by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Maps import code to the set of chosen recipe ids. A missing key reads as an empty selection
    // through orEmpty, and each toggle stores a new set so the state map triggers recomposition.
    val selectedByCode = remember { mutableStateMapOf<String, Set<String>>() }

    // Keyed on Unit, so the load runs once when the sheet enters composition and has no retry
    // path. runCatching catches the failure, so loading is cleared on both outcomes.
    LaunchedEffect(Unit) {
        loading = true
        runCatching { PublicCookbookService.officialCookbooks() }
            .onSuccess {
                previews = it
                // Seeds each cookbook's selection with its default ids so a row opens
                // pre-selected. A later preview with the same import code overwrites the earlier
                // entry.
                it.forEach { preview -> selectedByCode[preview.importCode] = preview.defaultSelectedRecipeIdsForImport }
            }
            .onFailure { error = it.message ?: copy.loadFailed }
        loading = false
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                copy.title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onDismiss) {
                Text(strings.done, color = Primary)
            }
        }
        // The spinner replaces the whole list while loading. The error text lives inside the list,
        // so a load failure shows the empty state followed by the message.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Primary)
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 620.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (previews.isEmpty()) {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 44.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Icon(
                                Icons.Outlined.MenuBook,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp),
                                tint = TextTertiary,
                            )
                            Text(copy.empty, color = TextSecondary)
                        }
                    }
                }
                // Items are keyed by import code, so a row keeps its identity as the selection map
                // changes.
                items(previews, key = { it.importCode }) { preview ->
                    val alreadyImportedIds = preview.importedRecipeIdSet
                    // This snapshot is read when the row composes; the callbacks below compute the
                    // next set from it, not from the map at click time.
                    val selected = selectedByCode[preview.importCode].orEmpty()
                    // Toggle-all works only on ids not yet imported. For recipes a, b, c with b
                    // imported, ids is {a, c}: a selection of size 2 is cleared, and any other
                    // size becomes {a, c}. Only sizes are compared. Toggling one recipe adds it,
                    // or removes it if add reports it was already there. Imported ids are ignored.
                    OfficialCookbookRow(
                        preview = preview,
                        selectedIds = selected,
                        importing = importingCode == preview.importCode,
                        onToggleAll = {
                            val ids = preview.recipes.map { it.id }.toSet() - alreadyImportedIds
                            selectedByCode[preview.importCode] = if (selected.size == ids.size) emptySet() else ids
                        },
                        onToggleRecipe = { recipe ->
                            if (recipe.id in alreadyImportedIds) return@OfficialCookbookRow
                            val next = selected.toMutableSet()
                            if (!next.add(recipe.id)) next.remove(recipe.id)
                            selectedByCode[preview.importCode] = next
                        },
                        onImport = {
                            // With nothing selected, the button opens the imported copy alone.
                            if (selected.isEmpty() && preview.hasImportedCopy) {
                                // Relies on importedCookbookId being non-null whenever
                                // hasImportedCopy is true; otherwise the !! throws here.
                                onImported(preview.importedCookbookId!!)
                                onDismiss()
                                return@OfficialCookbookRow
                            }
                            importingCode = preview.importCode
                            scope.launch {
                                // The button is enabled only with a non-empty selection or an
                                // imported copy, and the empty-with-copy case returned above. So
                                // the default-ids fallback is not reached from the button.
                                runCatching {
                                    PublicCookbookService.importOfficial(
                                        importCode = preview.importCode,
                                        selectedRecipeIds = selected.takeIf { it.isNotEmpty() } ?: preview.defaultSelectedRecipeIdsForImport,
                                    )
                                }
                                    .onSuccess { id ->
                                        importingCode = null
                                        // Clearing importingCode first and then reporting the id
                                        // leaves the parent to act on the new cookbook as the
                                        // sheet closes.
                                        onImported(id)
                                        onDismiss()
                                    }
                                    .onFailure {
                                        // Clearing importingCode enables the button again for a
                                        // retry. The message replaces any earlier error and
                                        // appears as the last list item.
                                        importingCode = null
                                        error = it.message ?: copy.importFailed
                                    }
                            }
                        },
                        copy = copy,
                    )
                }
                // Rendered after every cookbook row, so the message sits at the bottom of the
                // list.
                error?.let {
                    item {
                        Text(it, color = Error, fontSize = 12.sp, modifier = Modifier.padding(8.dp))
                    }
                }
            }
        }
    }
}

/**
 * Draws one cookbook card: a title and count summary, an import or open button, a select-all
 * toggle and a checkable recipe list. All changes go back to the sheet through the three
 * callbacks.
 */
@Composable
private fun OfficialCookbookRow(
    preview: PublicCookbookPreviewDTO,
    selectedIds: Set<String>,
    importing: Boolean,
    copy: OfficialCookbookStrings,
    onToggleAll: () -> Unit,
    onToggleRecipe: (PublicCookbookRecipePreviewDTO) -> Unit,
    onImport: () -> Unit,
) {
    // Already imported recipes are excluded from the selectable set. For example, four recipes
    // with one imported give three selectable ids, which the select-all label and its enabled
    // state compare against.
    val existingIds = preview.importedRecipeIdSet
    // Recipes already in the library cannot be selected again.
    val selectableIds = preview.recipes.map(PublicCookbookRecipePreviewDTO::id).toSet() - existingIds

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(preview.title, fontWeight = FontWeight.Bold)
                    Text(
                        summary(preview, selectedIds.size, existingIds.size, copy),
                        color = TextSecondary,
                        fontSize = 12.sp,
                    )
                }
                // Enabled only while no import runs here and there is something to do: a selection
                // to import, or an imported copy to open. The label is Open only when nothing is
                // selected and a copy exists. Add is used when a copy exists and something is
                // selected. Import is used otherwise, including the disabled empty case.
                Button(
                    onClick = onImport,
                    enabled = !importing && (selectedIds.isNotEmpty() || preview.hasImportedCopy),
                    colors = ButtonDefaults.buttonColors(containerColor = Primary),
                ) {
                    if (importing) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text(
                            when {
                                selectedIds.isEmpty() && preview.hasImportedCopy -> copy.open
                                preview.hasImportedCopy -> copy.addSelected
                                else -> copy.importSelected
                            },
                        )
                    }
                }
            }
            // Select-all is disabled when every recipe is already imported, since toggle-all would
            // have nothing to select.
            if (preview.recipes.isNotEmpty()) {
                TextButton(
                    onClick = onToggleAll,
                    enabled = selectableIds.isNotEmpty(),
                ) {
                    // Shows deselect-all when every selectable recipe is chosen, e.g. 3 of 3. The
                    // non-empty check keeps 0 of 0 on select-all.
                    Text(
                        if (selectedIds.size == selectableIds.size && selectableIds.isNotEmpty()) {
                            copy.deselectAll
                        } else {
                            copy.selectAll
                        },
                        color = Primary,
                    )
                }
                preview.recipes.forEach { recipe ->
                    val alreadyImported = recipe.id in existingIds
                    val selected = recipe.id in selectedIds
                    // Imported rows ignore clicks, which matches the guard in the sheet's
                    // onToggleRecipe.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(enabled = !alreadyImported) { onToggleRecipe(recipe) }
                            .padding(vertical = 6.dp),
                    ) {
                        // Imported recipes show a checked icon in the muted tint; only recipes
                        // chosen in this session use the primary color.
                        Icon(
                            if (alreadyImported || selected) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = if (alreadyImported || !selected) TextTertiary else Primary,
                        )
                        RecipePreviewThumb(recipe)
                        Text(
                            recipe.title,
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 10.dp),
                            color = if (alreadyImported) TextSecondary else MaterialTheme.colorScheme.onSurface,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        if (alreadyImported) {
                            Text(copy.imported, color = TextSecondary, fontSize = 12.sp)
                        }
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
                }
            }
        }
    }
}

@Composable
private fun RecipePreviewThumb(recipe: PublicCookbookRecipePreviewDTO) {
    // The clipped, tinted box gives a fixed 40 dp slot that stays visible while the image loads or
    // when there is no cover.
    Box(
        modifier = Modifier
            .padding(start = 10.dp)
            .size(40.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(SurfaceLight),
        contentAlignment = Alignment.Center,
    ) {
        val imageUrl = recipe.coverImage
        // Null or blank cover values skip the image request and show the placeholder icon.
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = recipe.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(Icons.Outlined.MenuBook, contentDescription = null, modifier = Modifier.size(18.dp), tint = TextTertiary)
        }
    }
}

/**
 * Uses the preview's recipeCount rather than the size of the recipe list. It passes imported and
 * selected counts in the opposite order from this function's parameters, to match copy.summary.
 */
private fun summary(
    preview: PublicCookbookPreviewDTO,
    selectedCount: Int,
    importedCount: Int,
    copy: OfficialCookbookStrings,
): String = copy.summary(
    preview.recipeCount,
    importedCount,
    selectedCount,
    preview.hasImportedCopy,
)
