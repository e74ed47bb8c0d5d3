/*
 * Builds the form for creating or editing a recipe and saves it back through the view model. Each
 * field lives in remembered Compose state. For an existing recipe, that state is filled once from
 * the view model's recipe flow, and the Save button stays disabled until this has happened. On
 * save, the form state is merged into either the loaded recipe or a fresh one, with nutrition,
 * ingredients and steps encoded as JSON strings, and the result is handed to viewModel.update.
 * Image picks come back through activity-result launchers and are handled in coroutines. The
 * private helpers and icon lambdas below exist only to serve this screen.
 */
package com.example.pullit.ui.recipes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Grass
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSSwipeAction
import com.example.pullit.ui.components.IOSSwipeRow
import com.example.pullit.ui.components.WithIOSOverscroll
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.IOSSafeArea
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.info
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.ui.theme.warning
import com.example.pullit.viewmodel.RecipeDetailViewModel
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * One shared instance both encodes the saved fields and decodes stored ones. With
 * ignoreUnknownKeys, stored JSON that carries extra keys still decodes instead of failing.
 */
private val editJson = Json { ignoreUnknownKeys = true }

/** Id "new" creates a recipe; any other id edits that recipe. Saving goes back; a new recipe to the list, which opens it. */
@Composable
fun RecipeEditScreen(
    recipeId: String,
    navController: NavController,
    viewModel: RecipeDetailViewModel = viewModel(),
) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // An existing recipe is loaded only when this flag is false. The flag also chooses the bar
    // title, the base object on save and where navigation goes after saving.
    val isNew = recipeId == NEW_RECIPE_ID
    // Keyed on recipeId, so the load runs again only if the id changes. A new recipe has nothing
    // to load and never asks the view model.
    LaunchedEffect(recipeId) { if (!isNew) viewModel.load(recipeId) }
    val existing by viewModel.recipe.collectAsState()
    val loaded by viewModel.loaded.collectAsState()

    // A new recipe starts initialized, so the empty form shows at once. An edited recipe starts
    // false, which shows the loading or not-found content and keeps Save disabled until its data
    // has been copied in.
    var initialized by remember { mutableStateOf(isNew) }
    var title by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var cookTime by remember { mutableStateOf("") }
    // Two servings is the default for new recipes, and it matches the servings value newRecipe
    // sets.
    var servings by remember { mutableIntStateOf(2) }
    // This is kept as a MutableState object rather than a delegated var because saveSelectedImage
    // receives the holder itself.
    val imageUrl = remember { mutableStateOf("") }
    var nutrition by remember { mutableStateOf(RecipeEditNutritionDefaults("", "", "", "", expanded = false)) }
    // A new form begins with one blank ingredient row. Rows whose name is still blank are dropped
    // on save.
    val ingredients = remember { mutableStateOf(listOf(Ingredient(name = ""))) }
    // The whole state holder is passed to updateStepImage so that a picked photo can be written
    // into the current list.
    val steps = remember { mutableStateOf(appendBlankRecipeStep(emptyList())) }
    // The picker callback only receives a URI. This field remembers which step's camera button
    // started the pick.
    var stepPhotoIndex by remember { mutableStateOf<Int?>(null) }

    // This runs on each emission of the view model's recipe but copies into the form at most once.
    LaunchedEffect(existing) {
        val recipe = existing ?: return@LaunchedEffect
        // The initialized check stops later emissions from overwriting edits already typed. The id
        // check ignores a recipe that belongs to a different id than the one this screen was
        // opened for.
        if (initialized || recipe.id != recipeId) return@LaunchedEffect
        title = recipe.title
        desc = recipe.desc.orEmpty()
        cookTime = recipe.cookTime.orEmpty()
        // Stored servings below 1 are raised to 1, matching the decrement button's floor. For
        // example, 0 becomes 1.
        servings = recipe.servings.coerceAtLeast(1)
        // A local cover path wins over the recipe's imageUrl. If there is neither, the field is
        // blank and no preview is shown.
        imageUrl.value = recipe.coverImagePath ?: recipe.imageUrl.orEmpty()
        nutrition = recipeEditNutritionDefaults(recipe)
        ingredients.value = decodeIngredients(recipe.ingredientsJson)
        steps.value = decodeSteps(recipe.stepsJson)
        initialized = true
    }

    // A cancelled pick delivers a null URI and is ignored.
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { saveSelectedImage(context, uri, imageUrl) }
    }
    val stepPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val index = stepPhotoIndex
        // The index is cleared before anything else, so a cancelled pick leaves no stale step
        // selected for the next launch.
        stepPhotoIndex = null
        // If the steps list shrank since the launch, getOrNull returns null and the photo is
        // dropped rather than failing.
        val step = index?.let { steps.value.getOrNull(it) }
        if (uri != null && step != null) scope.launch { updateStepImage(context, uri, steps, index, step) }
    }
    // One request, restricted to images, is reused by both the cover picker and the step picker.
    val imageOnly = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)

    Scaffold(
        topBar = {
            IOSLargeTopBar(
                title = if (isNew) strings.createRecipe else strings.editRecipe,
                modifier = Modifier.windowInsetsPadding(IOSSafeArea.top),
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }, content = EditBackIcon) },
                actions = {
                    TextButton(
                        enabled = initialized && title.isNotBlank(),
                        onClick = {
                            val base = existing?.takeIf { !isNew } ?: newRecipe()
                            val recipe = base.copy(
                                title = title.trim(),
                                desc = desc.trim().ifEmpty { null },
                                cookTime = cookTime.trim().ifEmpty { null },
                                servings = servings,
                                nutritionJson = Nutrition(nutrition.calories, nutrition.protein, nutrition.fat, nutrition.carbs)
                                    .takeIf { !it.isEmpty }?.let { editJson.encodeToString(it) },
                                ingredientsJson = editJson.encodeToString(ingredients.value.filter { it.name.isNotBlank() }),
                                stepsJson = editJson.encodeToString(saveableRecipeSteps(steps.value)),
                                coverImagePath = imageUrl.value
                                    .takeIf { it.isNotBlank() && it != base.imageUrl } ?: base.coverImagePath,
                            )
                            viewModel.update(recipe) {
                                // For a new recipe, its id is placed in the list entry's saved
                                // state under "openRecipeId" before popping back to the list, so
                                // the list screen can open it. getBackStackEntry throws if the
                                // list route is not on the back stack.
                                if (isNew) {
                                    navController.getBackStackEntry(Screen.RecipeList.route).savedStateHandle["openRecipeId"] = recipe.id
                                    // Passing false keeps the list entry itself and pops only the
                                    // screens above it.
                                    navController.popBackStack(Screen.RecipeList.route, false)
                                } else navController.popBackStack()
                            }
                        },
                    ) { Text(strings.save) }
                },
            )
        },
    ) { padding ->
        if (!initialized) {
            // The not-found text appears only once loading has finished with no recipe. Otherwise
            // the spinner shows while loading is still in progress.
            if (loaded && existing == null) Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(strings.noRecipesFound, color = textSecondary)
            } else EditLoadingContent(padding)
            // This returns early so that none of the form items are built before the fields have
            // been seeded.
            return@Scaffold
        }
        WithIOSOverscroll { LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    EditSectionTitle(strings.coverImage)
                    // The preview is drawn only when there is a path or URL. The button label
                    // below switches on the same blank check.
                    if (imageUrl.value.isNotBlank()) {
                        AsyncImage(
                            model = imageModel(imageUrl.value),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f),
                        )
                    }
                    OutlinedButton(onClick = { coverPicker.launch(imageOnly) }) {
                        Text(if (imageUrl.value.isBlank()) strings.chooseImage else strings.changeImage)
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    EditSectionTitle(strings.basicInfo)
                    OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text(strings.title) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = desc, onValueChange = { desc = it }, label = { Text(strings.description) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(
                        value = cookTime,
                        onValueChange = { cookTime = it },
                        label = { Text(strings.cookTime) },
                        leadingIcon = TimerIcon,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(strings.servings, modifier = Modifier.weight(1f))
                        // Servings never go below 1. A press at 1 does nothing, while increasing
                        // has no upper limit.
                        IconButton(onClick = { if (servings > 1) servings-- }, content = DecreaseServingsIcon)
                        Text("$servings")
                        IconButton(onClick = { servings++ }, content = IncreaseServingsIcon)
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping anywhere on the header row toggles the section. Values typed while
                    // it was open stay in state while it is collapsed and are still saved.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().clickable { nutrition = nutrition.copy(expanded = !nutrition.expanded) },
                    ) {
                        EditSectionTitle(strings.nutrition, Modifier.weight(1f))
                        Text(if (nutrition.expanded) strings.collapse else strings.expand, color = primary)
                    }
                    if (nutrition.expanded) {
                        NutritionField(strings.calories, nutrition.calories, CaloriesIcon) { nutrition = nutrition.copy(calories = it) }
                        NutritionField(strings.protein, nutrition.protein, ProteinIcon) { nutrition = nutrition.copy(protein = it) }
                        NutritionField(strings.fat, nutrition.fat, FatIcon) { nutrition = nutrition.copy(fat = it) }
                        NutritionField(strings.carbs, nutrition.carbs, CarbsIcon) { nutrition = nutrition.copy(carbs = it) }
                    }
                }
            }
            item { EditSectionTitle(strings.ingredients) }
            // Rows are identified only by position. Removing one filters out its index, and every
            // later row shifts up by one.
            itemsIndexed(ingredients.value) { index, ingredient ->
                IOSSwipeRow(listOf(IOSSwipeAction(strings.remove, Icons.Outlined.Close, error) { ingredients.value = ingredients.value.filterIndexed { i, _ -> i != index } })) {
                Row(Modifier.background(MaterialTheme.colorScheme.background), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(
                        value = ingredient.name,
                        onValueChange = { value -> ingredients.value = ingredients.value.replaced(index) { it.copy(name = value) } },
                        label = { Text(strings.name) },
                        modifier = Modifier.weight(1.4f),
                    )
                    OutlinedTextField(
                        value = ingredient.amount,
                        onValueChange = { value -> ingredients.value = ingredients.value.replaced(index) { it.copy(amount = value) } },
                        label = { Text(strings.amount) },
                        modifier = Modifier.weight(1f),
                    )
                }
                }
            }
            item {
                // A new blank row is appended at the end. It is only saved if its name gets filled
                // in.
                TextButton(onClick = { ingredients.value = ingredients.value + Ingredient(name = "") }) { Text(strings.addIngredient) }
            }
            item { EditSectionTitle(strings.steps) }
            items(
                count = steps.value.size,
                key = RecipeEditItemKey({ index, _ -> "step-$index" }, steps.value),
                contentType = RecipeEditItemType(steps.value),
            ) { index ->
                val step = steps.value[index]
                // removeRecipeStep gets the current list and this row's index. The swipe action
                // captures the index that was current when the row was composed.
                IOSSwipeRow(listOf(IOSSwipeAction(strings.remove, Icons.Outlined.Close, error) { steps.value = removeRecipeStep(steps.value, index) })) {
                Column(Modifier.background(MaterialTheme.colorScheme.background), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${strings.step} ${index + 1}", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // Moving up is disabled on the first step and moving down on the last, so
                        // moveRecipeStep is only called with a neighbouring index that exists.
                        IconButton(onClick = { steps.value = moveRecipeStep(steps.value, index, index - 1) }, enabled = index > 0) {
                            Icon(Icons.Outlined.KeyboardArrowUp, contentDescription = strings.moveStepUp)
                        }
                        IconButton(onClick = { steps.value = moveRecipeStep(steps.value, index, index + 1) }, enabled = index < steps.value.lastIndex) {
                            Icon(Icons.Outlined.KeyboardArrowDown, contentDescription = strings.moveStepDown)
                        }
                        // The index must be stored before the picker is launched, because the
                        // result callback reads it to find the step.
                        IconButton(onClick = { stepPhotoIndex = index; stepPicker.launch(imageOnly) }) {
                            Icon(Icons.Outlined.PhotoCamera, contentDescription = strings.image)
                        }
                    }
                    OutlinedTextField(
                        value = step.instruction,
                        onValueChange = { value -> steps.value = steps.value.replaced(index) { it.copy(instruction = value) } },
                        label = { Text(strings.content) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The step's images are shown as a row of 64dp thumbnails, one for each entry
                    // in imageUrls.
                    if (step.imageUrls.isNotEmpty()) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            step.imageUrls.forEach { url ->
                                AsyncImage(model = imageModel(url), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(64.dp))
                            }
                        }
                    }
                }
                }
            }
            item {
                TextButton(onClick = { steps.value = appendBlankRecipeStep(steps.value) }) { Text(strings.addStep) }
            }
        } }
    }
}

