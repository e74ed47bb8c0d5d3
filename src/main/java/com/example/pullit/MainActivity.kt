package com.example.pullit

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.lifecycleScope
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.share.PendingImport
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.service.PublicRecipeService
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.ui.navigation.AppNavigation
import com.example.pullit.ui.navigation.dispatchedFromPullit
import com.example.pullit.ui.share.ShareReceiverActivity
import com.example.pullit.ui.theme.PullitTheme
import com.example.pullit.util.RecipeLinkBuilder
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Lazy, so the application is read only on first use, after the activity is attached.
     */
    private val authManager: AuthManager by lazy { (application as PullitApp).authManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            PullitTheme {
                LaunchedEffect(Unit) {
                    authManager.initialize()
                }
                AppNavigation(authManager = authManager)
            }
        }
        handleDeepLinkIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced so later reads of `intent` see this link rather than the one the activity was
        // started with.
        setIntent(intent)
        handleDeepLinkIntent(intent)
    }

    /**
     * Checks run in a fixed order (invite, public cookbook, recipe), and the first match returns.
     * A link matching several is handled only as the earliest kind. A link with no data, or
     * matching none, or one the app sent out itself ([dispatchedFromPullit]), is ignored.
     */
    private fun handleDeepLinkIntent(intent: Intent?) {
        // An item shared while signed out stays queued; once signed in it is queued again, a change
        // that PendingImportResumer drains. One the resumer already took is no longer found.
        intent?.getStringExtra(ShareReceiverActivity.EXTRA_PENDING_IMPORT_ID)?.let { id ->
            intent.removeExtra(ShareReceiverActivity.EXTRA_PENDING_IMPORT_ID)
            if (authManager.userId.value == null) lifecycleScope.launch {
                authManager.userId.first { it != null }
                val store = PendingImportStore(applicationContext)
                store.list().find { it.id == id }?.let { store.remove(id); store.enqueue(it) }
            }
        }
        val uri = intent?.data?.takeUnless { intent.dispatchedFromPullit } ?: return
        // Shared cookbook invite link.
        val sharedCode = SharedCookbookService.extractInviteCode(uri.toString())
        if (sharedCode != null) {
            // Clearing the data keeps a later call with this same intent object from queueing the
            // invite again.
            intent.data = null   // consume
            // Queue the invite in the pending import store.
            lifecycleScope.launch {
                PendingImportStore(applicationContext).enqueue(
                    PendingImport(
                        kind = PendingImport.Kind.SHARED_COOKBOOK,
                        payload = sharedCode,
                    )
                )
            }
            return
        }
        // Public cookbook (/import?code=... or /cookbooks/<id>) →
        // pending import queue.
        val pathSegments = uri.pathSegments
        // Exact match, so "/import/" with a trailing slash does not count as an import link.
        val importCode = if (uri.path == "/import") {
            uri.getQueryParameter("code")
        } else {
            null
        }
        // Path shape: /cookbooks/<id>.
        val cookbookId = pathSegments.takeIf {
            // Exactly two segments, so "/cookbooks/abc" matches but "/cookbooks/abc/edit" does
            // not.
            it.size == 2 && it.first() == "cookbooks"
        }?.lastOrNull()
        // A non-null `importCode` gets past this check only when it is non-blank. A "/import" link
        // with a blank code therefore falls through to the recipe check.
        if (!importCode.isNullOrBlank() || !cookbookId.isNullOrBlank()) {
            intent.data = null
            // Without a code, the whole link is queued.
            lifecycleScope.launch {
                // Any failure while queueing is caught here and shown as a toast instead of
                // crashing the coroutine.
                runCatching {
                    PendingImportStore(applicationContext).enqueue(
                        PendingImport(
                            kind = PendingImport.Kind.PUBLIC_COOKBOOK,
                            payload = importCode ?: uri.toString(),
                        )
                    )
                }.onFailure {
                    // Tell the user the link couldn't be queued.
                    Toast.makeText(
                        this@MainActivity,
                        if (Locale.getDefault().language == "zh")
                            "导入食谱书失败"
                        else
                            "Couldn't import cookbook",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
            return
        }
        // Public recipe share link → save the recipe locally, then
        // announce it through `PublicImportDispatcher`.
        val recipeId = RecipeLinkBuilder.parseRecipeIdFromUri(uri.toString())
        if (recipeId != null) {
            intent.data = null   // consume so the link isn't handled twice.
            val dao = AppDatabase.getInstance(applicationContext).recipeDao()
            lifecycleScope.launch {
                try {
                    val recipeEntity = PublicRecipeService.importRecipe(recipeId, dao)
                    // Notify whoever is listening for imported recipes.
                    PublicImportDispatcher.emit(recipeEntity.id)
                } catch (e: PublicRecipeService.ImportError.InvalidId) {
                    Toast.makeText(
                        this@MainActivity,
                        "Recipe link is invalid",
                        Toast.LENGTH_SHORT,
                    ).show()
                } catch (e: PublicRecipeService.ImportError.FetchFailed) {
                    Toast.makeText(
                        this@MainActivity,
                        "Couldn't fetch recipe: ${e.cause.message ?: "network error"}",
                        Toast.LENGTH_SHORT,
                    ).show()
                } catch (e: PublicRecipeService.ImportError.PersistenceFailed) {
                    Toast.makeText(
                        this@MainActivity,
                        "Couldn't save recipe: ${e.cause.message ?: "storage error"}",
                        Toast.LENGTH_SHORT,
                    ).show()
                } catch (e: Throwable) {
                    Toast.makeText(
                        this@MainActivity,
                        "Recipe import failed: ${e.message ?: e.javaClass.simpleName}",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }
}
