/*
 * Carries a numeric code alongside the message of an ApiException.
 */
package com.dalrovel.student.data

class ResumeDownloadException(val code: Int, message: String) : ApiException(message)
