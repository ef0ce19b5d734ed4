/*
 * Saves a missing-player report for the current user's search text and tells the caller how it
 * went through a nullable exception.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.UserProfile
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReportMissingPlayerService {
    fun reportMissing(searchText: String, completionHandler: (Exception?) -> Unit) {
        // The coroutine only starts the write and returns, so the callback runs later from the
        // task listeners, which run on the main thread when no executor is given.
        CoroutineScope(Dispatchers.IO).launch {
            val missingPlayer = ReportMissingPlayer(
                UserProfile.currentUserName,
                UserProfile.currentUser,
                searchText,
                Date()
            )

            val collection = CollectionNameUtils.reportMissingPlayerCollection()
            collection.add(missingPlayer)
                .addOnSuccessListener {
                    // Null means the report was stored; on failure the callback gets the exception
                    // instead.
                    completionHandler(null)
                }
                .addOnFailureListener { e ->
                    completionHandler(e)
                }
        }
    }
}
