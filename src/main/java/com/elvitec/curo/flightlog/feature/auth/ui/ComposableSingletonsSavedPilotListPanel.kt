/*
 * Holds Compose content lambdas as fields of one object, so the same instances can be passed each
 * time. Three of them each render a single localized string for the remove-profile dialog: a
 * confirm label, a cancel label and a title. The fourth draws the empty-list illustration inside a
 * BoxWithConstraintsScope. It sizes a group of rings from the incoming constraints and places a
 * status pill under it. The only state held is the illustration's infinite rotation, which lives
 * in composition while the illustration is shown.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFontFamilies

import kotlin.comparisons.minOf

/** Composable singletons for `SavedPilotListPanel.kt`. Keeps lambda instances stable across recompositions. */
object ComposableSingletonsSavedPilotListPanel {
    /**
     * The RowScope receiver matches a row-based content slot such as a button's, and the string is
     * read from resources on each composition.
     */
    internal val removeProfileConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.offline_login_remove_profile_confirm))
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Unlike the two labels above it has no receiver, so it fits a slot typed () -> Unit.
     */
    internal val removeProfileDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.offline_login_remove_profile_dialog_title))
    }

    /**
     * Empty state of the saved pilot list: a spinning dashed ring, a static inner ring and an icon,
     * followed by a "standby" pill.
     */
    internal val emptyPilotListIllustration: @Composable BoxWithConstraintsScope.() -> Unit = {
        val labelHeight = 28.dp
        val gap = 12.dp
        // The illustration fits the available space, leaving room for the gap and the pill below it.
        val ringSize = minOf(168.dp, maxHeight - labelHeight - gap, maxWidth)
        val outerRingSize = ringSize * 0.8f
        val innerRingSize = (ringSize * 0.8333333f) * 0.8f
        val iconSize = ringSize * 0.5833333f
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // With maxWidth 300.dp and maxHeight 200.dp, ringSize is min(168, 200-28-12=160, 300)
            // = 160.dp, giving an outer ring of 128.dp, an inner ring of about 106.7.dp and an
            // icon of about 93.3.dp. The inner ring is two thirds of ringSize, so it sits inside
            // the outer ring at four fifths. The three children centered in this Box draw on top
            // of each other.
            Box(modifier = Modifier.size(ringSize), contentAlignment = Alignment.Center) {
                val ringColor = Color.White.copy(alpha = 0.07f)
                // One full turn every 40 seconds at constant speed. Restarting at 0 after 360
                // shows no jump because both angles give the same orientation.
                val rotation by rememberInfiniteTransition(label = "emptyPilotDash").animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 40000, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart
                    ),
                    label = "emptyPilotDashSpin"
                )
                // rotation is read inside the graphicsLayer block, so each frame updates the
                // layer's rotation instead of recomposing the Canvas. The dashes are 4.dp on and
                // 5.dp off, with a 1.dp stroke.
                Canvas(modifier = Modifier.size(outerRingSize).graphicsLayer { rotationZ = rotation }) {
                    drawCircle(
                        color = ringColor,
                        style = Stroke(
                            width = 1.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 5.dp.toPx()))
                        )
                    )
                }
                // Same color and stroke width as the outer ring, but solid and not rotated, so
                // only the dashed ring appears to move.
                Canvas(modifier = Modifier.size(innerRingSize)) {
                    drawCircle(color = ringColor, style = Stroke(width = 1.dp.toPx()))
                }
                // A null contentDescription makes accessibility services skip the icon.
                Image(
                    painter = painterResource(R.drawable.ic_empty_saved_pilot),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize)
                )
            }
            // This is the same 12.dp gap that was subtracted from maxHeight for ringSize, so the
            // rings, spacer and the 28.dp reserved for the pill fit the height.
            Spacer(modifier = Modifier.height(gap))
            // clip comes before background, so the translucent fill is rounded to the pill shape,
            // and the border draws its own CircleShape outline.
            Row(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.04f))
                    .border(1.dp, Color.White.copy(alpha = 0.08f), CircleShape)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.size(5.dp).background(Color(0xFFFF7A50), CircleShape))
                // maxLines = 1 keeps the pill one line tall, within the height reserved for it.
                Text(
                    text = stringResource(R.string.offline_login_empty_standby),
                    color = Color(0xFF9CA3AF),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = CuroFontFamilies.body,
                    letterSpacing = 1.1.sp,
                    lineHeight = 12.sp,
                    maxLines = 1
                )
            }
        }
    }
}
