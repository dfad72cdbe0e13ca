/*
 * Waits at most maxWaitMs for the job, then returns quietly; the timeout does not cancel the job.
 */
package com.prironia.app.dtfix.download

import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun waitForUpdate(maxWaitMs: Long, job: Job) {
    withTimeoutOrNull(maxWaitMs) {
        job.join()
    }
}
