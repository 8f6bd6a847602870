/*
 * Drives MainVM directly, without the UI, and checks its state rules. Blank and overlapping sends
 * are ignored, and regenerate replaces only a finished last reply. Deleting the open conversation
 * clears it. A stream error keeps the partial text, while an HTTP failure flags the reply.
 * PrefStore reads cleared keys as empty strings.
 */
package com.telnoza.ai

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.telnoza.ai.data.api.Api
import com.telnoza.ai.data.local.PrefStore
import com.telnoza.ai.ui.MainVM
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StateRulesTest : AppTest() {
    /**
     * Polls c every 20 ms and idles the Robolectric main looper each round so that work posted to
     * it runs. check throws once 10 seconds pass, so a condition that never comes true fails the
     * test instead of hanging it.
     */
    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!c()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); check(System.currentTimeMillis() < end) }
    }
    /**
     * Each message becomes role:first-two-characters, e.g. user:一问; an assistant message with no
     * content yet reads assistant:.
     */
    private fun MainVM.roles() = chat.value.messages.map { it.role + ":" + it.content.take(2) }

    @Test fun sendIgnoresBlankInputAndASecondSendInFlightAndRegenerateCutsTheLastReply() {
        session()
        val vm = MainVM(ctx)
        until { vm.app.value.booted }
        vm.send("  "); vm.setInput(" "); vm.send()
        assertEquals(emptyList<String>(), vm.roles())
        // The second send comes while the first reply is still streaming, so only the first
        // question and its empty reply are expected.
        vm.send("一问"); vm.send("二问")
        assertEquals(listOf("user:一问", "assistant:"), vm.roles())
        vm.regenerate()
        assertEquals(listOf("user:一问", "assistant:"), vm.roles())
        until { !vm.chat.value.sending }
        vm.send("二问"); until { !vm.chat.value.sending }
        // With both replies finished, regenerate drops just the last one: the first reply, which
        // starts with ##, stays and the second becomes empty again.
        vm.regenerate()
        assertEquals(listOf("user:一问", "assistant:##", "user:二问", "assistant:"), vm.roles())
        until { !vm.chat.value.sending }
        val id = vm.chat.value.conversationId!!
        vm.deleteConversation(id)
        until { vm.chat.value.messages.isEmpty() }
        assertEquals(null, vm.chat.value.conversationId)
    }

    @Test fun anErrorAfterPartialTextKeepsTheTextAndAFailedCallFlagsTheReply() {
        var calls = 0
        // Answers its first /chat call with an SSE stream of a meta, a delta and an error event.
        // Every later call gets HTTP 500 and a JSON body whose msg is 服务繁忙.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/chat") { ex ->
                if (calls++ == 0) {
                    ex.sendResponseHeaders(200, 0)
                    ex.responseBody.use { it.write("data: {\"type\":\"meta\",\"conversation_id\":7}\n\ndata: {\"type\":\"delta\",\"text\":\"半句\"}\n\ndata: {\"type\":\"error\",\"message\":\"断了\"}\n\n".toByteArray()) }
                } else {
                    val b = "{\"code\":500,\"msg\":\"服务繁忙\"}".toByteArray()
                    ex.sendResponseHeaders(500, b.size.toLong()); ex.responseBody.use { it.write(b) }
                }
            }
            start()
        }
        Api.baseUrl = "http://127.0.0.1:${server.address.port}/"
        val vm = MainVM(ctx)
        until { vm.app.value.booted }
        vm.send("问"); until { !vm.chat.value.sending }
        vm.send("再问"); until { !vm.chat.value.sending }
        val replies = vm.chat.value.messages.filter { it.role == "assistant" }
        // The delta text survives the error event with failed false, while the 500 call's msg
        // becomes reply content with failed true.
        assertEquals(listOf("半句" to false, "服务繁忙" to true), replies.map { it.content to it.failed })
        assertEquals(7L, vm.chat.value.conversationId)
        server.stop(0)
    }

    @Test fun prefStoreReadsClearedKeysAsEmptyAndFontScaleAsStored() = runBlocking {
        PrefStore.setToken(ctx, "t", "昵称", "138")
        PrefStore.clearToken(ctx)
        PrefStore.setFontScale(ctx, 1.25f)
        val p = PrefStore.flow(ctx).first()
        // clearToken is expected to leave all three fields as empty strings, not null, while the
        // font scale set afterwards reads back unchanged.
        assertEquals(listOf("", "", ""), listOf(p.token, p.nickname, p.phone))
        assertEquals(1.25f, p.fontScale)
    }
}
