/*
 * Orders players by wickets taken, most first; on equal wickets, whoever bowled more balls comes
 * first.
 */
package com.milavia.sports.googlie.services.models

class CompareWicketsTaken {
    companion object: Comparator<PlayerDetails>{
        override fun compare(a: PlayerDetails, b: PlayerDetails): Int {
            return if(b.wicketsTaken == a.wicketsTaken){
                b.ballsBowled - a.ballsBowled
            }else{
                b.wicketsTaken - a.wicketsTaken }
            }
        }
    }
