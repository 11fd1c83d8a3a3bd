/*
 * Backs the project picker. Projects are fetched through the use case into one state flow, and the
 * search text and save flag are merged into that same flow. Loading starts at construction.
 * Picking a project stores it through the repository before the caller's callback runs.
 */
package com.elvitec.curo.flightlog.feature.project

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.domain.model.CuroProject
import com.elvitec.curo.flightlog.domain.repo.SelectedProjectRepository
import com.elvitec.curo.flightlog.domain.usecase.FetchProjectsUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@dagger.hilt.android.lifecycle.HiltViewModel
class ProjectSelectionViewModel @Inject constructor(
    private val fetchProjectsUseCase: FetchProjectsUseCase,
    private val selectedProjectRepository: SelectedProjectRepository
) : ViewModel() {
    private val _state = MutableStateFlow(ProjectSelectionUiState())
    val state: StateFlow<ProjectSelectionUiState> = _state.asStateFlow()

    init {
        loadProjects()
    }

    fun onSearchQueryChange(query: String) {
        _state.update { it.copy(searchQuery = query) }
    }

    fun loadProjects() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            // Loading stays true only while no projects are held, so a reload over an existing
            // list keeps the list on screen instead of a spinner.
            _state.update { it.copy(isLoading = it.projects.isEmpty(), errorMessage = null) }

            runCatching {
                val fetched = fetchProjectsUseCase()
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = null,
                        projects = fetched.sortedBy { project -> project.name.lowercase() }
                    )
                }
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Failed to load projects"
                    )
                }
            }
        }
    }

    fun selectProject(
        project: CuroProject,
        onSaved: () -> Unit
    ) {
        // Returns early while a save is in flight, so repeated taps during a save are dropped.
        if (_state.value.isSavingSelection) return
        viewModelScope.launch {
            _state.update { it.copy(isSavingSelection = true) }
            selectedProjectRepository.saveSelectedProject(
                project.id,
                project.name
            )
            _state.update { it.copy(isSavingSelection = false) }
            // Runs after the save and the flag reset, so the caller can navigate once the choice
            // is stored.
            onSaved()
        }
    }
}
