/*
 * Orders players by runs scored, highest first, through the companion comparator.
 */
package com.milavia.sports.googlie.services.models

class CompareRunsScored{
    companion object: Comparator<PlayerDetails>{
        override fun compare(a: PlayerDetails, b: PlayerDetails): Int {
            return b.runsScored - a.runsScored
        }
    }
}
