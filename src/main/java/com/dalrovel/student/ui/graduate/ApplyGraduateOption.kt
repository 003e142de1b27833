/*
 * Passes the chosen option's sample id to the API client's graduate-sample call.
 */
package com.dalrovel.student.ui.graduate

import com.dalrovel.student.data.ApiClient

internal suspend fun applyGraduateOption(api: ApiClient, option: GradAIOption) {
    api.useGraduateSample(option.sampleId)
}
