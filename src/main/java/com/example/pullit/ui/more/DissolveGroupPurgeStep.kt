/*
 * Purge step that calls purgeSharedPlanData with the context and the dissolved group's old id.
 */
package com.example.pullit.ui.more

import android.content.Context

internal class DissolveGroupPurgeStep(
    private val oldGroupId: String,
    private val context: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        purgeSharedPlanData(context, oldGroupId)
    }
}
