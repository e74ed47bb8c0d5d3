package com.example.pullit.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Fires when a cooking timer alarm expires. Posts a notification with the
 * title and body carried by the alarm.
 */
class CookingTimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras fall back to defaults so a notification is always posted.
        val title = intent.getStringExtra(CookingTimerNotifier.EXTRA_TITLE) ?: "Timer done"
        val body = intent.getStringExtra(CookingTimerNotifier.EXTRA_BODY) ?: ""
        CookingTimerNotifier.postNow(context, title, body)
    }
}
