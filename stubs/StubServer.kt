/*
 * 桩服务：App 后端的内存替身，供测试和本地运行使用（JDK com.sun.net.httpserver）。
 * 账号、令牌、对话、额度、文件都真实存在内存里；模型的回复和生成的图片只是占位：
 * 回复由问题和模式拼成 Markdown，图片是按提示词取色的纯色 PNG。
 * 进程内：val s = StubServer.start(0); Api.baseUrl = s.baseUrl; …; s.stop()
 * 命令行：main() 监听 8080（主类 com.telnoza.stub.StubServerKt）。
 */
package com.telnoza.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.telnoza.ai.data.model.*
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StubServer private constructor(private val server: HttpServer, private val pool: ExecutorService) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    fun stop() { server.stop(0); pool.shutdownNow() }

    companion object {
        /** port = 0 取空闲端口；每个实例有自己的一份数据；dailyQuota 是每个新账号的每日条数 */
        fun start(port: Int = 8080, dailyQuota: Int = 100): StubServer {
            System.setProperty("java.awt.headless", "true")
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
            val backend = Backend(dailyQuota)
            http.createContext("/") { ex -> backend.handle(ex) }
            http.executor = pool
            http.start()
            return StubServer(http, pool)
        }
    }
}

fun main() {
    val s = StubServer.start(8080)
    println("桩服务已启动：${s.baseUrl}")
    Thread.currentThread().join()
}

// ============= 数据 =============
private const val PAGE = 20   // 对话列表每页条数
private class User(val id: Long, val phone: String, val pwHash: String, val nickname: String, val quota: Int) {
    var day: LocalDate = LocalDate.now(); var msgs = 0; var tokens = 0; var images = 0
    fun dto() = UserDto(id, phone, nickname, quota)
    /** 跨天清零当日用量 */
    fun today(): User { if (day != LocalDate.now()) { day = LocalDate.now(); msgs = 0; tokens = 0; images = 0 }; return this }
}
private class Conv(val id: Long, val owner: Long, val title: String, var mode: String) {
    val messages = mutableListOf<MessageDto>(); var updatedAt = ""; var order = 0L
    fun dto() = ConversationDto(id, title, mode, messages.size, updatedAt)
}
private class Stored(val dto: FileDto, val owner: Long, val png: ByteArray)
private class Fail(val status: Int, msg: String) : Exception(msg)
private fun fail(status: Int, msg: String): Nothing = throw Fail(status, msg)

