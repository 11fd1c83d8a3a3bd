/*
 * Builds the merged offline login list from pilot profiles and PIN-holding accounts, then formats
 * each row's "last used" subtitle. mergeOfflineLoginRows adds every pilot first, appends accounts
 * whose id is not yet present, and sorts by newest login. pilotLastUsedLabel turns that timestamp
 * into today, yesterday, weekday or full-date text in the device time zone, and must run inside
 * composition.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

fun mergeOfflineLoginRows(pilots: List<PilotProfile>, accounts: List<UserIdentity>): List<OfflineLoginRowUi> {
    // Mutable so account rows can be appended and checked against the ids already added.
    val rows = ArrayList<OfflineLoginRowUi>()
    pilots.mapTo(rows) { p ->
        OfflineLoginRowUi(
            id = p.id,
            displayName = p.displayName,
            email = p.email,
            avatarUrl = p.avatarUrl,
            lastLoginEpochMs = p.lastLoginAtEpochMs,
            kind = OfflineLoginRowKind.PILOT,
        )
    }
    // Only accounts with an offline PIN that are not already listed as a pilot
    accounts
        .filter { it.offlinePin.isNotBlank() }
        .forEach { account ->
            if (rows.none { it.id == account.id }) {
                // The id check scans every row added so far, so a pilot hides an account with the
                // same id, and a repeated account id keeps only its first entry.
                rows.add(
                    OfflineLoginRowUi(
                        id = account.id,
                        displayName = account.name,
                        email = account.displayEmailOrNull,
                        avatarUrl = account.imageUrl,
                        lastLoginEpochMs = account.updatedAtEpochMs,
                        kind = OfflineLoginRowKind.ACCOUNT,
                    ),
                )
            }
        }
    // The sort is stable, so rows with equal timestamps keep pilots ahead of accounts.
    return rows.sortedByDescending { it.lastLoginEpochMs }
}

/** Subtitle text describing when an offline login row was last used. */
@Composable
fun pilotLastUsedLabel(epochMs: Long): String {
    // Zero or negative means never used, matching the row model's rule.
    if (epochMs <= 0L) return stringResource(R.string.offline_pilot_last_used_never)
    val zone = ZoneId.systemDefault()
    val inst = Instant.ofEpochMilli(epochMs)
    val day = inst.atZone(zone).toLocalDate()
    val today = LocalDate.now(zone)
    // Remembered so the formatter is built once per call site rather than on every recomposition.
    val timeFmt = remember { DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()) }
    return when {
        day == today -> stringResource(
            R.string.login_pilot_last_login_today,
            inst.atZone(zone).format(timeFmt),
        )
        day == today.minusDays(1) -> stringResource(
            R.string.login_pilot_last_login_yesterday,
            inst.atZone(zone).format(timeFmt),
        )
        // For example, if today is Friday and the row is from Wednesday, the gap is 2 days and a
        // weekday name is shown. Future dates give a negative gap and also land here.
        ChronoUnit.DAYS.between(day, today) < 7L -> {
            val weekday = remember { DateTimeFormatter.ofPattern("EEEE", Locale.getDefault()) }
            stringResource(
                R.string.login_pilot_last_login_day,
                inst.atZone(zone).format(weekday),
                inst.atZone(zone).format(timeFmt),
            )
        }
        else -> {
            // Reached when the login is seven or more days old.
            val fmt = remember { DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault()) }
            stringResource(
                R.string.offline_pilot_last_used,
                inst.atZone(zone).format(fmt),
            )
        }
    }
}
