/*
 * Talks to the backend over HTTP. Every REST helper builds its request with request(), runs it
 * without blocking through Call.await, turns non-2xx replies into ApiException in text(), and
 * decodes the JSON body into the requested type in call(). chatStream takes a separate path: it
 * posts on a client with a longer read timeout, reads the response line by line on the IO
 * dispatcher, and emits each parsed data: payload as a ChatEvent. baseUrl and token are shared
 * state that is read only when a request is built, so setToken and baseUrl changes affect later
 * requests only.
 */
package com.telnoza.ai.data.api

import com.telnoza.ai.data.model.ApiError
import com.telnoza.ai.data.model.AppConfig
import com.telnoza.ai.data.model.AuthResp
import com.telnoza.ai.data.model.ChatReq
import com.telnoza.ai.data.model.ConversationDetail
import com.telnoza.ai.data.model.ConversationList
import com.telnoza.ai.data.model.FileList
import com.telnoza.ai.data.model.ImageReq
import com.telnoza.ai.data.model.ImageResp
import com.telnoza.ai.data.model.LoginReq
import com.telnoza.ai.data.model.MeResp
import com.telnoza.ai.data.model.RegisterReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** 后端 HTTP 客户端：REST 接口 + SSE 流式聊天。令牌一经设置，每个请求都带 Bearer 头。 */
object Api {
    /** 服务地址；测试和本地启动时改成桩服务的地址 */
    @Volatile var baseUrl = "http://127.0.0.1:8080/"
    /**
     * Null means requests go out without an Authorization header; request() reads it each time a
     * request is built.
     */
    @Volatile private var token: String? = null

    /** 共享的 OkHttp 客户端，也可用来加载图片地址（图片内容不需要令牌） */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
    /** 流式聊天：两段数据之间可以等很久 */
    private val streamClient = client.newBuilder().readTimeout(5, TimeUnit.MINUTES).build()
    /**
     * ignoreUnknownKeys lets responses carry extra fields without failing to decode.
     * encodeDefaults writes default-valued request fields too, such as the size that ImageScreen
     * takes from ImageReq's default.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Only changes the in-memory value; pass null to send later requests without a Bearer header.
     */
    fun setToken(t: String?) { token = t }

    // ============= 账号 =============
    suspend fun login(phone: String, password: String): AuthResp =
        call("auth/login", "POST", json.encodeToString(LoginReq(phone, password)))
    suspend fun register(phone: String, password: String, nickname: String?): AuthResp =
        call("auth/register", "POST", json.encodeToString(RegisterReq(phone, password, nickname)))
    suspend fun me(): MeResp = call("me")
    suspend fun appConfig(): AppConfig = call("config")

    // ============= 对话 =============
    suspend fun conversations(offset: Int): ConversationList = call("conversations?offset=$offset")
    suspend fun conversationDetail(id: Long): ConversationDetail = call("conversations/$id")
    /**
     * The reply body is discarded; only a non-2xx status matters, and text() throws ApiException
     * for it.
     */
    suspend fun deleteConversation(id: Long) { text("conversations/$id", "DELETE") }

    // ============= 图片 / 文件 =============
    suspend fun generateImage(prompt: String, size: String): ImageResp =
        call("images", "POST", json.encodeToString(ImageReq(prompt, size)))
    suspend fun files(): FileList = call("files")

    // ============= 流式聊天 =============
    sealed class ChatEvent {
        // Holds 0 when the server's meta payload has no conversation_id.
        data class Meta(val conversationId: Long) : ChatEvent()
        data class Delta(val text: String) : ChatEvent()
        data class Error(val message: String) : ChatEvent()
        object Done : ChatEvent()
    }

