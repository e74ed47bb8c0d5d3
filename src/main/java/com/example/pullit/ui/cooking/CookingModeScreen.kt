/*
 * Shows a loaded recipe's steps as swipeable pages, one instruction each with its ingredient names
 * highlighted and its images below, between a step counter and a row of timer and navigation
 * controls. The current pager page drives everything that depends on the step: the counter, the
 * text the play button speaks, the timer notification body, and a speech stop on each page change.
 * Speech is also stopped when the lifecycle reaches ON_STOP. The timer keeps its own countdown in
 * composition state, and it separately schedules an alarm through CookingTimerNotifier that pause
 * and reset cancel.
 */
package com.example.pullit.ui.cooking

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.example.pullit.data.model.displayName
import com.example.pullit.data.model.hasOrderedPhaseSections
import com.example.pullit.service.CookingTimerNotifier
import com.example.pullit.service.TextToSpeechController
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.recipes.decodeIngredients
import com.example.pullit.ui.recipes.decodeSteps
import com.example.pullit.ui.recipes.imageModel
import com.example.pullit.ui.theme.IOSSafeArea
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.util.AppLanguage
import com.example.pullit.util.IngredientStepMatcher
import com.example.pullit.viewmodel.RecipeDetailViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A recipe's steps one page at a time, read aloud on request, with a step timer that notifies. */
@Composable
fun CookingModeScreen(
    recipeId: String,
    navController: NavController,
    viewModel: RecipeDetailViewModel = viewModel(),
) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on recipeId, so the view model loads again only when the screen is shown for a
    // different recipe. Until the load finishes, recipe is null and the loading branch below is
    // shown.
    LaunchedEffect(recipeId) { viewModel.load(recipeId) }
    val recipe by viewModel.recipe.collectAsState()
    // Decoding is remembered per JSON string, so recomposition does not re-parse the steps or
    // ingredients unless the stored JSON changes.
    val steps = remember(recipe?.stepsJson) { decodeSteps(recipe?.stepsJson) }
    // Only the names are kept, because they are the terms highlightedInstruction looks for in each
    // instruction.
    val ingredientNames = remember(recipe?.ingredientsJson) { decodeIngredients(recipe?.ingredientsJson).map { it.name } }

    // There is one controller per composition. The effect below initialises it once and hands its
    // teardown to TtsDisposable when the screen leaves composition.
    val ttsController = remember { TextToSpeechController(context) }
    DisposableEffect(ttsController) {
        ttsController.init()
        TtsDisposable(ttsController)
    }
    // Drives the play button label, which flips between play and pause as the controller reports
    // speaking.
    val speaking by ttsController.isSpeaking.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is registered on the current owner and removed
    // through LifecycleObserverDisposable when the effect ends.
    DisposableEffect(lifecycleOwner) {
        // Speech stops when the screen leaves the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) ttsController.stop()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The page count is read through this lambda, so the pager follows steps after the recipe
    // loads instead of keeping the empty list's zero pages.
    val pagerState = rememberPagerState { steps.size }
    // Wrapping currentPage in derivedStateOf means readers recompose only when the current page
    // changes.
    val currentStepIndex = remember { derivedStateOf { pagerState.currentPage } }
    // Re-runs on every page change, so speech from the previous step never continues over a new
    // page.
    LaunchedEffect(currentStepIndex.value) { ttsController.stop() }

    Scaffold(
        topBar = {
            IOSLargeTopBar(
                title = recipe?.title.orEmpty(),
                modifier = Modifier.windowInsetsPadding(IOSSafeArea.top),
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings.back)
                    }
                },
            )
        },
    ) { padding ->
        val current = recipe
        // A null recipe means it is still loading and shows the spinner. A loaded recipe without
        // steps shows the steps label instead, and return@Scaffold skips the pager so no page
        // index is read from an empty list.
        if (current == null || steps.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                if (current == null) IOSActivityIndicator(color = primary) else Text(strings.steps, color = textSecondary)
            }
            return@Scaffold
        }
        // Phase headings are shown only when the whole step list counts as ordered phase sections,
        // and then only on steps that carry a phase.
        val sections = steps.hasOrderedPhaseSections
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp)) {
            // The counter is 1-based: page index 2 of 5 steps reads as step 3 / 5.
            Text(
                "${strings.step} ${currentStepIndex.value + 1} / ${steps.size}",
                color = textSecondary,
                style = MaterialTheme.typography.labelLarge,
            )
            // weight(1f) gives the pager all the height left between the counter and the timer and
            // controls below. Each page scrolls vertically on its own when its text and images
            // overflow.
            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
                val step = steps[page]
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
                    if (sections && step.phase != null) {
                        Text(step.phase.displayName(AppLanguage.resolved), color = primary, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(highlightedInstruction(step.instruction, ingredientNames), fontSize = 22.sp, lineHeight = 32.sp)
                    // Every image of the step follows the text, cropped to a 4:3 box the full
                    // width of the page.
                    step.imageUrls.forEach { url ->
                        Spacer(Modifier.height(12.dp))
                        AsyncImage(
                            model = imageModel(url),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f),
                        )
                    }
                }
            }
            // StepTimer sits outside the pager, so its countdown survives page changes. The
            // notification body takes the step number shown at the moment start runs.
            StepTimer(strings, title = current.title, body = "${strings.step} ${currentStepIndex.value + 1}")
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            ) {
                // Disabled on the first page, where there is no previous step to scroll to.
                IconButton(
                    enabled = currentStepIndex.value > 0,
                    onClick = { scope.launch { scrollToPreviousStep(pagerState, currentStepIndex) } },
                ) { Icon(Icons.Filled.ChevronLeft, contentDescription = strings.previousStep) }
                // While speaking, a tap stops the speech; otherwise it reads the current page's
                // instruction aloud.
                OutlinedButton(onClick = {
                    if (speaking) ttsController.stop()
                    else ttsController.speak(steps[currentStepIndex.value].instruction)
                }) { Text(if (speaking) strings.pause else strings.play) }
                // On the last page the next arrow is replaced by Done, which leaves the screen by
                // popping the back stack.
                if (currentStepIndex.value < steps.lastIndex) {
                    IconButton(onClick = { scope.launch { scrollToNextStep(pagerState, currentStepIndex) } }) {
                        Icon(Icons.Filled.ChevronRight, contentDescription = strings.nextStep)
                    }
                } else {
                    Button(onClick = { navController.popBackStack() }) { Text(strings.done) }
                }
            }
        }
    }
}

