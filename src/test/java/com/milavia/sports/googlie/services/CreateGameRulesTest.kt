/*
 * The games that jobs 5 and 6 create, as the app reads them back: GamesManager.createNewGame and
 * loadGame give an open invite game (no teams, nobody invited, listed under Sent) and a bot game
 * (the bot already invited, both teams of 11 distinct players, not listed under Sent).
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CreateGameRulesTest {

    @Before
    fun setUp() = resetApp()

    /**
     * Create and load run in that order, each waited on, because loadGame needs the id from the
     * create callback.
     */
    private fun createAndLoad(game: Game): Game {
        var created: String? = null
        // If no id is given, the error's text fills created so the wait still ends.
        GamesManager().createNewGame(game) { id, error -> created = id ?: error.toString() }
        waitUntil("game created") { created != null }
        var loaded: Game? = null
        // The error argument is ignored, so this wait ends only when a game arrives.
        GamesManager().loadGame(created!!) { g, _ -> loaded = g }
        waitUntil("game loaded") { loaded != null }
        return loaded!!
    }

    @Test
    fun inviteAndBotGamesAsTheAppReadsThemBack() {
        val uid = signInAs("+15550050101", "long_hitter")
        // Taken before both creates, so each createdDate must lie between this and the check's own
        // Date().
        val before = Date()
        val invite = createAndLoad(Game(numberOfOvers = 5, autoTeamSelection = false, playWithBot = false))
        val bot = createAndLoad(Game(numberOfOvers = 1, autoTeamSelection = true, playWithBot = true))

        for (game in listOf(invite, bot)) {
            // Five overs and one over both read back with 6 balls an over and 11 players.
            assertEquals(listOf(uid, "long_hitter", 6, 11), listOf(game.creator, game.creatorName, game.ballsPerOver, game.totalPlayersPerMatch))
            assertTrue(game.createdDate!! >= before && game.createdDate!! <= Date())
            assertTrue(game.isYourGame() && game.displayNumber.isNotEmpty() && game.androidAdUnitId.isNotEmpty())
            assertTrue(!game.gameComplete && !game.gameCancelled && game.showAd == 0)
        }
        // An invite game starts with nobody invited, status "New" and empty teams.
        assertEquals(listOf(5, "", "New", 0, 0), listOf(invite.numberOfOvers, invite.invited, invite.statusString(), invite.teamOne.size, invite.teamTwo.size))

        assertEquals(bot.invited, bot.invitedName)
        assertEquals(listOf(1, "Invite Accepted", bot.invitedName), listOf(bot.numberOfOvers, bot.statusString(), bot.otherTeamName()))
        assertEquals(listOf(11, 11), listOf(bot.yourTeam().size, bot.otherTeam().size))
        // Twenty-two distinct ids across the two teams means no player is in both teams or twice
        // in one.
        assertEquals(22, (bot.teamOne + bot.teamTwo).map { it.id }.distinct().size)
        assertTrue(bot.teamOne.all { it.name.isNotEmpty() && it.safedisplayName().isNotEmpty() && it.role.isNotEmpty() })

        // Only the open human game is listed under Sent.
        var sent: List<String>? = null
        InvitationService().fetchSentInvitations({}) { sent = it }
        waitUntil("sent list") { sent != null }
        // The bot game was created by the same user but is expected to be missing from Sent.
        assertEquals(listOf(invite.id), sent)
    }
}
