/*
 * Names the id string of a game document, as used by the invitation lists.
 */
package com.milavia.sports.googlie.services

typealias GameId = String
