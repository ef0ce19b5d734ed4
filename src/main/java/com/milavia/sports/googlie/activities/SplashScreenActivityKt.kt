/*
 * Request codes that SplashScreenActivity uses to tell its activity results apart.
 */
package com.milavia.sports.googlie.activities

const val RC_SIGN_IN = 1001
const val RC_INTRO_ACTIVITY = 1002
