/*
 * Fixed match limits: players per side and balls per over.
 */
package com.`milavia`.sports.googlie.services.models

const val MAX_PLAYERS_PER_MATCH = 11
const val MAX_BALLS_PER_OVER = 6
