package com.elvitec.curo.flightlog.domain.repo

interface SelectedProjectRepository {
    val selectedProjectId: String?
    fun hasSelectedProject(): Boolean = !selectedProjectId.isNullOrBlank()
    fun saveSelectedProject(projectId: String, projectName: String): Boolean
    fun clearSelectedProject(): Boolean
}
