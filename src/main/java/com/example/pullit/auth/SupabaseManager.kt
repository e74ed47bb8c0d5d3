package com.example.pullit.auth

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage

/**
 * The app's one Supabase client: auth, the Postgrest tables and storage. Its address and anon key are the
 * settings pullit.supabase.url and pullit.supabase.key (system properties), read when the client is first used.
 */
object SupabaseManager {
    const val URL_SETTING = "pullit.supabase.url"
    const val KEY_SETTING = "pullit.supabase.key"

    val client: SupabaseClient by lazy {
        createSupabaseClient(
            supabaseUrl = System.getProperty(URL_SETTING) ?: error("Setting $URL_SETTING is not set"),
            supabaseKey = System.getProperty(KEY_SETTING) ?: error("Setting $KEY_SETTING is not set"),
        ) {
            install(Auth)
            install(Postgrest)
            install(Storage)
        }
    }
}
