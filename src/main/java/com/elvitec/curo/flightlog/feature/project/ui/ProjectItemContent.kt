/*
 * Draws one lazy-list row by casting the item at the index to a CuroProject and showing it as a
 * ProjectMissionCard.
 */
package com.elvitec.curo.flightlog.feature.project.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.elvitec.curo.flightlog.domain.model.CuroProject
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionUiState

class ProjectItemContent(private val items: List<Any>, private val state: ProjectSelectionUiState, private val onProjectClick: (CuroProject) -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Any other item type at this index throws ClassCastException.
        val project = items.get(index)
            as CuroProject
        // Cards are disabled while a selection is being saved.
        val isButtonEnabled = !state.isSavingSelection
        // Keyed on the callback and the project, so the same click action is reused across
        // recompositions until one of them changes.
        val onClick = remember<() -> Unit>(
            onProjectClick,
            project
        ) { ProjectClickAction(onProjectClick, project) }
        ProjectMissionCard(
            project = project,
            enabled = isButtonEnabled,
            onClick = onClick,
        )
    }
}
