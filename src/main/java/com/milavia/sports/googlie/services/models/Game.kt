/*
 * Models one two-player cricket game that is stored as a Firestore document and passed between
 * Android components as a Parcelable. The per-user helpers compare a user id with creator or
 * teamOneUser. That id defaults to UserProfile.currentUser. The helpers then return the
 * creator's or the invited player's values, and the result, toss and target strings are built from
 * them. Names and team lists are chosen by creator, while runs and ball counts are chosen by
 * teamOneUser. writeToParcel and Creator.createFromParcel share one positional wire format, so any
 * field added, removed or reordered must change both at once.
 * Fixed match limits: players per side and balls per over.
 */
package com.milavia.sports.googlie.services.models

import android.os.Parcel
import android.os.Parcelable
import com.milavia.sports.googlie.utility.displayTransform
import com.google.firebase.firestore.DocumentId
import java.util.Date

const val MAX_PLAYERS_PER_MATCH = 11
const val MAX_BALLS_PER_OVER = 6

/**
 * Every constructor parameter has a default, so Kotlin generates the no-argument constructor that
 * Firestore needs to rebuild the object from a document; creator is filled with the current user
 * at construction, and the defaults give 3 × 6 = 18 balls per innings.
 */
data class Game(
    @DocumentId var id: String = "",
    var displayNumber: String = "",
    var numberOfOvers: Int = 3,
    val ballsPerOver: Int = MAX_BALLS_PER_OVER,
    val totalPlayersPerMatch: Int = MAX_PLAYERS_PER_MATCH,
    var autoTeamSelection: Boolean = false,
    var playWithBot: Boolean = false,
    val creator: String = UserProfile.currentUser,
    val creatorName: String = "",
    val createdDate: Date? = null,
    var invited: String = "",
    var invitedName: String = "",
    var teamOneUser: String? = null,
    var teamTwoUser: String? = null,
    var tossWon: Boolean = false,
    var status: Int = 0,
    var teamOne: List<PlayerDetails> = emptyList(),
    var teamTwo: List<PlayerDetails> = emptyList(),
    var currentBattingUser: String? = null,
    var currentBowler: PlayerDetails? = null,
    var batsmanStriker: PlayerDetails? = null,
    var batsmanNonStriker: PlayerDetails? = null,
    var haveBattingTeamMadeChanges: Boolean = false,
    var nextBallPrediction: String = "",
    var teamOneRuns: List<String> = emptyList(),
    var teamTwoRuns: List<String> = emptyList(),
    var teamOneTotalRuns: Int = 0,
    var teamTwoTotalRuns: Int = 0,
    var noOfBallsInTeamOneInnings: Int = 0,
    var noOfBallsInTeamTwoInnings: Int = 0,
    var animateTeamOne: Boolean = false,
    var animateTeamTwo: Boolean = false,
    var gameComplete: Boolean = false,
    var gameCancelled: Boolean = false,
    var noOfValidBallsInOver: Int = 0,
    var firstInningsStarted: Boolean = false,
    var secondInningsStarted: Boolean = false,
    var firstInningsEnded: Boolean = false,
    var secondInningsEnded: Boolean = false,
    val showAd: Int = 0,
    val androidAdUnitId: String = ""
) : Parcelable {

    // Only the creator gets true; the invited player and any other id get false.
    fun isYourGame(userId: String = UserProfile.currentUser): Boolean = creator == userId

    // The order of checks matters: a finished second innings reports Complete even though both
    // team users are set by then.
    fun statusString(): String = when {
        this.secondInningsEnded -> "Complete"
        this.teamTwoUser != null && this.teamOneUser != null -> "In-Progress"
        // With neither team user assigned, a non-empty invited id gives "Invite Accepted",
        // otherwise "New"; exactly one assigned falls through to "Waiting".
        this.teamTwoUser == null && this.teamOneUser == null -> if (this.invited.isNotEmpty()) "Invite Accepted" else "New"
        else -> "Waiting"
    }

    // Only the run comparison decides the text, because every toss branch returns the same words;
    // equal runs give "Tie" before anything else is checked.
    fun resultSummaryString(): String = when {
        this.yourRuns() == this.otherTeamRuns() -> "Tie"
        this.yourRuns() > this.otherTeamRuns() -> when {
            this.tossWon -> "You won"
            !this.tossWon -> "You won"
            else -> "You won"
        }
        else -> when {
            this.tossWon -> "You lost"
            !this.tossWon -> "You lost"
            else -> "You lost"
        }
    }

    fun resultString(): String {
        // For either player this equals yourBowledFirst(), since tossWon marks the creator as the
        // side that won the toss and bowled.
        val winnerBatted = (this.tossWon && this.isYourGame()) || (!this.tossWon && !this.isYourGame())
        return when {
            this.yourRuns() == this.otherTeamRuns() -> "Tie"
            this.yourRuns() > this.otherTeamRuns() -> when {
                // The margin is 10 minus the players marked out, so 3 out gives "You won by 7
                // wickets".
                winnerBatted -> "You won by ${10 - this.yourWickets()} wickets"
                // The margin is the run difference, e.g. 45 against 40 gives "You won by 5 runs".
                !winnerBatted -> "You won by ${this.yourRuns() - this.otherTeamRuns()} runs"
                else -> "You won by ${this.yourRuns() - this.otherTeamRuns()} runs"
            }
            else -> when {
                winnerBatted -> "You lost by ${this.otherTeamRuns() - this.yourRuns()} runs"
                // Here the margin uses the opponent's out count, so 2 out gives "You lost by 8
                // wickets".
                !winnerBatted -> "You lost by ${10 - this.otherTeamWickets()} wickets"
                else -> "You lost by ${this.otherTeamRuns() - this.yourRuns()} runs"
            }
        }
    }

    // Any id that is not the creator is treated as the invited player, including an id that
    // belongs to neither.
    fun yourName(userId: String = UserProfile.currentUser): String = if (this.creator == userId) this.creatorName else this.invitedName
    fun otherTeamName(userId: String = UserProfile.currentUser): String = if (this.creator == userId) this.invitedName else this.creatorName
    fun yourTeam(userId: String = UserProfile.currentUser): List<PlayerDetails> = if (this.creator == userId) this.teamOne else this.teamTwo
    fun otherTeam(userId: String = UserProfile.currentUser): List<PlayerDetails> = if (this.creator == userId) this.teamTwo else this.teamOne
    // Wickets are the number of players in the chosen list whose out flag is set.
    fun yourWickets(userId: String = UserProfile.currentUser): Int = this.yourTeam(userId).filter { it.out }.size
    fun otherTeamWickets(userId: String = UserProfile.currentUser): Int = this.otherTeam(userId).filter { it.out }.size
    // A user who is not teamOneUser, including the case where teamOneUser is still null, gets team
    // two's totals.
    fun yourRuns(userId: String = UserProfile.currentUser): Int = if (this.teamOneUser == userId) this.teamOneTotalRuns else this.teamTwoTotalRuns
    fun yourNumberOfBallBatted(userId: String = UserProfile.currentUser): Int = if (this.teamOneUser == userId) this.noOfBallsInTeamOneInnings else this.noOfBallsInTeamTwoInnings
    fun otherNumberOfBallBatted(userId: String = UserProfile.currentUser): Int = if (this.teamOneUser == userId) this.noOfBallsInTeamTwoInnings else this.noOfBallsInTeamOneInnings
    fun otherTeamRuns(userId: String = UserProfile.currentUser): Int = if (this.teamOneUser == userId) this.teamTwoTotalRuns else this.teamOneTotalRuns
    // The creator bowled first when tossWon is set, and the invited player bowled first otherwise.
    fun yourBowledFirst(userId: String = UserProfile.currentUser): Boolean = if (this.creator == userId) this.tossWon else !this.tossWon

    // tossWon set means the creator won the toss; otherwise the invited player is named.
    fun tossSummary(): String = when {
        this.tossWon -> "${this.creatorName.displayTransform()} won the Toss & Bowling"
        !this.tossWon -> "${this.invitedName.displayTransform()} won the Toss & Bowling"
        else -> "${this.creatorName.displayTransform()} won the Toss & Bowling"
    }

    fun targetSummary(): String = when {
        // The first branch is taken only when the current user is batting; any other value, null
        // included, is read as the opponent batting.
        this.currentBattingUser == UserProfile.currentUser -> {
            val battingName = this.yourName().displayTransform()
            val numberOfBallBatted = this.yourNumberOfBallBatted()
            // Example: 3 overs of 6 balls with 10 balls already batted leaves 18 − 10 = 8 balls.
            val remainingBallInInnings = (this.numberOfOvers * this.ballsPerOver) - numberOfBallBatted
            // The target is one more than the opponent's total: 20 runs gives 21, and with 15
            // scored the text reads "needs 6 runs in 8 balls".
            val targetRuns = this.otherTeamRuns() + 1
            "${battingName.displayTransform()} needs ${targetRuns - this.yourRuns()} runs in $remainingBallInInnings balls"
        }
        else -> {
            val battingName = this.otherTeamName().displayTransform()
            val numberOfBallBatted = this.otherNumberOfBallBatted()
            val remainingBallInInnings = (this.numberOfOvers * this.ballsPerOver) - numberOfBallBatted
            val targetRuns = this.yourRuns() + 1
            "${battingName.displayTransform()} needs ${targetRuns - this.otherTeamRuns()} runs in $remainingBallInInnings balls"
        }
    }

    // This write order is the wire format that Creator.createFromParcel reads back positionally.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(displayNumber)
        parcel.writeInt(numberOfOvers)
        parcel.writeInt(ballsPerOver)
        parcel.writeInt(totalPlayersPerMatch)
        // Booleans travel as ints, with 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        parcel.writeInt(if (autoTeamSelection) 1 else 0)
        parcel.writeInt(if (playWithBot) 1 else 0)
        parcel.writeString(creator)
        parcel.writeString(creatorName)
        // The date goes through writeSerializable, which also carries a null.
        parcel.writeSerializable(createdDate)
        parcel.writeString(invited)
        parcel.writeString(invitedName)
        // These ids may be null, so the reader takes them with a plain readString and no null
        // assertion.
        parcel.writeString(teamOneUser)
        parcel.writeString(teamTwoUser)
        parcel.writeInt(if (tossWon) 1 else 0)
        parcel.writeInt(status)

        // Write team lists
        parcel.writeInt(teamOne.size)
        // Each player is written inline after the count, and the reader loops that count times
        // through PlayerDetails.CREATOR.
        teamOne.forEach { it.writeToParcel(parcel, 0) }

        parcel.writeInt(teamTwo.size)
        teamTwo.forEach { it.writeToParcel(parcel, 0) }

        parcel.writeString(currentBattingUser)

        // Write nullable objects
        currentBowler?.also {
            // A presence flag of 1 precedes a written player and 0 stands alone for null, so the
            // reader knows whether a player record follows.
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        batsmanStriker?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        batsmanNonStriker?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        // Write remaining fields
        parcel.writeInt(if (haveBattingTeamMadeChanges) 1 else 0)
        parcel.writeString(nextBallPrediction)
        // The run lists are read back with createStringArrayList.
        parcel.writeStringList(teamOneRuns)
        parcel.writeStringList(teamTwoRuns)
        parcel.writeInt(teamOneTotalRuns)
        parcel.writeInt(teamTwoTotalRuns)
        parcel.writeInt(noOfBallsInTeamOneInnings)
        parcel.writeInt(noOfBallsInTeamTwoInnings)
        parcel.writeInt(if (animateTeamOne) 1 else 0)
        parcel.writeInt(if (animateTeamTwo) 1 else 0)
        parcel.writeInt(if (gameComplete) 1 else 0)
        parcel.writeInt(if (gameCancelled) 1 else 0)
        parcel.writeInt(noOfValidBallsInOver)
        parcel.writeInt(if (firstInningsStarted) 1 else 0)
        parcel.writeInt(if (secondInningsStarted) 1 else 0)
        parcel.writeInt(if (firstInningsEnded) 1 else 0)
        parcel.writeInt(if (secondInningsEnded) 1 else 0)
        parcel.writeInt(showAd)
        parcel.writeString(androidAdUnitId)
    }

    // No file descriptors are written, so no special content flags are reported.
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Game> = Creator()
    }

    class Creator : Parcelable.Creator<Game> {
        /**
         * The arguments are positional, so their order must match both the constructor and
         * writeToParcel; the !! reads rely on those fields being non-null String properties, so
         * they are never written as null.
         */
        override fun createFromParcel(parcel: Parcel): Game = Game(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readSerializable() as Date?,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt(),
            arrayListOf<PlayerDetails>().apply {
                // The count must be read before the elements because the writer put it first.
                val size = parcel.readInt()
                repeat(size) {
                    add(PlayerDetails.CREATOR.createFromParcel(parcel))
                }
            },
            arrayListOf<PlayerDetails>().apply {
                val size = parcel.readInt()
                repeat(size) {
                    add(PlayerDetails.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readString(),
            if (parcel.readInt() != 0) PlayerDetails.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) PlayerDetails.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) PlayerDetails.CREATOR.createFromParcel(parcel) else null,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readString()!!
        )

        /**
         * Array slots start as null.
         */
        override fun newArray(size: Int): Array<Game?> = arrayOfNulls(size)
    }
}
