/*
 * Fetches the project list from the remote API and maps each entry to a domain project.
 */
package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.network.ProjectsApi
import com.elvitec.curo.flightlog.data.mapper.toDomain
import com.elvitec.curo.flightlog.domain.model.CuroProject
import com.elvitec.curo.flightlog.domain.repo.ProjectRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProjectRepositoryImpl @Inject constructor(
    private val projectsApi: ProjectsApi,
) : ProjectRepository {

    /**
     * Nothing is cached here, so every call makes a fresh API request.
     */
    override suspend fun fetchProjects(): List<CuroProject> =
        projectsApi.getProjects().projects.map { it.toDomain() }
}
