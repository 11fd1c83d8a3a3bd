/*
 * Renders the project picker: ProjectSelectionScreen reads state from ProjectSelectionViewModel
 * and passes it, with callbacks, to the stateless ProjectSelectionContent. Typed search text goes
 * back to the view model through onSearchQueryChange, and the list shows whatever filteredProjects
 * the view model publishes in return. Tapping a card hands the project and the caller's
 * onProjectSelected to selectProject. While isSavingSelection is set, every card is disabled and a
 * scrim with a spinner covers the list. Each card shows the name, a one-line description that can
 * be expanded, and a relative "Updated" label derived from an ISO-8601 timestamp.
 */
package com.elvitec.curo.flightlog.feature.project.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.CuroProject
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionUiState
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * Connects the view model to the UI. onProjectSelected is never called here; it is passed into
 * selectProject together with the tapped project, so whether and when it runs is decided by that
 * method.
 */
@Composable
fun ProjectSelectionScreen(
    enabled: Boolean,
    onProjectSelected: () -> Unit,
    modifier: Modifier = Modifier,
    model: ProjectSelectionViewModel = hiltViewModel()
) {
    // collectAsState recomposes the content on every new emission of the state flow, so search
    // filtering, loading and saving flags all reach the UI through this single value.
    val state by model.state.collectAsState()
    ProjectSelectionContent(
        state = state,
        enabled = enabled,
        onSearchQueryChange = model::onSearchQueryChange,
        onRetry = model::loadProjects,
        onProjectClick = { project ->
            model.selectProject(project, onProjectSelected)
        },
        modifier = modifier
    )
}

/**
 * Pure function of its parameters, holding no view model reference, so every screen change comes
 * from a new state value. Layout from back to front: the background image, a dimming overlay, then
 * a column with the title, the search row and the list area.
 */
@Composable
private fun ProjectSelectionContent(
    state: ProjectSelectionUiState,
    enabled: Boolean,
    onSearchQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    onProjectClick: (CuroProject) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Semi-transparent layer at MissionBackgroundOverlayAlpha (0.82) drawn over the cropped
        // image, so the text and cards sit on a mostly solid backdrop.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CuroColors.backgroundOverlay.copy(alpha = MissionBackgroundOverlayAlpha))
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.project_select_title),
                modifier = Modifier.padding(top = 20.dp),
                style = CuroTextStyles.heading(
                    fontSize = 26.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = CuroColors.coreOrange
                )
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the field all the row width left after the fixed square next to
                // it, and both share MissionSearchHeight so their heights match.
                ProjectSearchField(
                    searchQuery = state.searchQuery,
                    onSearchQueryChange = onSearchQueryChange,
                    modifier = Modifier
                        .weight(1f)
                        .height(MissionSearchHeight)
                )

                Surface(
                    modifier = Modifier.size(MissionSearchHeight),
                    shape = RoundedCornerShape(10.dp),
                    color = DashboardChromeColors.popupBackgroundColor,
                    border = BorderStroke(1.dp, CuroColors.cardBorderSubtle)
                ) {
                }
            }
            // weight(1f) limits this box to the column height left under the title and search row.
            // This gives the LazyColumn a bounded height and keeps the saving scrim's fillMaxSize
            // inside the list area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 14.dp)
            ) {
                // The branch order sets priority. Loading hides any earlier error, and an error
                // hides the empty and list states, so during a retry only the spinner shows.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = CuroColors.coreOrange
                    )
                } else if (state.errorMessage != null) {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = state.errorMessage,
                            color = CuroColors.textMuted,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        TextButton(onClick = onRetry) {
                            Text(text = stringResource(R.string.project_select_retry))
                        }
                    }
                } else if (state.filteredProjects.isEmpty()) {
                    Text(
                        text = stringResource(R.string.project_select_empty),
                        modifier = Modifier.align(Alignment.Center),
                        color = CuroColors.textMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Keying by id keeps each item's remembered state, such as an expanded
                        // description, with its project when filtering reorders or removes rows.
                        // LazyColumn throws if two projects share an id.
                        items(
                            items = state.filteredProjects,
                            key = { project -> project.id }
                        ) { project ->
                            ProjectMissionCard(
                                project = project,
                                enabled = enabled && !state.isSavingSelection,
                                onClick = { onProjectClick(project) },
                                modifier = Modifier
                            )
                        }
                    }
                }

                // Declared after the list in the same Box, so it draws on top. A background
                // modifier does not consume touches, so taps are blocked by the disabled cards,
                // not by this layer.
                if (state.isSavingSelection) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(CuroColors.dialogScrim.copy(alpha = 0.35f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = CuroColors.coreOrange)
                    }
                }
            }
        }
    }
}

