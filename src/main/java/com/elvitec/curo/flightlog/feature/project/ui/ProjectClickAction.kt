/*
 * Binds one project to the click callback, so a card gets an argument-free onClick that passes
 * that project on.
 */
package com.elvitec.curo.flightlog.feature.project.ui

import com.elvitec.curo.flightlog.domain.model.CuroProject

internal class ProjectClickAction (
    private val onProjectClick: (CuroProject) -> Unit,
    private val project: CuroProject,
) : Function0<Unit> {
    override fun invoke() {
        onProjectClick(project)
    }
}
