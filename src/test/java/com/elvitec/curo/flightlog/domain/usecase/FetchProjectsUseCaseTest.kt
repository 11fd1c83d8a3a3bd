/*
 * Builds an AppGraph, fetches its remote config and signs in. It then wires FetchProjectsUseCase
 * to ProjectRepositoryImpl over AppModule's projects API and Retrofit on the graph's OkHttp
 * client. The test checks that the signed-in user receives exactly the two project names the
 * backend grants.
 */
package com.elvitec.curo.flightlog.domain.usecase

import android.app.Application
import com.elvitec.curo.flightlog.AppGraph
import com.elvitec.curo.flightlog.data.repo.ProjectRepositoryImpl
import com.elvitec.curo.flightlog.di.AppModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Project selection's list, fetched from the backend (stubs/ server) with the session's bearer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FetchProjectsUseCaseTest {
    @Test
    fun signedInUserGetsTheProjectsTheBackendGrantsThem() {
        val graph = AppGraph().apply { fetchRemoteConfig(); signIn() }
        val fetchProjects = FetchProjectsUseCase(ProjectRepositoryImpl(AppModule.provideProjectsApi(AppModule.provideRetrofit(graph.okHttp))))

        val projects = runBlocking { fetchProjects() }
        // Names are compared as a set, so the order in which the backend returns them does not
        // matter.
        assertEquals(
            setOf("Riverside Bridge Inspection", "Coastal Erosion Mapping"),
            projects.map { it.name }.toSet(),
        )
    }
}
