/*
 * Callback that does nothing, for callers that need a UI-init function.
 */
package com.milavia.sports.googlie.activities

internal object InitUiNoop : () -> Unit {
    override fun invoke() = Unit
}