    /**
     * POST chat，按行读 SSE（`data: {"type":...}`），边到边发：Meta → Delta… → Done，或 Error。
     * 收集方取消时 OkHttp 调用随之取消。
     */
    fun chatStream(content: String, convId: Long?, mode: String): Flow<ChatEvent> = callbackFlow {
        // The request is built once, here, so it uses the token and baseUrl in effect when
        // collection starts.
        val call = streamClient.newCall(request("chat", "POST", json.encodeToString(ChatReq(content, convId, mode))))
        // execute() blocks, so the read loop runs on IO inside the producer scope, and collection
        // is never stalled on the network.
        launch(Dispatchers.IO) {
            try {
                call.execute().use { resp ->
                    if (!resp.isSuccessful) throw fail(resp)
                    // The source is read incrementally, so each delta reaches the collector as
                    // soon as its line arrives.
                    val src = resp.body!!.source()
                    while (true) {
                        // 服务端正常关流却没发 done，也按结束处理
                        val line = src.readUtf8Line() ?: run { send(ChatEvent.Done); break }
                        // Skips blank separator lines and any SSE field other than data.
                        if (!line.startsWith("data:")) continue
                        // Payloads that are not JSON objects, or whose type is unknown, are
                        // dropped and reading continues.
                        val ev = parse(line.removePrefix("data:").trim()) ?: continue
                        send(ev)
                        // Stops at the first terminal event; use() then closes the response, even
                        // if more lines follow.
                        if (ev is ChatEvent.Done || ev is ChatEvent.Error) break
                    }
                }
                // Ends the flow normally, so the collector returns after Done or Error.
                close()
            } catch (e: Exception) {
                // When the collector cancels, awaitClose cancels the call and the blocked read
                // throws. That exception is swallowed. Any other failure, including ApiException
                // from fail(), closes the channel with the exception, so collect rethrows it.
                if (!call.isCanceled()) close(e)
            }
        }
        // Suspends until the channel closes. Cancelling the OkHttp call here is what unblocks the
        // IO coroutine when the collector stops early.
        awaitClose { call.cancel() }
    }

    /**
     * Maps one payload to an event. For example, {"type":"delta","text":"Hi"} gives Delta("Hi"),
     * {"type":"error"} gives Error with the default message, "[DONE]" gives Done, and
     * {"type":"ping"} gives null.
     */
    private fun parse(data: String): ChatEvent? {
        if (data == "[DONE]") return ChatEvent.Done
        val o = runCatching { json.decodeFromString<JsonObject>(data) }.getOrNull() ?: return null
        // A missing key reads as an empty string, which lets the error branch substitute its
        // default message.
        fun s(k: String) = o[k]?.jsonPrimitive?.content ?: ""
        return when (s("type")) {
            "meta" -> ChatEvent.Meta(o["conversation_id"]?.jsonPrimitive?.long ?: 0)
            "delta" -> ChatEvent.Delta(s("text"))
            "error" -> ChatEvent.Error(s("message").ifEmpty { "生成失败" })
            "done" -> ChatEvent.Done
            else -> null
        }
    }

    // ============= 底层 =============
    private fun request(path: String, method: String = "GET", body: String? = null): Request =
        Request.Builder().url(baseUrl.trimEnd('/') + "/" + path)
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .method(method, body?.toRequestBody(JSON_TYPE)).build()

    /** 非 2xx：按 ApiError 解析，解析不了就给通用提示 */
    private fun fail(resp: Response): ApiException {
        // Reads the error body as ApiError. For example, HTTP 401 with {"code":0,"msg":""} gives
        // the message "请求失败 (HTTP 401)" and code 401, because a blank msg and a zero code both
        // fall back.
        val e = runCatching { json.decodeFromString<ApiError>(resp.body!!.string()) }.getOrNull()
        return ApiException(e?.msg?.ifBlank { null } ?: "请求失败 (HTTP ${resp.code})", e?.code?.takeIf { it != 0 } ?: resp.code)
    }

    private suspend fun text(path: String, method: String = "GET", body: String? = null): String {
        // await returns as soon as the headers arrive; the body is read below.
        val resp = client.newCall(request(path, method, body)).await()
        // Reading the body blocks, so it moves to IO. use() closes the response on both the
        // success path and the throwing path.
        return withContext(Dispatchers.IO) { resp.use { if (!it.isSuccessful) throw fail(it); it.body!!.string() } }
    }

    /**
     * Because T is reified, the decoder picks T's serializer. For example, call<MeResp>("me") GETs
     * "me" and decodes the body as MeResp.
     */
    private suspend inline fun <reified T> call(path: String, method: String = "GET", body: String? = null): T =
        json.decodeFromString(text(path, method, body))

    /** 异步执行；协程取消时取消调用 */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { c ->
        c.invokeOnCancellation { cancel() }
        // enqueue runs the call on OkHttp's own threads, so no coroutine thread blocks while it
        // waits.
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) = c.resume(response)
            // After cancellation the continuation is already finished, so this late failure resume
            // is ignored.
            override fun onFailure(call: Call, e: IOException) = c.resumeWithException(e)
        })
    }
}
