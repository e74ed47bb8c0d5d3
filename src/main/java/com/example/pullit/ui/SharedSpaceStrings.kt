/*
 * Bundles the user-facing text for creating, joining, sharing, leaving and dissolving a shared
 * space into one value object, so the text travels as a single argument.
 */
package com.example.pullit.ui

/**
 * Every field is a fixed label except shareTemplate, a function that builds share text from two
 * strings the caller supplies.
 */
data class SharedSpaceStrings(
    val cancel: String,
    val ok: String,
    val title: String,
    val subtitle: String,
    val operationFailed: String,
    val create: String,
    val haveInviteCode: String,
    val join: String,
    val inviteCode: String,
    val copied: String,
    val copy: String,
    val share: String,
    val shareTemplate: (String, String) -> String,
    val members: String,
    val owner: String,
    val member: String,
    val planDuo: String,
    val planFamily: String,
    val leaveTitle: String,
    val leaveMessage: String,
    val leave: String,
    val dissolveTitle: String,
    val dissolveMessage: String,
    val dissolve: String
)
