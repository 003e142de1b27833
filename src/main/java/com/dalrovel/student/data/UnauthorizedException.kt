/*
 * An ApiException with a default not-logged-in or session-expired message.
 */
package com.dalrovel.student.data

class UnauthorizedException(message: String = "未登录或登录已失效") : ApiException(message)
