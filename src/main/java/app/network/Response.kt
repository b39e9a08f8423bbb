package app.network

/**
 * 网络请求响应结果。
 */
data class Response(
    val code: Int,
    val body: String?,
    val success: Boolean,
    val usedDomain: String? = null,
    val exception: Exception? = null
)
