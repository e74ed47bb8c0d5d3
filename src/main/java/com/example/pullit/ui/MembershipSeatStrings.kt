package com.example.pullit.ui

/**
 * Texts of the Duo and Family membership seats: the invite and the management of members.
 */
data class MembershipSeatStrings(
    val cancel: String,
    val ok: String,
    val manageTitle: String,
    val title: String,
    val subtitle: String,
    val operationFailed: String,
    val joinIntro: String,
    val enterInviteCode: String,
    val join: String,
    val inviteCode: String,
    val copied: String,
    val copy: String,
    val share: String,
    /** [inviteCode] interpolated */
    val shareTemplate: (inviteCode: String) -> String,
    val members: String,
    val remove: String,
    val leave: String,
    val planDuo: String,
    val planFamily: String,
    val tierMonthly: String,
    val tierAnnual: String,
    val tierLifetime: String,
    val buyer: String,
    val member: String
)
