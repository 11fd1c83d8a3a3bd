/*
 * Suspending fetch of the project list.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.CuroProject

interface ProjectRepository {
    suspend fun fetchProjects(): List<CuroProject>
}
