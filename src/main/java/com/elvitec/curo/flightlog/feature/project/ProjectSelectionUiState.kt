/*
 * Immutable state for the project picker; the visible list is recomputed from the loaded projects
 * and search text on every read.
 */
package com.elvitec.curo.flightlog.feature.project

import com.elvitec.curo.flightlog.domain.model.CuroProject

data class ProjectSelectionUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val projects: List<CuroProject> = emptyList(),
    val searchQuery: String = "",
    val isSavingSelection: Boolean = false
) {
    val filteredProjects: List<CuroProject>
        get() {
            // Matches name or description ignoring case, e.g. "  Roof " becomes "roof" and matches
            // "Roof survey"; a blank query keeps every project.
            val query = searchQuery.trim().lowercase()
            if (query.isEmpty()) return projects
            return projects.filter {
                it.name.lowercase().contains(query) ||
                    (it.description.orEmpty().lowercase().contains(query))
            }
        }
}
