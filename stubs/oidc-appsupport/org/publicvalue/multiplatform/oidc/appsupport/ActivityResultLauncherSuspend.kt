package org.publicvalue.multiplatform.oidc.appsupport

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContract
import kotlinx.coroutines.CompletableDeferred

/**
 * Stand-in (stubs/, see README) for the class of the OIDC library's Android app-support part,
 * which no registry serves: launches an activity for a result and suspends until it arrives.
 * It registers with [caller] when created, so create it while the activity is being created.
 */
class ActivityResultLauncherSuspend<I, O>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<I, O>,
) {
    private var pending: CompletableDeferred<O>? = null
    private val launcher = caller.registerForActivityResult(contract) { result -> pending?.complete(result) }

    /** Launches [input] and returns the result that the contract reads from the finished activity. */
    suspend fun launchSuspend(input: I): O {
        val result = CompletableDeferred<O>()
        pending = result
        launcher.launch(input)
        return result.await()
    }
}
