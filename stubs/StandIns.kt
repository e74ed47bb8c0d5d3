/*
 * Starts both stand-ins (stubs/backend, stubs/supabase) on 127.0.0.1 and points the app's settings
 * at them: pullit.backend.url, pullit.supabase.url / pullit.supabase.key, and pullit.web.url (the
 * web host of recipe and cookbook links) at the backend stand-in. Used by the launcher and tests.
 */
package com.example.pullit.stubs

import com.example.pullit.util.RecipeLinkBuilder

object StandIns {
    fun ensureStarted() {
        val backend = BackendStandIn.ensureStarted()
        SupabaseStandIn.ensureStarted()
        if (System.getProperty(RecipeLinkBuilder.WEB_URL_PROPERTY) == null) System.setProperty(RecipeLinkBuilder.WEB_URL_PROPERTY, backend)
    }
}
