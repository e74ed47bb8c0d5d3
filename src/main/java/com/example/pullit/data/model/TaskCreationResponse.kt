/*
 * Serializable reply holding a task id, stored under the serial name task_id, plus a message.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskCreationResponse(
    @SerialName("task_id") val taskId: String,
    val message: String
)
