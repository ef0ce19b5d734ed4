/*
 * Manages the current user's profile document in Firestore: it creates the profile under a
 * username no other users document holds, reads the stored username back, and checks whether the
 * document exists. Every operation reports through a completion callback rather than a return
 * value. createProfile first runs a username query and only writes once that query's callback says
 * the name is free. Successful writes and reads pass the username to
 * UserProfile.setCurrentUserName.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.UserProfile
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class UserProfileService {
    companion object {
        @Volatile
        private var instance: UserProfileService? = null

        fun getInstance(): UserProfileService {
            // Builds the instance on the first call and hands back that same object on later
            // calls.
            return instance ?: UserProfileService().also { instance = it }
        }
    }

    fun createProfile(username: String, completionHandler: (Exception?) -> Unit) {
        // The callback receives true when the username is already in use, and null when the query
        // failed
        isUniqueProfile(username) { isUnique ->
            if (isUnique != false) {
                // A username already held by some document, or a query that could not run, ends
                // the flow here with an error, and nothing is written.
                completionHandler(Exception(if (isUnique == null) "Could not check the username. Try again." else "Profile is already taken"))
                return@isUniqueProfile
            }
            val newUser = UserProfile(username)
            // set without merge options replaces the whole document at the current user's
            // reference with the new profile.
            UserProfile.getCurrentUserRef()
                .set(newUser)
                .addOnSuccessListener {
                    UserProfile.currentUserName = username
                    completionHandler(null)
                }
                .addOnFailureListener { e ->
                    completionHandler(e)
                }
        }
    }

    private fun isUniqueProfile(username: String, completionHandler: (Boolean?) -> Unit) {
        CollectionNameUtils.usersCollection()
            .whereEqualTo("username", username)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val profiles = mutableListOf<UserProfile>()
                    // True when at least one users document already has this username; for
                    // example, a query returning one document yields true.
                    completionHandler(task.result!!.documents?.isNotEmpty())
                } else {
                    // A failed query cannot tell whether the name is free.
                    completionHandler(null)
                }
            }
    }

    fun fetchProfile(completionHandler: (String?) -> Unit) {
        UserProfile.getCurrentUserRef()
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val user = task.result?.toObject(UserProfile::class.java)
                    // A missing document or a null username stores an empty string, while the
                    // callback still receives null in that case.
                    UserProfile.currentUserName = user?.username ?: ""
                    completionHandler(user?.username)
                } else if (task.isSuccessful) {
                    completionHandler(null)
                }
            }
            .addOnFailureListener {
                completionHandler(null)
            }
    }
    /**
     * Returns at once; the callback later runs on the main dispatcher with true only when the
     * current user's document exists, after its username is stored as the current user name.
     */
    fun profileExists(completionHandler: (Boolean) -> Unit) {
                // Run Firestore operation in a background coroutine
                CoroutineScope(Dispatchers.IO).launch {
                    val userDoc = UserProfile.getCurrentUserRef()

                    try {
                        val snapshot = userDoc.get().await() // Wait for Firebase response

                        // Deliver the result on the main thread
                        if (!snapshot.exists()) {
                            CoroutineScope(Dispatchers.Main).launch {
                                completionHandler(false) // Profile does not exist
                            }
                            // Leaving the IO coroutine here keeps the true branch below from also
                            // calling the callback.
                            return@launch
                        }

                        // Keeps the signed-in user's own name, as fetchProfile does.
                        UserProfile.currentUserName = snapshot.toObject(UserProfile::class.java)?.username ?: ""
                        CoroutineScope(Dispatchers.Main).launch {
                            completionHandler(true) // Profile exists
                        }

                    } catch (e: FirebaseFirestoreException) {
                        CoroutineScope(Dispatchers.Main).launch {
                            completionHandler(false) // Treat errors as profile missing
                        }
                    }
                }
            }
    }
