/*
 * Repo joins the network singleton Api with PrefStore's local preferences for one Context. Login
 * and register put the returned token into Api and save it with the user's nickname and phone.
 * logout clears both places. restoreToken copies the saved token back into Api, so later calls
 * carry the stored login. config falls back to a default AppConfig on any failure. The other
 * methods pass straight through to Api or PrefStore.
 */
package com.telnoza.ai.data.repo

import android.content.Context
import com.telnoza.ai.data.api.Api
import com.telnoza.ai.data.local.PrefStore
import com.telnoza.ai.data.local.Prefs
import com.telnoza.ai.data.model.AppConfig
import com.telnoza.ai.data.model.AuthResp
import com.telnoza.ai.data.model.ConversationDetail
import com.telnoza.ai.data.model.ConversationList
import com.telnoza.ai.data.model.FileList
import com.telnoza.ai.data.model.ImageResp
import com.telnoza.ai.data.model.MeResp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** App 层 Repo：封装网络 + 本地存储 */
class Repo(private val ctx: Context) {

    // ---------- 本地存储 ----------
    fun prefs(): Flow<Prefs> = PrefStore.flow(ctx)

    /** 从本地恢复 token 到 Api；空 token 视为未登录 */
    suspend fun restoreToken(): String {
        // An empty stored token becomes null in Api, but the raw string is returned, so an empty
        // result means logged out.
        val p = PrefStore.flow(ctx).first(); Api.setToken(p.token.ifEmpty { null }); return p.token
    }
    // ---------- Auth ----------
    suspend fun login(phone: String, password: String): AuthResp {
        // If Api.login throws, neither the token nor the preferences change; the return inside
        // also exits login.
        Api.login(phone, password).also {
            Api.setToken(it.token)
            PrefStore.setToken(ctx, it.token, it.user.nickname, it.user.phone)
            return it
        }
    }
    /**
     * The saved nickname comes from the server's user object, not from the nickname argument.
     */
    suspend fun register(phone: String, password: String, nickname: String?): AuthResp {
        Api.register(phone, password, nickname).also {
            Api.setToken(it.token)
            PrefStore.setToken(ctx, it.token, it.user.nickname, it.user.phone)
            return it
        }
    }
    /**
     * After this, restoreToken returns an empty string.
     */
    suspend fun logout() { Api.setToken(null); PrefStore.clearToken(ctx) }
    suspend fun me(): MeResp = Api.me()

    // ---------- Config ----------
    suspend fun config(): AppConfig = runCatching { Api.appConfig() }.getOrDefault(AppConfig())

    // ---------- Conversations ----------
    suspend fun conversations(offset: Int = 0): ConversationList = Api.conversations(offset)
    suspend fun conversationDetail(id: Long): ConversationDetail = Api.conversationDetail(id)
    suspend fun deleteConversation(id: Long) { Api.deleteConversation(id) }

    // ---------- Chat ----------
    fun chatStream(content: String, convId: Long?, mode: String): Flow<Api.ChatEvent> =
        Api.chatStream(content, convId, mode)

    // ---------- Image ----------
    suspend fun generateImage(prompt: String, size: String): ImageResp = Api.generateImage(prompt, size)

    // ---------- Files ----------
    suspend fun files(): FileList = Api.files()

    // ---------- Profile ----------
    suspend fun setNickname(n: String) { PrefStore.setNickname(ctx, n) }
}
