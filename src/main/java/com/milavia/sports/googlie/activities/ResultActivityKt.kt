/*
 * Declares a package-level request code shared by the activities.
 */
package com.milavia.sports.googlie.activities

const val PERM_REQUEST_CODE = 123
