/*
 * Holds one player's profile and match statistics and moves them through an Android Parcel.
 * writeToParcel emits the fields in a fixed order, and CREATOR reads them back by position
 * straight into the constructor, so both sequences must stay aligned field for field. Adding or
 * reordering a field on one side without the other shifts every later read. Booleans travel as
 * ints, and CuratedTeam relies on this class to encode each team member.
 */
package com.milavia.sports.googlie.services.models

import android.os.Parcel
import android.os.Parcelable

/**
 * With no arguments, counters start at zero and aggression starts at 0.5.
 */
data class PlayerDetails(var id: String = "", var country: String = "", var battingPSI: Double = 0.0,
                         var role: String = "", var bowlingPSI: Double = 0.0, var battingStyle: String = "",
                         var name: String = "", var displayName: String = "", var display_name: String = "",
                         var runsScored: Int = 0, var ballsFaced: Int = 0, var runsGiven: Int = 0,
                         var wicketsTaken: Int = 0, var ballsBowled: Int = 0, var batted: Boolean = false,
                         var bowled: Boolean = false, var aggression: Float = 0.5f, var out: Boolean = false): Parcelable{
    /**
     * Returns display_name when it is non-empty and otherwise falls back to displayName, which may
     * itself be empty.
     */
    fun safedisplayName(): String{
        if(display_name.length > 0) return display_name
        return displayName
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(id)
            writeString(country)
            writeDouble(battingPSI)
            writeString(role)
            writeDouble(bowlingPSI)
            writeString(battingStyle)
            writeString(name)
            writeString(displayName)
            writeString(display_name)
            writeInt(runsScored)
            writeInt(ballsFaced)
            writeInt(runsGiven)
            writeInt(wicketsTaken)
            writeInt(ballsBowled)
            // Booleans are written as 1 or 0; the reader treats any nonzero value as true.
            writeInt(if(batted) 1 else 0)
            writeInt(if(bowled) 1 else 0)
            writeFloat(aggression)
            writeInt(if(out) 1 else 0)
        }

    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<PlayerDetails> {
            override fun createFromParcel(source: Parcel): PlayerDetails {
                // Arguments are evaluated left to right in constructor parameter order, which
                // matches the write order, so each read lands in the right field.
                return PlayerDetails( source.readString(),
                                source.readString(),
                                source.readDouble(),
                                source.readString(),
                                source.readDouble(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readInt(),
                                source.readInt(),
                                source.readInt(),
                                source.readInt(),
                                source.readInt(),
                                if(source.readInt() == 0) false else true,
                                if(source.readInt() == 0) false else true,
                                source.readFloat(),
                                if(source.readInt() == 0) false else true
                              )
            }

            override fun newArray(size: Int): Array<PlayerDetails?> = arrayOfNulls(size)
        }
    }
}
