/*
 * Thin injectable wrapper: invoking it suspends on the repository's project fetch.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.CuroProject
import com.elvitec.curo.flightlog.domain.repo.ProjectRepository
import javax.inject.Inject

/** Fetches the projects from the project repository. */
class FetchProjectsUseCase @Inject constructor(
    private val projectRepository: ProjectRepository,
) {
    /**
     * Any exception from fetchProjects reaches the caller; nothing is caught or cached here.
     */
    suspend operator fun invoke(): List<CuroProject> =
        projectRepository.fetchProjects()
}
