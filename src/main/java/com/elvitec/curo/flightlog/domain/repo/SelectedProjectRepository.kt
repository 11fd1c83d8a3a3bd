/*
 * Holds one selected project; by default hasSelectedProject treats a null or blank id as no
 * selection.
 */
package com.elvitec.curo.flightlog.domain.repo

interface SelectedProjectRepository {
    fun getSelectedProjectId(): String?
    fun hasSelectedProject(): Boolean = !getSelectedProjectId().isNullOrBlank()
    fun saveSelectedProject(projectId: String, projectName: String): Boolean
    fun clearSelectedProject(): Boolean
}
