/*
 * Shows the sign-in option for a new profile as a rounded panel: a person icon, a title, a
 * description, a full-width orange button and a muted info line, stacked and centered. Sizes and
 * gaps come from LoginLayoutMetrics, colors from DashboardChromeColors and type from
 * CuroTextStyles. The panel keeps no state and does nothing but pass the button click to its
 * caller.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * The only interaction is the button click, which goes straight to onSignInNewProfile. The
 * caller's modifier is applied to the Surface before fillMaxHeight, so callers can set the width
 * or weight while the panel always takes the full available height.
 */
@Composable
fun LoginWebPanel(
    onSignInNewProfile: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Short alias for the shared metrics. Every dimension below reads from it except the button's
    // height, corner radius and content padding, and the 6 dp gaps.
    val m = LoginLayoutMetrics
    // Both elevations are zero, so only the 1 dp border and the sidebar color set the panel apart
    // from what surrounds it.
    Surface(
        modifier = modifier.fillMaxHeight(),
        shape = RoundedCornerShape(m.splitPanelCornerRadius),
        color = DashboardChromeColors.sidebar,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, DashboardChromeColors.border),
    ) {
        // No scroll modifier is applied, so content taller than the panel cannot be scrolled into
        // view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = m.splitPanelPaddingHorizontal,
                    vertical = m.splitPanelPaddingVertical,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Decorative icon: a null contentDescription keeps it out of accessibility
            // announcements, and the title text carries the meaning.
            Icon(
                imageVector = Icons.Outlined.Person,
                contentDescription = null,
                modifier = Modifier.size(m.splitWebIconSize),
                tint = DashboardChromeColors.orange,
            )
            Spacer(modifier = Modifier.height(m.splitWebIconToTitleSpacing))
            // The title and the description use the same horizontal text padding, which is added
            // on top of the column's own horizontal padding.
            Text(
                text = stringResource(R.string.login_option_sign_in_new_profile),
                style = CuroTextStyles.heading(m.splitWebTitle, FontWeight.Bold),
                color = DashboardChromeColors.text,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = m.splitWebTextHorizontalPadding),
            )
            Spacer(modifier = Modifier.height(m.splitWebTitleToBodySpacing))
            // fillMaxWidth makes the centered text wrap across the whole column width rather than
            // shrinking to fit its content.
            Text(
                text = stringResource(R.string.login_web_sign_in_description),
                style = CuroTextStyles.body(m.splitWebBody),
                color = DashboardChromeColors.textMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = m.splitWebTextHorizontalPadding),
            )
            Spacer(modifier = Modifier.height(m.splitWebBodyToButtonSpacing))
            // The height, corner radius and content padding are fixed values here rather than
            // metrics, so they don't change when the split-panel metrics do.
            Button(
                onClick = onSignInNewProfile,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                shape = RoundedCornerShape(12.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = DashboardChromeColors.orange,
                    contentColor = Color.White,
                ),
            ) {
                // The Row centers the label and the arrow inside the button. The arrow uses the
                // AutoMirrored variant, so it flips in right-to-left layouts.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = stringResource(R.string.login_continue_with_curo),
                        style = CuroTextStyles.body(m.splitButtonFont, FontWeight.SemiBold),
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(m.splitIconSmall),
                    )
                }
            }
            Spacer(modifier = Modifier.height(m.splitWebButtonToInfoSpacing))
            // Top alignment keeps the info icon level with the first line of text when the info
            // text wraps onto several lines.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier.size(m.splitIconSmall),
                    tint = DashboardChromeColors.textMuted,
                )
                // weight(1f) gives the text all the width left after the icon and the 6 dp gap, so
                // long text wraps instead of squeezing the icon. The end padding repeats the inset
                // used on the text above.
                Text(
                    text = stringResource(R.string.login_web_sign_in_info),
                    style = CuroTextStyles.body(m.splitWebInfo),
                    color = DashboardChromeColors.textMuted,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = m.splitWebTextHorizontalPadding),
                )
            }
        }
    }
}
