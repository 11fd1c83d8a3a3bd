/*
 * Captures a Long color, a title, a description and an ImageVector, and passes them with the
 * Composer and Int it receives to dashboardScreenLambda74.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

class DashboardScreenLambda74(
    private val color: Long,
    private val title: String,
    private val description: String,
    private val icon: ImageVector
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return dashboardScreenLambda74(color, title, description, icon, p1 as Composer, p2 as Int)
    }
}
