/*
 * Builds the app's long-lived services once in onCreate and makes them reachable through a static
 * accessor. Several services read the current user or group through lambdas, so they always see
 * the latest value rather than one captured at startup. Two triggers refresh the shared group and
 * then pull: the process coming to the foreground (debounced, signed-in only) and every non-null
 * user ID the auth manager emits. Background work runs on an IO scope whose SupervisorJob stops
 * one failed child from cancelling the others.
 */
package com.example.pullit

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.MigrationService
import com.example.pullit.data.sync.SharedSyncRefresher
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.service.ApiClient
import com.example.pullit.service.CookingLogPhotoUploaderImpl
import com.example.pullit.service.GroupManager
import com.example.pullit.service.ImportDispatcher
import com.example.pullit.service.MembershipManager
import com.example.pullit.service.PendingImportResumer
import com.example.pullit.service.RecipeImageUploaderImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PullitApp : Application() {
    lateinit var authManager: AuthManager
        private set
    lateinit var groupManager: GroupManager
        private set
    lateinit var membershipManager: MembershipManager
        private set
    lateinit var pendingImportStore: PendingImportStore
        private set

    /**
     * Nothing here cancels this scope, so it lasts as long as the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Assigned before any service is built, so get() no longer throws from this point on.
        instance = this
        val db = AppDatabase.getInstance(this)
        // 先于 SyncEngine 创建：SyncEngine 通过闭包读取当前共享组 ID。
        groupManager = GroupManager()
        val engine = SyncEngine(db, photoUploader = RecipeImageUploaderImpl(this),
            cookingLogPhotoUploader = CookingLogPhotoUploaderImpl(),
            groupIdProvider = { groupManager.group.value?.id })
        val migrationService = MigrationService(this, engine)
        authManager = AuthManager(db, migrationService)

        ApiClient.setUserIdProvider { authManager.currentUserId }
        // 后台预热网络路由。
        appScope.launch { ApiClient.warmRoute() }
        membershipManager = MembershipManager(this)
        membershipManager.bindUserIdProvider { authManager.currentUserId }
        AppSyncScheduler.init(engine, authManager)

        pendingImportStore = PendingImportStore(this)
        // 残留的待导入项交给 ImportDispatcher 重放。
        PendingImportResumer(pendingImportStore, authManager, { pending ->
            ImportDispatcher.emit(pending)
        }, appScope).start()

        // 前后台调度：回到前台时按 PULL_DEBOUNCE_MS 去抖，已登录才刷新共享组并拉取，
        // 同时刷新会员状态。
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Starts at 0, so the first onStart always passes the debounce check. It is updated
            // only when a refresh is launched, so a signed-out start does not use up the window.
            // For example, a pull at t=100000 blocks t=130000 (30000 < 60000) and allows t=170000.
            private var lastPullAt = 0L

            override fun onStart(owner: LifecycleOwner) {
                val now = System.currentTimeMillis()
                if (now - lastPullAt < PULL_DEBOUNCE_MS) return
                if (authManager.userId.value == null) return
                lastPullAt = now
                appScope.launch {
                    SharedSyncRefresher.refreshGroupThenPull(
                        refreshGroup = { groupManager.fetchGroupSuspending() },
                        pull = { AppSyncScheduler.pullNow() },
                    )
                }
                // Sits behind the same early returns, so the membership refresh is debounced and
                // skipped when signed out, just like the pull.
                membershipManager.fetchStatus()
            }
        })

        // 监听 userId 变化：登录后刷新会员状态、共享组并拉取。
        appScope.launch {
            // Null IDs (signed out) are ignored. This path never sets lastPullAt, so signing in
            // soon after a foreground pull still triggers a refresh.
            authManager.userId.collect { id ->
                if (id != null) {
                    membershipManager.fetchStatus()
                    SharedSyncRefresher.refreshGroupThenPull(
                        refreshGroup = { groupManager.fetchGroupSuspending() },
                        pull = { AppSyncScheduler.pullNow() },
                    )
                }
            }
        }
    }

    companion object {
        private const val PULL_DEBOUNCE_MS = 60_000L

        @Volatile
        private var instance: PullitApp? = null

        /**
         * Throws IllegalStateException if called before onCreate has run.
         */
        fun get(): PullitApp = instance ?: error("PullitApp not yet created")
    }
}
