/*
 * Holds the current family group in a state flow and changes it through HTTP calls to the group
 * endpoints. Each mutation posts to its endpoint, checks that the reply decodes as a mutation
 * response, then re-fetches the group. fetchGroupSuspending is the only writer of the flow, so it
 * always shows the last fetched server state. Decoding failures become ApiError.DecodingError, and
 * errors from requestBytes reach the caller of the suspending methods.
 */
package com.example.pullit.service

import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.GroupEnvelope
import com.example.pullit.data.model.GroupJoinRequest
import com.example.pullit.data.model.GroupMutationResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GroupManager {
    /**
     * Null until the first successful fetch, and whatever group the last fetch returned after
     * that.
     */
    private val _group = MutableStateFlow<FamilyGroup?>(null)
    val group: StateFlow<FamilyGroup?> = _group.asStateFlow()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later fetchGroup calls
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns at once without waiting; callers that need the result must watch group or call
     * fetchGroupSuspending.
     */
    fun fetchGroup() {
        // Failures are ignored; the current group value stays as it is.
        scope.launch { runCatching { fetchGroupSuspending() } }
    }

    suspend fun fetchGroupSuspending() {
        val data = ApiClient.requestBytes("GET", "/api/group", null, 30000, null)
        val text = String(data, Charsets.UTF_8)
        val envelope = try {
            ApiClient.json.decodeFromString(GroupEnvelope.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        // Replaces the value outright, so a fetch whose envelope carries no group sets the flow
        // back to null.
        _group.value = envelope.group
    }

    suspend fun createGroup() {
        val body = encodePostBody(null)
        val data = ApiClient.requestBytes("POST", "/api/group/create", body, 30000, null)
        val text = String(data, Charsets.UTF_8)
        try {
            // The decoded response is discarded; decoding only checks that the reply has the
            // expected shape.
            ApiClient.json.decodeFromString(GroupMutationResponse.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        // If this re-fetch throws, the caller sees an error even though the create call already
        // succeeded.
        fetchGroupSuspending()
    }

    suspend fun joinGroup(code: String) {
        // Normalises the code, so " ab12 " becomes "AB12".
        val request = GroupJoinRequest(code.trim().uppercase())
        val body = ApiClient.json.encodeToString(GroupJoinRequest.serializer(), request)
        val data = ApiClient.requestBytes("POST", "/api/group/join", body, 30000, null)
        val text = String(data, Charsets.UTF_8)
        try {
            ApiClient.json.decodeFromString(GroupMutationResponse.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        fetchGroupSuspending()
    }

    suspend fun leaveGroup() {
        val body = encodePostBody(null)
        val data = ApiClient.requestBytes("POST", "/api/group/leave", body, 30000, null)
        val text = String(data, Charsets.UTF_8)
        try {
            ApiClient.json.decodeFromString(GroupMutationResponse.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        fetchGroupSuspending()
    }

    suspend fun dissolveGroup() {
        val body = encodePostBody(null)
        val data = ApiClient.requestBytes("POST", "/api/group/dissolve", body, 30000, null)
        val text = String(data, Charsets.UTF_8)
        try {
            ApiClient.json.decodeFromString(GroupMutationResponse.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        fetchGroupSuspending()
    }
}
