/*
 * Holds one missing-player report: who searched, for what, and when.
 */
package com.milavia.sports.googlie.services

import java.util.Date

data class ReportMissingPlayer (
    val username: String,
    val userId: String,
    val searchText: String,
    val createdDate: Date
)
