package com.elvitec.curo.flightlog.domain.usecase

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.SignedInApp
import com.elvitec.curo.flightlog.data.repo.ProjectRepositoryImpl
import com.elvitec.curo.flightlog.di.AppModule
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
        val app = SignedInApp(ApplicationProvider.getApplicationContext())
        app.signIn()
        val fetchProjects = FetchProjectsUseCase(ProjectRepositoryImpl(AppModule.provideProjectsApi(app.retrofit)))

        val projects = SignedInApp.offMain { fetchProjects() }
        assertEquals(
            setOf("Riverside Bridge Inspection", "Coastal Erosion Mapping"),
            projects.map { it.name }.toSet(),
        )
    }
}
