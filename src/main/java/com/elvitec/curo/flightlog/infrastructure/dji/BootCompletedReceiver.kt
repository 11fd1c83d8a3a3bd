package com.elvitec.curo.flightlog.infrastructure.dji

import android.content.Context
import android.content.Intent
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * After a power cycle the offline unlock window is dropped, so the next start asks for the PIN.
 */
@AndroidEntryPoint
class BootCompletedReceiver : Hilt_BootCompletedReceiver() {

    @Inject
    lateinit var sessionTokenStore: SessionTokenStore

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val ok = sessionTokenStore.requirePinUnlockAfterPowerCycle()
        Timber.tag("BootCompleted").i("PIN unlock required after power cycle, saved=%s", ok)
    }
}
