/*
 * Immutable holder for four integer margins: left, top, right and bottom.
 */
package com.milavia.sports.googlie.activities

data class LayoutMargins(
    val left: Int, val top: Int, val right: Int, val bottom: Int
)