private class Backend(private val quota: Int) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val users = mutableMapOf<String, User>()       // 账号 → 用户
    private val tokens = mutableMapOf<String, User>()
    private val convs = mutableMapOf<Long, Conv>()
    private val files = mutableMapOf<Long, Stored>()
    private var seq = 0L
    private fun next() = ++seq
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun hash(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    fun handle(ex: HttpExchange) {
        try {
            route(ex, ex.requestMethod, ex.requestURI.path.trim('/'))
        } catch (e: Fail) {
            reply(ex, e.status, json.encodeToString(ApiError(e.status, e.message ?: "")))
        } catch (e: Exception) {
            runCatching { reply(ex, 500, json.encodeToString(ApiError(500, "服务器内部错误"))) }
        } finally { ex.close() }
    }

    private inline fun <reified T> body(ex: HttpExchange): T =
        runCatching { json.decodeFromString<T>(ex.requestBody.readBytes().decodeToString()) }.getOrElse { fail(400, "请求格式错误") }

    private fun reply(ex: HttpExchange, status: Int, text: String, type: String = "application/json; charset=utf-8") =
        reply(ex, status, text.toByteArray(), type)
    private fun reply(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun user(ex: HttpExchange): User = synchronized(this) {
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.let { tokens[it] }?.today()
    } ?: fail(401, "请先登录")

    private fun conv(u: User, id: Long): Conv = convs[id]?.takeIf { it.owner == u.id } ?: fail(404, "对话不存在")

    private fun route(ex: HttpExchange, method: String, path: String) {
        val seg = path.split('/')
        fun ok(s: String) = reply(ex, 200, s)
        when {
            method == "POST" && path == "auth/register" -> ok(register(body(ex)))
            method == "POST" && path == "auth/login" -> ok(login(body(ex)))
            method == "GET" && path == "config" -> ok(json.encodeToString(AppConfig(notice = "本地桩服务：回复与图片均为占位内容")))
            method == "GET" && seg.size == 2 && seg[0] == "files" && seg[1].endsWith(".png") -> {
                val f = synchronized(this) { files[seg[1].removeSuffix(".png").toLongOrNull()] } ?: fail(404, "文件不存在")
                reply(ex, 200, f.png, "image/png")
            }
            else -> { val u = user(ex)
                when {
                    method == "GET" && path == "me" -> ok(json.encodeToString(synchronized(this) { MeResp(u.dto(), UsedDto(u.msgs, u.tokens, u.images)) }))
                    method == "GET" && path == "conversations" -> {
                        val offset = ex.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("offset=") }
                            ?.substringAfter('=')?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                        val mine = synchronized(this) { convs.values.filter { it.owner == u.id }.sortedByDescending { it.order }.map { it.dto() } }
                        ok(json.encodeToString(ConversationList(mine.drop(offset).take(PAGE), mine.size > offset + PAGE)))
                    }
                    seg.size == 2 && seg[0] == "conversations" && method in setOf("GET", "DELETE") -> synchronized(this) {
                        val c = conv(u, seg[1].toLongOrNull() ?: -1)
                        if (method == "DELETE") { convs.remove(c.id); ok("""{"ok":true}""") }
                        else ok(json.encodeToString(ConversationDetail(c.dto(), c.messages.toList())))
                    }
                    method == "POST" && path == "chat" -> chat(ex, u, body(ex))
                    method == "POST" && path == "images" -> ok(image(ex, u, body(ex)))
                    method == "GET" && path == "files" -> ok(json.encodeToString(synchronized(this) {
                        FileList(files.values.filter { it.owner == u.id }.map { it.dto }.sortedByDescending { it.id }) }))
                    else -> fail(404, "接口不存在")
                }
            }
        }
    }

    // ============= 账号 =============
    private fun issue(u: User) = UUID.randomUUID().toString().also { tokens[it] = u }
        .let { json.encodeToString(AuthResp(it, u.dto())) }

    private fun register(r: RegisterReq): String = synchronized(this) {
        val phone = r.phone.trim()
        if (phone.isEmpty() || r.password.isEmpty()) fail(400, "请输入账号和密码")
        if (phone in users) fail(409, "该账号已注册")
        val nick = r.nickname?.trim()?.ifEmpty { null } ?: ("用户" + phone.takeLast(4))
        issue(User(next(), phone, hash(r.password), nick, quota).also { users[phone] = it })
    }

    private fun login(r: LoginReq): String = synchronized(this) {
        val u = users[r.phone.trim()]?.takeIf { it.pwHash == hash(r.password) } ?: fail(401, "账号或密码错误")
        issue(u)
    }

    // ============= 聊天（SSE） =============
    private fun chat(ex: HttpExchange, u: User, r: ChatReq) {
        val q = r.content.trim().ifEmpty { fail(400, "消息不能为空") }
        val c: Conv? = synchronized(this) {
            val c = r.conversationId?.let { conv(u, it) }
            if (u.msgs >= u.quota) return@synchronized null
            (c ?: Conv(next(), u.id, q.replace(Regex("\\s+"), " ").take(20), r.mode).also { convs[it.id] = it }).apply {
                mode = r.mode; messages += MessageDto(next(), "user", q); updatedAt = now(); order = next()
                u.msgs++; u.tokens += q.length
            }
        }
        ex.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
        ex.responseHeaders.set("Cache-Control", "no-cache")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        fun event(vararg kv: Pair<String, Any>) {
            val o = buildJsonObject { kv.forEach { (k, v) -> if (v is Number) put(k, v) else put(k, v.toString()) } }
            out.write("data: $o\n\n".toByteArray()); out.flush()
        }
        if (c == null) return event("type" to "error", "message" to "今日额度已用完，明天再来吧")
        event("type" to "meta", "conversation_id" to c.id)
        val produced = StringBuilder()
        val finished = try {
            for (part in chunks(answer(q, r.mode))) { Thread.sleep(200); event("type" to "delta", "text" to part); produced.append(part) }
            true
        } catch (e: Exception) { false }   // 客户端断开或服务停止：只存已产出的部分
        synchronized(this) {
            if (produced.isNotEmpty() && convs.containsKey(c.id)) {
                c.messages += MessageDto(next(), "assistant", produced.toString()); c.updatedAt = now(); c.order = next()
                u.tokens += produced.length
            }
        }
        if (finished) event("type" to "done")
    }

    /** 占位回复：由问题和模式拼出的 Markdown（标题、引用、列表、代码块） */
    private fun answer(q: String, mode: String): String {
        val name = mapOf("fast" to "快速", "expert" to "专家", "task" to "任务")[mode] ?: mode
        return listOf(
            "## $name 模式回答", "",
            q.lines().joinToString("\n") { "> $it" }, "",
            "这是本地桩服务按你的问题生成的占位回复。", "",
            "- 问题长度：${q.length} 个字符，${q.lines().size} 行",
            "- 模式：`$mode`", "",
            "1. 收到问题：「${q.take(20)}」",
            "2. 按「$name」模式整理",
            "3. 给出结果", "",
            "```text", q.reversed(), "```",
        ).joinToString("\n")
    }

    /** 按码点切成约 8 段，不拆开代理对 */
    private fun chunks(s: String): List<String> {
        val cps = s.codePoints().toArray(); val step = (cps.size + 7) / 8
        return (cps.indices step step).map { String(cps, it, minOf(step, cps.size - it)) }
    }

    // ============= 图片 / 文件 =============
    private fun image(ex: HttpExchange, u: User, r: ImageReq): String {
        val prompt = r.prompt.trim().ifEmpty { fail(400, "请输入图片描述") }
        val m = Regex("""(\d+)\s*[xX×*]\s*(\d+)""").matchEntire(r.size.trim())
        val (w, h) = m?.destructured?.let { (a, b) -> a.toInt().coerceIn(1, 1024) to b.toInt().coerceIn(1, 1024) } ?: (512 to 512)
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(prompt.hashCode() and 0xFFFFFF); fillRect(0, 0, w, h); dispose() }
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        val id = synchronized(this) {
            next().also { id ->
                files[id] = Stored(FileDto(id, prompt.take(20) + ".png", "image", png.size.toLong(), now()), u.id, png)
                u.images++
            }
        }
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
        return json.encodeToString(ImageResp(listOf("http://$host/files/$id.png"), prompt, "${w}x$h"))
    }
}