/**
 * This is public so that other screens can navigate here with it to start a new recipe.
 */
const val NEW_RECIPE_ID = "new"

/**
 * Each call makes a fresh random UUID id. createdAt and addedAt share the same timestamp.
 */
private fun newRecipe(): Recipe {
    val now = System.currentTimeMillis()
    return Recipe(id = UUID.randomUUID().toString(), title = "", servings = 2, createdAt = now, addedAt = now)
}

/** The nutrition section starts open when the recipe already has nutrition. */
internal fun recipeEditNutritionDefaults(recipe: Recipe): RecipeEditNutritionDefaults {
    // Missing JSON, or JSON that fails to decode, falls back to an empty Nutrition. In that case
    // the fields start blank and the section starts collapsed.
    val stored = recipe.nutritionJson
        ?.let { runCatching { editJson.decodeFromString<Nutrition>(it) }.getOrNull() }
        ?: Nutrition()
    return RecipeEditNutritionDefaults(stored.calories, stored.protein, stored.fat, stored.carbs, expanded = !stored.isEmpty)
}

/**
 * The list is rebuilt with only the item at the given index transformed. An index outside the list
 * changes nothing and returns an equal copy.
 */
private fun <T> List<T>.replaced(index: Int, change: (T) -> T): List<T> =
    mapIndexed { i, item -> if (i == index) change(item) else item }

