/*
 * Callback that does nothing, for callers that need a join-game function.
 */
package com.milavia.sports.googlie.activities

internal object JoinGameNoop : () -> Unit {
    override fun invoke() = Unit
}
