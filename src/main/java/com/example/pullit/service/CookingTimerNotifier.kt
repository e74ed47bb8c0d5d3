/*
 * Keeps at most one cooking-timer alarm and its notification. schedule packs a title and body into
 * a broadcast intent for CookingTimerReceiver and sets an exact wake-up alarm with AlarmManager.
 * When the alarm fires, the receiver calls postNow, which shows the notification on a
 * high-importance channel. cancel rebuilds a matching PendingIntent to drop the pending alarm and
 * also removes any notification already shown. schedule and cancel share a fixed request code, and
 * postNow and cancel share a fixed notification id, so a new timer replaces the old one.
 */
package com.example.pullit.service

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Schedules + cancels the "step timer done" alarm. A [CookingTimerReceiver]
 * posts [NOTIF_ID] when the alarm fires.
 */
object CookingTimerNotifier {
    private const val CHANNEL_ID = "cooking_timer"
    private const val NOTIF_ID = 4711
    /**
     * schedule and cancel must both pass this request code so that they build matching
     * PendingIntents.
     */
    private const val REQUEST_CODE = 4712
    const val EXTRA_TITLE = "title"
    const val EXTRA_BODY = "body"

    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // The early return means the channel is created only once, however often schedule or
        // postNow call this.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "Cooking Timer",
                NotificationManager.IMPORTANCE_HIGH,
            ),
        )
    }

    private fun intent(ctx: Context, title: String, body: String): Intent =
        Intent(ctx, CookingTimerReceiver::class.java)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_BODY, body)

    /** Schedule a timer that fires at `fireAtMillis`. Replaces any existing one. */
    fun schedule(ctx: Context, fireAtMillis: Long, title: String, body: String) {
        ensureChannel(ctx)
        // FLAG_UPDATE_CURRENT writes the new title and body into any PendingIntent that already
        // exists with this request code.
        val pi = PendingIntent.getBroadcast(
            ctx,
            REQUEST_CODE,
            intent(ctx, title, body),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val am = ctx.getSystemService(AlarmManager::class.java)!!
        // If the exact alarm throws, for example a SecurityException when exact-alarm permission
        // is missing, the failure is swallowed and no alarm is set.
        runCatching {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAtMillis, pi)
        }
    }

    fun cancel(ctx: Context) {
        val pi = PendingIntent.getBroadcast(
            ctx,
            REQUEST_CODE,
            intent(ctx, "", ""),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        ctx.getSystemService(AlarmManager::class.java)!!.cancel(pi)
        // Also clears a notification that has already been posted.
        ContextCompat.getSystemService(ctx, NotificationManager::class.java)?.cancel(NOTIF_ID)
    }

    /** Fire a notification immediately (used by the BroadcastReceiver). */
    fun postNow(ctx: Context, title: String, body: String) {
        ensureChannel(ctx)
        val notif = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        runCatching {
            ContextCompat.getSystemService(ctx, NotificationManager::class.java)?.notify(NOTIF_ID, notif)
        }
    }
}