/** Copies a picked image into the app's files, returning its path, or null when it cannot be read. */
fun copyImageToInternal(context: Context, uri: Uri): String? = runCatching {
    // mkdirs does nothing when the folder already exists, so repeated picks share one directory.
    val dir = File(context.filesDir, "recipe_images").apply { mkdirs() }
    // A random name avoids collisions between picks. The ".jpg" extension is fixed whatever the
    // source format is.
    val file = File(dir, "${UUID.randomUUID()}.jpg")
    // This return exits copyImageToInternal itself, giving null when the resolver has no stream
    // for the URI.
    val input = context.contentResolver.openInputStream(uri) ?: return null
    // use closes both streams, including on failure. Any exception thrown while reading or writing
    // is caught by runCatching and turned into null.
    input.use { source -> file.outputStream().use { source.copyTo(it) } }
    file.absolutePath
}.getOrNull()

@Composable
private fun EditSectionTitle(text: String, modifier: Modifier = Modifier) {
    // The vertical padding is added after the caller's modifier, so a weight passed in is kept.
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = modifier.padding(vertical = 4.dp))
}

/**
 * Each nutrient is edited as raw text. The decimal keyboard only changes which keys are offered,
 * and this function does not filter what is entered.
 */
@Composable
private fun NutritionField(label: String, value: String, icon: @Composable () -> Unit, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        leadingIcon = icon,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
}

