/*
 * Declares shared default constants for psi, country and player role.
 */
package com.`milavia`.sports.googlie.activities

const val default_psi = 0.8

const val default_country = "India"

const val default_role = "Batting Allrounder"
