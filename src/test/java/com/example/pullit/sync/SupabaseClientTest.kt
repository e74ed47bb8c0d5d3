package com.example.pullit.sync

import com.example.pullit.auth.SupabaseManager
import com.example.pullit.service.SupabaseStorageUploader
import com.example.pullit.stubs.SupabaseStandIn
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SupabaseClientTest {
    @Serializable
    data class Row(val id: String, val user_id: String, val name: String)

    @Test
    fun signedInClientRoundTripsARowAndAFile() = runBlocking {
        SupabaseStandIn.ensureStarted()
        val client = SupabaseManager.client
        val email = "cook-${UUID.randomUUID()}@example.com"
        client.auth.signUpWith(Email) { this.email = email; password = "secret1" }
        client.auth.signOut()
        client.auth.signInWith(Email) { this.email = email; password = "secret1" }
        val uid = client.auth.currentUserOrNull()!!.id

        client.postgrest.from("grocery_items").upsert(listOf(Row("g1", uid, "Milk")))
        client.postgrest.from("grocery_items").upsert(listOf(Row("g1", uid, "Oat milk")))
        val rows = client.postgrest.from("grocery_items").select { filter { eq("user_id", uid) } }.decodeList<Row>()
        assertEquals(listOf(Row("g1", uid, "Oat milk")), rows)

        val bytes = byteArrayOf(1, 2, 3)
        val url = SupabaseStorageUploader.upload(bytes, "$uid/r1/cover.jpg")
        assertArrayEquals(bytes, URL(url).readBytes())
    }
}
