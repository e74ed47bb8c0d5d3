package com.example.pullit.ui.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.service.toRecipe
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.WithIOSOverscroll
import com.example.pullit.ui.theme.IOSSafeArea
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.RecipeDetailViewModel

/** The AI suggestion at [index] of the list the AI screen holds, with saving it to the recipes. */
@Composable
fun SuggestionDetailScreen(index: Int, navController: NavController) {
    val strings = LocalStrings.current
    val vm: RecipeDetailViewModel = viewModel()
    val suggestion = AiRecommendHolder.details.getOrNull(index)
    var saved by remember { mutableStateOf(false) }

    WithIOSOverscroll { LazyColumn(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).windowInsetsPadding(IOSSafeArea.top)) {
        item {
            IOSLargeTopBar(suggestion?.title.orEmpty(), navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                }
            })
        }
        if (suggestion == null) return@LazyColumn
        item {
            val facts = listOfNotNull(
                suggestion.cookTime,
                suggestion.calories,
                suggestion.servings?.let { "$it ${strings.servingsUnit}" },
            )
            if (suggestion.description.isNotBlank()) Text(suggestion.description, modifier = Modifier.padding(horizontal = 16.dp))
            if (facts.isNotEmpty()) Text(facts.joinToString(" · "), color = textSecondary, modifier = Modifier.padding(horizontal = 16.dp))
        }
        item {
            Button(
                onClick = { vm.update(suggestion.toRecipe()) { saved = true } },
                enabled = !saved,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) {
                Text(if (saved) strings.savedToRecipes else strings.saveToRecipes)
            }
        }
        item { SectionHeader(strings.ingredients) }
        items(suggestion.ingredients) { ingredient ->
            Text(
                listOfNotNull(ingredient.name, ingredient.amount?.takeIf { it.isNotBlank() }).joinToString("  "),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }
        item { SectionHeader(strings.steps) }
        itemsIndexed(suggestion.steps) { i, step ->
            Text("${step.order ?: (i + 1)}. ${step.instruction.orEmpty()}", modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        }
        item {
            Spacer(Modifier.height(24.dp))
        }
    } }
}

@Composable
private fun SectionHeader(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))
}
