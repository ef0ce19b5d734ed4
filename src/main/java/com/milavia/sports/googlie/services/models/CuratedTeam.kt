/*
 * Holds a named, checkable list of players and flattens it into an Android Parcel and back,
 * writing the name, the flag, a player count and then each player in turn.
 */
package com.milavia.sports.googlie.services.models

import android.os.Parcel
import android.os.Parcelable

data class CuratedTeam(var name: String = "", var checked: Boolean = false, var team:List<PlayerDetails> = emptyList<PlayerDetails>()) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // The flag travels as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(if(checked) 1 else 0)
        // The count must come before the players so the reader knows how many player records
        // follow; reading mirrors this order exactly.
        dest.writeInt(team.size)
        team.forEach { it.writeToParcel(dest, 0) }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<CuratedTeam> {
            override fun createFromParcel(source: Parcel): CuratedTeam {
                val name = source.readString() ?: ""
                val checked = if(source.readInt()==0)false else true
                var nOfPlayers = source.readInt()
                val team = brewTeamFromParcel(nOfPlayers, source)
                return CuratedTeam(name, checked, team)
            }

             // Decodes exactly nOfPlayers player records back to back, so a count of 3 yields
             // three PlayerDetails read in sequence.
             fun brewTeamFromParcel(nOfPlayers: Int, source: Parcel):List<PlayerDetails>{
                var nPlayers = nOfPlayers
                val team: MutableList<PlayerDetails> = ArrayList(nOfPlayers)
                while(nPlayers!=0){
                    team.add(PlayerDetails.CREATOR.createFromParcel(source))
                    nPlayers--
                }
                return team
            }

            override fun newArray(size: Int): Array<CuratedTeam?> = arrayOfNulls(size)
        }
    }
}
