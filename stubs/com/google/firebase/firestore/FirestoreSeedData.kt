// Stand-in seed data for the Firestore stand-in: invented players (PlayersMainDB) and three curated
// teams of 11 of them (CuratedTeams), put into the in-memory store at first use.
package com.google.firebase.firestore

internal object FirestoreSeedData {

    // id | name | display_name | country | role | bats (L/R) | battingPSI | bowlingPSI
    private val players = """
        p01|Tarun Velkar|T Velkar|India|Batsman|R|0.92|0.15
        p02|Nikhil Brahmadatt|N Brahmadatt|India|Batsman|L|0.88|0.20
        p03|Sameer Kothival|S Kothival|India|Wicket Keeper|R|0.81|0.05
        p04|Aditya Ranjolkar|A Ranjolkar|India|Bowler|R|0.30|0.90
        p05|Pranav Dasgiri|P Dasgiri|India|Batting Allrounder|L|0.78|0.62
        p06|Jasper Crowhurst|J Crowhurst|Australia|Batsman|L|0.90|0.18
        p07|Lachlan Pettigrove|L Pettigrove|Australia|Bowler|R|0.28|0.91
        p08|Brody Ainsmere|B Ainsmere|Australia|Bowling Allrounder|R|0.60|0.80
        p09|Callum Redgate|C Redgate|Australia|Wicket Keeper|L|0.79|0.05
        p10|Oliver Pennwick|O Pennwick|England|Batsman|R|0.87|0.25
        p11|Harvey Thistlewood|H Thistlewood|England|Bowler|L|0.35|0.86
        p12|Rupert Ashcombe|R Ashcombe|England|Batting Allrounder|R|0.76|0.58
        p13|Felix Marlowby|F Marlowby|England|Bowler|R|0.22|0.84
        p14|Liam Fairbrook|L Fairbrook|New Zealand|Batsman|L|0.85|0.12
        p15|Mason Tarawhiti|M Tarawhiti|New Zealand|Bowling Allrounder|R|0.58|0.79
        p16|Corin Wetherell|C Wetherell|New Zealand|Bowler|R|0.26|0.83
        p17|Pieter Vanderzee|P Vanderzee|South Africa|Batsman|R|0.89|0.10
        p18|Thabo Ngcobeni|T Ngcobeni|South Africa|Bowler|R|0.31|0.92
        p19|Ruan Kestelberg|R Kestelberg|South Africa|Wicket Keeper|L|0.80|0.04
        p20|Kasun Deltharaka|K Deltharaka|Sri Lanka|Batting Allrounder|L|0.74|0.66
        p21|Ishan Weerakody|I Weerakody|Sri Lanka|Bowler|R|0.24|0.85
        p22|Rayon Belgrave|R Belgrave|West Indies|Batsman|L|0.86|0.16
        p23|Kemar Fitzbourne|K Fitzbourne|West Indies|Bowling Allrounder|R|0.63|0.77
        p24|Desmond Quashiel|D Quashiel|West Indies|Bowler|R|0.29|0.82
        p25|Zaid Qureshan|Z Qureshan|Pakistan|Batsman|R|0.84|0.21
        p26|Haris Mahmoodi|H Mahmoodi|Pakistan|Bowler|L|0.27|0.89
        p27|Usman Tariqzai|U Tariqzai|Pakistan|Wicket Keeper|R|0.77|0.06
        p28|Mehran Sarkarul|M Sarkarul|Bangladesh|Batting Allrounder|L|0.72|0.60
        p29|Arif Talukdeen|A Talukdeen|Bangladesh|Bowler|R|0.23|0.80
        p30|Declan Moorcroft|D Moorcroft|Ireland|Batsman|R|0.75|0.19
        p31|Ronan Kilbrannan|R Kilbrannan|Ireland|Bowling Allrounder|L|0.55|0.74
        p32|Farid Sahelzai|F Sahelzai|Afghanistan|Bowler|R|0.32|0.88
        p33|Nadir Omarkhel|N Omarkhel|Afghanistan|Batting Allrounder|R|0.70|0.64
        p34|Tendai Mashonga|T Mashonga|Zimbabwe|Batsman|L|0.73|0.14
        p35|Blessing Chikowa|B Chikowa|Zimbabwe|Bowler|R|0.25|0.78
        p36|Ewan Strathmore|E Strathmore|Scotland|Wicket Keeper|R|0.71|0.03
        p37|Ruud Van Hoorne|R Van Hoorne|Netherlands|Bowling Allrounder|R|0.57|0.73
        p38|Vikrant Sollapur|V Sollapur|India|Bowler|L|0.20|0.87
        p39|Gideon Parrowby|G Parrowby|England|Batsman|L|0.83|0.11
        p40|Yusuf Anwarani|Y Anwarani|Pakistan|Batting Allrounder|R|0.79|0.59
    """.trimIndent().lines()

    private val curatedTeams = listOf(
        "Coastal Comets" to "p01 p06 p03 p05 p12 p08 p20 p04 p07 p18 p11",
        "Highland Hawks" to "p10 p14 p17 p19 p28 p15 p23 p13 p16 p21 p26",
        "Riverside Rhinos" to "p22 p25 p39 p27 p33 p40 p31 p37 p24 p32 p38"
    )

    /** The lower-case prefixes of each word of the name and of the whole name. */
    fun searchKeys(name: String): List<String> {
        val lower = name.lowercase()
        return (lower.split(' ').filter { it.isNotEmpty() } + lower)
            .flatMap { part -> (1..part.length).map { part.substring(0, it) } }
            .distinct()
    }

    /**
     * Real Firestore starts with whatever the project's database already holds. This stub invents
     * its contents instead: FirestoreStore calls this on the first access to any collection, and
     * again after clear, to write these players and the three curated teams.
     */
    fun load(put: (collection: String, id: String, data: Map<String, Any?>) -> Unit) {
        val byId = LinkedHashMap<String, Map<String, Any?>>()
        for (row in players) {
            val f = row.split('|')
            byId[f[0]] = linkedMapOf(
                "id" to f[0], "name" to f[1], "display_name" to f[2], "country" to f[3], "role" to f[4],
                "battingStyle" to if (f[5] == "L") "Left Handed Bat" else "Right Handed Bat",
                "battingPSI" to f[6].toDouble(), "bowlingPSI" to f[7].toDouble()
            )
        }
        byId.forEach { (id, player) -> put("PlayersMainDB", id, player + ("searchKey" to searchKeys(player["name"] as String))) }
        curatedTeams.forEachIndexed { i, (name, ids) ->
            put("CuratedTeams", "team${i + 1}", mapOf("name" to name, "team" to ids.split(' ').map { byId.getValue(it) }))
        }
    }
}
