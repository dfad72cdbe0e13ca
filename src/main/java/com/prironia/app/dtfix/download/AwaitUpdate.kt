/*
 * Suspends the caller until the given job completes, with no time limit.
 */
package com.prironia.app.dtfix.download

import kotlinx.coroutines.Job

internal suspend fun awaitUpdate(job: Job) {
    job.join()
}
