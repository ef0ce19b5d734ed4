/*
 * Declares baseFileName as a compile-time string constant at top level.
 */
package com.milavia.sports.googlie.utility

const val baseFileName = "Cricket_Final16_1_00"