// The edit screen's fixed composable parts.

/** Back navigation arrow icon. */
private val EditBackIcon: @Composable () -> Unit = @Composable {
    // AutoMirrored flips the arrow in right-to-left layouts; "Back" is what accessibility
    // services announce.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
    )
}

/** Timer icon in the tertiary text color. */
private val TimerIcon: @Composable () -> Unit = @Composable {
    // At 18dp, this icon is slightly larger than the 16dp icons used elsewhere on the screen.
    Icon(
        imageVector = Icons.Outlined.Timer,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = textTertiary,
    )
}

/** Progress indicator centered in the padded content area. */
@Composable
private fun EditLoadingContent(padding: PaddingValues) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.Center,
    ) {
        // Padding is applied before centering, so the indicator sits in the middle of the area
        // left inside the given padding rather than the whole screen.
        CircularProgressIndicator(color = primary)
    }
}

/** Fire icon in the error color. */
private val CaloriesIcon: @Composable () -> Unit = @Composable {
    // A null description marks the icon as decorative, so accessibility services skip it; the
    // same holds for every other unlabelled icon here.
    Icon(
        imageVector = Icons.Outlined.LocalFireDepartment,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = error,
    )
}

/** "Increase" plus icon. */
private val IncreaseServingsIcon: @Composable () -> Unit = @Composable {
    // Icons.Default is the Filled set.
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = "Increase",
        modifier = Modifier.size(16.dp),
        tint = primary,
    )
}

/**
 * The minus icon for servings reads its accessibility label from the localized strings. That label
 * is resolved where the lambda is composed.
 */
private val DecreaseServingsIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.Remove,
        contentDescription = LocalStrings.current.decrease,
        modifier = Modifier.size(16.dp),
        tint = primary,
    )
}

/** Fitness icon in the info color. */
private val ProteinIcon: @Composable () -> Unit = @Composable {
    // This matches the other nutrition icons at 16dp, so the four fields line up.
    Icon(
        imageVector = Icons.Outlined.FitnessCenter,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = info,
    )
}

/**
 * Water-drop icon in the warning color.
 */
private val FatIcon: @Composable () -> Unit = @Composable {
    // The fat field's icon is styled just like the protein and carbs icons apart from its tint.
    Icon(
        imageVector = Icons.Outlined.WaterDrop,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = warning,
    )
}

/**
 * Grass icon in the success color.
 */
private val CarbsIcon: @Composable () -> Unit = @Composable {
    // The carbs icon is the last of the four nutrition icons passed to NutritionField.
    Icon(
        imageVector = Icons.Outlined.Grass,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = success,
    )
}