/**
 * Controlled text field: its value always comes from searchQuery and each edit is only reported,
 * so the shown text changes only once the updated state comes back down.
 */
@Composable
private fun ProjectSearchField(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = DashboardChromeColors.popupBackgroundColor,
        border = BorderStroke(1.dp, CuroColors.cardBorderSubtle)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = CuroColors.textMuted
            )
            BasicTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = CuroColors.textPrimary),
                singleLine = true,
                cursorBrush = SolidColor(CuroColors.coreOrange)
            ) { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The hint is drawn in the same Box as innerTextField, under the cursor, and
                    // disappears as soon as the query has any character.
                    if (searchQuery.isEmpty()) {
                        Text(
                            text = stringResource(R.string.project_select_search_hint),
                            color = CuroColors.textMuted,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    innerTextField()
                }
            }
        }
    }
}

/**
 * One tappable project row; enabled controls both the card click and the description's "read more"
 * link.
 */
@Composable
internal fun ProjectMissionCard(
    project: CuroProject,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Worked out from Instant.now() on each recomposition. The label does not refresh by itself
    // while the card stays composed and unchanged.
    val updatedLabel = formatProjectUpdatedLabel(project.updatedAtIso)
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(MissionCardShape)
            .clickable(enabled = enabled, onClick = onClick),
        shape = MissionCardShape,
        color = DashboardChromeColors.popupBackgroundColor.copy(alpha = 0.55f),
        border = BorderStroke(1.dp, CuroColors.cardBorder)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = project.name,
                color = CuroColors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // A null description leaves out the whole description block. An empty string still
            // goes through to it.
            project.description?.let { description ->
                ProjectMissionDescription(description = description, enabled = enabled)
            }

            if (updatedLabel != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = CuroColors.textLabel
                    )
                    Text(
                        text = updatedLabel,
                        color = CuroColors.textLabel,
                        style = MaterialTheme.typography.labelSmall,
                        letterSpacing = 0.4.sp
                    )
                }
            }
        }
    }
}

/**
 * Returns null, which hides the label row, when the input is null, blank or not parseable by
 * Instant.parse (for example, a date-time with no zone designator). Otherwise the label counts
 * whole elapsed days.
 */
private fun formatProjectUpdatedLabel(updatedAtIso: String?): String? {
    if (updatedAtIso.isNullOrBlank()) {
        return null
    }
    val instant = try {
        Instant.parse(updatedAtIso)
    } catch (e: DateTimeParseException) {
        return null
    }
    // toDays counts full 24-hour periods, not calendar days: 23 hours ago gives 0 ("Updated
    // today") and 50 hours ago gives 2 ("Updated 2 days ago"). A timestamp in the future gives a
    // negative duration, which coerceAtLeast turns into 0, so it also reads as today.
    val days = Duration.between(instant, Instant.now()).toDays().coerceAtLeast(0)
    return when (days) {
        0L -> "Updated today"
        1L -> "Updated 1 day ago"
        else -> "Updated $days days ago"
    }
}

/**
 * Shows the description on one line, with a "read more" link when it is cut off. Tapping the link
 * shows the full text, and nothing here collapses it again.
 */
@Composable
private fun ProjectMissionDescription(
    description: String,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    // Both flags are keyed on the description, so a changed text starts collapsed and is
    // re-measured. They are also lost when the item leaves composition, for example when it
    // scrolls out of the lazy list.
    var expanded by remember(description) { mutableStateOf(false) }
    var hasOverflow by remember(description) { mutableStateOf(false) }
    val readMoreText = stringResource(R.string.project_select_read_more)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top
    ) {
        if (expanded) {
            Text(
                text = description,
                color = CuroColors.textMuted,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = description,
                    modifier = Modifier.weight(1f),
                    color = CuroColors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    onTextLayout = { layoutResult ->
                        hasOverflow = layoutResult.hasVisualOverflow || layoutResult.lineCount > 1
                    }
                )
                // The link's clickable consumes the tap, so expanding does not also fire the
                // card's onClick. indication = null removes the ripple, and it is disabled under
                // the same conditions as the card.
                if (hasOverflow) {
                    Text(
                        text = readMoreText,
                        modifier = Modifier.clickable(
                            enabled = enabled,
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() }
                        ) { expanded = true },
                        style = MaterialTheme.typography.bodySmall,
                        color = CuroColors.coreOrange,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * Alpha of the overlay on the background image: 0.82 lets about 18% of the image show through.
 */
private val MissionBackgroundOverlayAlpha = 0.82f
private val MissionCardShape = RoundedCornerShape(12.dp)
/**
 * Used for both the search field height and the side square's width and height, so the two line
 * up.
 */
private val MissionSearchHeight = 40.dp
