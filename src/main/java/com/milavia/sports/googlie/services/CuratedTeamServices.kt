/*
 * Loads up to 100 curated teams from Firestore, sorted by name, mapping each document to a
 * CuratedTeam and passing the list to the callback.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.CuratedTeam
import com.google.firebase.firestore.Query

class CuratedTeamServices {

    fun fetchTeams(completionHandler: (List<CuratedTeam>)->Unit){
        CollectionNameUtils.collection("CuratedTeams")
            .orderBy("name", Query.Direction.ASCENDING)
            .limit(100)
            .get().addOnCompleteListener {
                if (it.isSuccessful) {
                    var teams = mutableListOf<CuratedTeam>()
                    it.result!!.documents.forEach { document ->
                        val team = document.toObject(CuratedTeam::class.java)!!
                        teams.add(team)
                    }
                    completionHandler(teams)
                } else {
                    // A failed query passes an empty list, so callers cannot tell failure apart
                    // from having no teams.
                    completionHandler(emptyList())
                }
            }
    }
}
