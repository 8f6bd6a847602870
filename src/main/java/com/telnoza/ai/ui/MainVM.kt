/*
 * Keeps the app-wide state (login, user, quota, model name, prefs, toast, boot flag), the open
 * chat, and the conversation list in three state flows for the UI to observe. On creation it
 * restores the saved token and loads the config. If a token was found, it also fetches the user
 * and the conversation list. Sending a message streams repository events into a placeholder
 * assistant message, then refreshes the list and the usage counts. The chatJob field holds the
 * running stream, so stopping, starting a new chat and regenerating all depend on it. UI
 * preferences come only from collecting repo.prefs(); applyPref writes through PrefStore.
 */
package com.telnoza.ai.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telnoza.ai.QiLiApp
import com.telnoza.ai.data.api.Api.ChatEvent
import com.telnoza.ai.data.local.PrefStore
import com.telnoza.ai.data.model.ConversationDto
import com.telnoza.ai.data.repo.Repo
import com.telnoza.ai.data.repo.readable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MainVM(app: Application) : AndroidViewModel(app) {
    /**
     * Resolved lazily from the application on first use, and the cast requires the application to
     * be a QiLiApp.
     */
    private val repo: Repo by lazy { (getApplication<Application>() as QiLiApp).repo }

    private val _app = MutableStateFlow(AppState())
    val app: StateFlow<AppState> = _app.asStateFlow()

    private val _chat = MutableStateFlow(ChatState())
    val chat: StateFlow<ChatState> = _chat.asStateFlow()

    private val _convs = MutableStateFlow<List<ConversationDto>>(emptyList())
    val convs: StateFlow<List<ConversationDto>> = _convs.asStateFlow()

    /**
     * Replaced on every send; stopGenerating and newChat cancel whichever stream it holds.
     */
    private var chatJob: Job? = null

    init {
        bootstrap()
        // 偏好实时同步到 UI（修改立即生效）
        viewModelScope.launch {
            repo.prefs().collect { p -> _app.update { it.copy(prefs = p) } }
        }
    }

    private fun bootstrap() {
        viewModelScope.launch {
            // A failed restore counts as an empty token, so the session stays logged out but
            // config is still requested.
            val token = try {
                repo.restoreToken()
            } catch (e: Exception) {
                Log.e("QiLi", "restoreToken failed", e)
                ""
            }
            try {
                val cfg = repo.config()
                _app.update { it.copy(modelName = cfg.modelName) }
            } catch (e: Exception) {
                Log.e("QiLi", "config failed", e)
            }
            // booted is set at the end on every path, including failed restore, config or me
            // calls.
            if (token.isNotEmpty()) {
                runCatching { repo.me() }.onSuccess { me ->
                    _app.update { it.copy(loggedIn = true, user = me.user, usedMsg = me.used.msg, quota = me.user.dailyQuota) }
                    // loadConvs launches its own coroutine and drops failures, so this cannot fail
                    // the login restore.
                    runCatching { loadConvs() }
                }.onFailure { Log.e("QiLi", "me failed", it); _app.update { it.copy(loggedIn = false) } }
            }
            _app.update { it.copy(booted = true) }
        }
    }

    /**
     * Only one message is held; a second toast before consumeToast replaces the first.
     */
    fun toast(msg: String) = _app.update { it.copy(toast = msg) }
    fun consumeToast() = _app.update { it.copy(toast = null) }

    // --- Auth ---
    fun login(phone: String, password: String, onDone: (String?) -> Unit) {
        viewModelScope.launch {
            // Only the phone is trimmed; the password is passed exactly as typed.
            runCatching { repo.login(phone.trim(), password) }
                .onSuccess { a ->
                    _app.update { it.copy(loggedIn = true, user = a.user, quota = a.user.dailyQuota) }
                    loadConvs(); onDone(null)
                }
                .onFailure { onDone(it.readable()) }
        }
    }

    fun register(phone: String, password: String, nickname: String, onDone: (String?) -> Unit) {
        viewModelScope.launch {
            // A blank nickname is sent as null rather than an empty string.
            runCatching { repo.register(phone.trim(), password, nickname.ifBlank { null }) }
                .onSuccess { a ->
                    _app.update { it.copy(loggedIn = true, user = a.user, quota = a.user.dailyQuota) }
                    loadConvs(); onDone(null)
                }
                .onFailure { onDone(it.readable()) }
        }
    }

    fun logout() {
        viewModelScope.launch {
            repo.logout()
            _app.update { it.copy(loggedIn = false, user = null) }
            _convs.value = emptyList()
            _chat.value = ChatState()
        }
    }

    // --- Conversations ---
    fun loadConvs() {
        viewModelScope.launch {
            runCatching { repo.conversations() }.onSuccess { _convs.value = it.list }
        }
    }

    fun openConversation(id: Long) {
        viewModelScope.launch {
            // Replaces the whole chat state, so input, sending and error return to ChatState
            // defaults.
            runCatching { repo.conversationDetail(id) }.onSuccess { d ->
                _chat.value = ChatState(
                    messages = d.messages.map { UiMsg(it.id, it.role, it.content) },
                    conversationId = id,
                    mode = d.conversation.mode,
                )
            }.onFailure { toast(it.readable()) }
        }
    }

    fun newChat() {
        // Cancelled before the reset; the cancelled stream's finally block still runs finish,
        // which clears sending and reloads the list.
        chatJob?.cancel()
        _chat.value = ChatState()
    }

    fun deleteConversation(id: Long) {
        viewModelScope.launch {
            runCatching { repo.deleteConversation(id) }
                .onSuccess {
                    // The local list is filtered only after the server delete succeeds; it is not
                    // reloaded.
                    _convs.update { l -> l.filterNot { it.id == id } }
                    if (_chat.value.conversationId == id) newChat()
                }
                .onFailure { toast(it.readable()) }
        }
    }

    // --- Chat input ---
    fun setInput(s: String) = _chat.update { it.copy(input = s) }
    fun setMode(m: String) = _chat.update { it.copy(mode = m) }

    fun stopGenerating() {
        chatJob?.cancel()
        val c = _chat.value
        // Partial text of the streaming reply is kept; only the streaming flag and sending are
        // cleared.
        _chat.value = c.copy(messages = c.messages.map { if (it.streaming) it.copy(streaming = false) else it }, sending = false)
    }

    fun send(text: String? = null) {
        val content = (text ?: _chat.value.input).trim()
        // Blank content, or a reply still in flight, returns without any state change.
        if (content.isEmpty() || _chat.value.sending) return
        // The input field is cleared even when text is passed explicitly, as regenerate does.
        _chat.update { it.copy(input = "", sending = true, error = null, messages = it.messages + UiMsg(role = "user", content = content)) }
        // The Delta, Error and Done handlers find the placeholder by this id.
        val aid = System.nanoTime()
        _chat.update { it.copy(messages = it.messages + UiMsg(aid, "assistant", streaming = true)) }

        chatJob = viewModelScope.launch {
            val buf = StringBuilder()
            // Starts from the open conversation; a Meta event replaces it so the chat state tracks
            // the server's conversation.
            var cid = _chat.value.conversationId
            // Runs from finally on success, error and cancellation alike, refreshing used messages
            // and quota after each reply.
            suspend fun finish() {
                _chat.update { it.copy(sending = false) }
                loadConvs()
                runCatching { repo.me() }.onSuccess { me ->
                    _app.update { it.copy(usedMsg = me.used.msg, quota = me.user.dailyQuota) }
                }
            }
            try {
                repo.chatStream(content, cid, _chat.value.mode).collect { e ->
                    when (e) {
                        is ChatEvent.Meta -> { cid = e.conversationId; _chat.update { it.copy(conversationId = cid) } }
                        is ChatEvent.Delta -> {
                            // Each delta rewrites the whole text so far: deltas "Hel" then "lo"
                            // set content to "Hel", then "Hello".
                            buf.append(e.text)
                            val t = buf.toString()
                            _chat.update { ch -> ch.copy(messages = ch.messages.map { m -> if (m.id == aid) m.copy(content = t) else m }) }
                        }
                        is ChatEvent.Error -> {
                            // With no text received, the error message becomes the reply and it is
                            // marked failed; otherwise the partial reply stays and is not marked
                            // failed.
                            val t = if (buf.isEmpty()) e.message else buf.toString()
                            _chat.update { ch -> ch.copy(messages = ch.messages.map { m ->
                                if (m.id == aid) m.copy(content = t, streaming = false, failed = buf.isEmpty()) else m
                            }, sending = false) }
                        }
                        ChatEvent.Done -> _chat.update { ch -> ch.copy(messages = ch.messages.map { m -> if (m.id == aid) m.copy(streaming = false) else m }, sending = false) }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a stopped reply is not shown as an error; finally
                // still runs.
                throw e
            } catch (e: Exception) {
                // Same rule as an Error event: the readable exception text is shown only if
                // nothing streamed.
                _chat.update { ch -> ch.copy(messages = ch.messages.map { if (it.id == aid) it.copy(content = if (buf.isEmpty()) e.readable() else buf.toString(), streaming = false, failed = buf.isEmpty()) else it }, sending = false) }
            } finally {
                finish()
            }
        }
    }

    fun regenerate() {
        // Ignored while a reply is in flight, as send would be, so the cut never drops that reply.
        if (_chat.value.sending) return
        val msgs = _chat.value.messages
        // Without any user message there is nothing to resend.
        val lastUser = msgs.lastOrNull { it.role == "user" } ?: return
        // Index of the last non-assistant message. With roles user, assistant, user, assistant,
        // assistant, cut is 2 and the first two are kept; send adds the question back.
        val cut = msgs.indexOfLast { it.role != "assistant" }
        _chat.update { it.copy(messages = if (cut < 0) emptyList() else msgs.take(cut)) }
        // send appends this content as a new user message with a fresh placeholder; the sending
        // check above keeps send from returning early.
        send(lastUser.content)
    }

    // --- Prefs（持久化：字号/震动/历史/流式/模型/风格/自动标题）---
    fun applyPref(key: String, value: Any) {
        viewModelScope.launch {
            val ac = getApplication<Application>()
            // Unknown keys are ignored; a value of the wrong type throws at its cast inside this
            // coroutine.
            when (key) {
                "fontScale"    -> PrefStore.setFontScale(ac, value as Float)
                "haptic"       -> PrefStore.setHaptic(ac, value as Boolean)
                "localHistory" -> PrefStore.setLocalHistory(ac, value as Boolean)
                "streaming"    -> PrefStore.setStreaming(ac, value as Boolean)
                "model"        -> PrefStore.setModel(ac, value as String)
                "style"        -> PrefStore.setStyle(ac, value as String)
                "autoTitle"    -> PrefStore.setAutoTitle(ac, value as Boolean)
            }
        }
    }
}
