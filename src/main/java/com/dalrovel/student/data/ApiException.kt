package com.dalrovel.student.data

/** 接口返回 code 非 200/0 或 HTTP 失败时抛出，message 为服务端 msg。 */
open class ApiException(message: String) : Exception(message)
