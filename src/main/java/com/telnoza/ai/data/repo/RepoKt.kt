@file:JvmName("RepoKt")

package com.telnoza.ai.data.repo

import com.telnoza.ai.data.api.ApiException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** 把异常转成用户友好的中文提示 */
fun Throwable.readable(): String = when (this) {
    is ApiException           -> message ?: "操作失败"
    is UnknownHostException   -> "网络未连接，请检查网络"
    is SocketTimeoutException -> "网络超时，请稍后重试"
    is IOException            -> "网络连接失败，请检查网络"
    else                      -> message ?: "操作失败，请稍后重试"
}