/** The ingredient names found in a step, in bold and the primary colour. */
private fun highlightedInstruction(instruction: String, ingredientNames: List<String>): AnnotatedString =
    buildAnnotatedString {
        // The whole instruction is appended first so that the ranges from IngredientStepMatcher
        // index straight into it. Each matched range is then restyled in place without changing
        // the text.
        append(instruction)
        IngredientStepMatcher.matchedRanges(instruction, ingredientNames).forEach { range ->
            addStyle(SpanStyle(color = primary, fontWeight = FontWeight.SemiBold), range.start, range.endExclusive)
        }
    }

/**
 * A countdown set in hours, minutes and seconds. Starting it schedules the alarm whose receiver
 * posts the notification; pausing or resetting cancels it.
 */
@Composable
private fun StepTimer(strings: AppStrings, title: String, body: String) {
    val context = LocalContext.current
    // Seconds left on the on-screen countdown. Zero means no timer is set, and the row then offers
    // only the set-timer button.
    var remaining by remember { mutableIntStateOf(0) }
    var running by remember { mutableStateOf(false) }
    var setting by remember { mutableStateOf(false) }
    // The result is ignored, so the alarm is scheduled whether or not the user grants the
    // permission.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    // Does nothing for a zero total, so confirming an empty dialog leaves the timer unset.
    // Otherwise it asks for POST_NOTIFICATIONS on API 33 and later when that permission is not yet
    // granted, schedules the alarm for now plus the remaining seconds, and sets running. For
    // example, 90 seconds left schedules the alarm 90,000 ms from now, and the Long multiply keeps
    // the product in Long arithmetic.
    fun start() {
        if (remaining <= 0) return
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        CookingTimerNotifier.schedule(context, System.currentTimeMillis() + remaining * 1000L, title, body)
        running = true
    }

    // Restarts whenever running flips. While running is true, the loop counts down one second per
    // pass and clears running itself at zero. When pause sets running to false, the old loop is
    // cancelled and the new run exits at once. This countdown runs separately from the scheduled
    // alarm.
    LaunchedEffect(running) {
        while (running && remaining > 0) {
            delay(1000)
            remaining -= 1
        }
        running = false
    }

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Once the countdown reaches zero this branch ends and the set-timer button returns.
        if (remaining > 0) {
            Text(formatTimer(remaining), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Pause cancels the alarm and stops the countdown. Resuming calls start again, which
            // schedules a new alarm from the seconds still remaining.
            TextButton(onClick = {
                if (running) {
                    CookingTimerNotifier.cancel(context)
                    running = false
                } else start()
            }) { Text(if (running) strings.pause else strings.start) }
            // Reset cancels the alarm and clears the countdown, which returns the row to the
            // set-timer button.
            TextButton(onClick = {
                CookingTimerNotifier.cancel(context)
                running = false
                remaining = 0
            }) { Text(strings.reset) }
        } else {
            TextButton(onClick = { setting = true }) { Text(strings.setTimer) }
        }
    }

    // The three field states are remembered inside this branch, so they are dropped when the
    // dialog closes and each opening starts with empty fields.
    if (setting) {
        var hours by remember { mutableStateOf("") }
        var minutes by remember { mutableStateOf("") }
        var seconds by remember { mutableStateOf("") }
        // Confirming closes the dialog and turns the fields into seconds, with a blank field
        // counting as zero. For example, hours "1", minutes "" and seconds "30" give 3630, and
        // then start runs.
        AlertDialog(
            onDismissRequest = { setting = false },
            // Not the platform's width: measured at two widths per pass, its text field re-lays out for ever.
            properties = DialogProperties(usePlatformDefaultWidth = false),
            title = { Text(strings.setTimer) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TimerField(strings.hours, hours) { hours = it }
                    TimerField(strings.minutes, minutes) { minutes = it }
                    TimerField(strings.seconds, seconds) { seconds = it }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    setting = false
                    remaining = (hours.toIntOrNull() ?: 0) * 3600 + (minutes.toIntOrNull() ?: 0) * 60 + (seconds.toIntOrNull() ?: 0)
                    start()
                }) { Text(strings.start) }
            },
            dismissButton = { TextButton(onClick = { setting = false }) { Text(strings.cancel) } },
        )
    }
}

@Composable
private fun TimerField(label: String, value: String, onChange: (String) -> Unit) {
    // Keeps only digits, and at most two of them, so each field holds 0 to 99; a paste of "1a23"
    // becomes "12". Minutes or seconds above 59 still count in full, so 99 minutes gives 5940
    // seconds.
    OutlinedTextField(
        value = value,
        onValueChange = { text -> onChange(text.filter { it.isDigit() }.take(2)) },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}

/**
 * Hours appear only when nonzero. 3725 seconds gives h 1, m 2, s 5 and "1:02:05", while 125
 * seconds gives "02:05".
 */
private fun formatTimer(totalSeconds: Int): String {
    val h = totalSeconds / 3600
    val m = totalSeconds % 3600 / 60
    val s = totalSeconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}
