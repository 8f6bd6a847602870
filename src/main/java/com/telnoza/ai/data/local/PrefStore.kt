/*
 * Keeps app settings and a login token in a Preferences DataStore and exposes them as one Flow of
 * Prefs. Readers collect flow(), which maps each stored snapshot to a Prefs and fills absent keys
 * with defaults. Each setter runs one edit transaction on the same store. Token, nickname and
 * phone are written together by setToken and removed together by clearToken.
 */
package com.telnoza.ai.data.local

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.dataStore by preferencesDataStore(name = "prefs")

// Simple Preferences DataStore for global settings
object PrefStore {

    // Keys
    private val K_TOKEN = stringPreferencesKey("token")
    private val K_NICK = stringPreferencesKey("nickname")
    private val K_PHONE = stringPreferencesKey("phone")
    private val K_MODEL = stringPreferencesKey("model")
    private val K_STYLE = stringPreferencesKey("style")
    private val K_STREAM = booleanPreferencesKey("streaming")
    private val K_AUTOTITLE = booleanPreferencesKey("auto_title")
    // Font scale is stored as a string key rather than a float key, so flow() has to parse it
    // back.
    private val K_FONT = stringPreferencesKey("font_scale")
    private val K_HAPTIC = booleanPreferencesKey("haptic")
    private val K_LOCAL = booleanPreferencesKey("local_history")

    // Always bound to the application context so the store outlives any activity
    private fun ds(ctx: Context): DataStore<Preferences> = ctx.applicationContext.dataStore

    // A missing key falls back to a default: empty strings for token, nickname and phone, fixed
    // model and style strings, true for every boolean, and 1.0 for font scale. A stored scale that
    // fails to parse, such as "abc", makes toFloatOrNull() return null, which also yields 1.0f.
    fun flow(ctx: Context): Flow<Prefs> =
        ds(ctx).data.map { p: Preferences ->
            Prefs(
                token = p[K_TOKEN] ?: "",
                nickname = p[K_NICK] ?: "",
                phone = p[K_PHONE] ?: "",
                model = p[K_MODEL] ?: "亚力坤",
                style = p[K_STYLE] ?: "简洁",
                streaming = p[K_STREAM] ?: true,
                autoTitle = p[K_AUTOTITLE] ?: true,
                fontScale = (p[K_FONT] ?: "1.0").toFloatOrNull() ?: 1.0f,
                haptic = p[K_HAPTIC] ?: true,
                localHistory = p[K_LOCAL] ?: true
            )
        }

    suspend fun setToken(ctx: Context, token: String, nickname: String, phone: String) {
        // The three keys change in one edit, so collectors never see a token paired with a stale
        // nickname or phone.
        ds(ctx).edit { e ->
            e[K_TOKEN] = token
            e[K_NICK] = nickname
            e[K_PHONE] = phone
        }
    }

    suspend fun setNickname(ctx: Context, n: String) { ds(ctx).edit { it[K_NICK] = n } }
    suspend fun setModel(ctx: Context, m: String) { ds(ctx).edit { it[K_MODEL] = m } }
    suspend fun setStyle(ctx: Context, s: String) { ds(ctx).edit { it[K_STYLE] = s } }
    suspend fun setStreaming(ctx: Context, v: Boolean) { ds(ctx).edit { it[K_STREAM] = v } }
    suspend fun setAutoTitle(ctx: Context, v: Boolean) { ds(ctx).edit { it[K_AUTOTITLE] = v } }
    // Float.toString writes a value like "1.25", which flow() reads back with toFloatOrNull.
    suspend fun setFontScale(ctx: Context, v: Float) { ds(ctx).edit { it[K_FONT] = v.toString() } }
    suspend fun setHaptic(ctx: Context, v: Boolean) { ds(ctx).edit { it[K_HAPTIC] = v } }
    suspend fun setLocalHistory(ctx: Context, v: Boolean) { ds(ctx).edit { it[K_LOCAL] = v } }
    // Removing the keys makes flow() report empty strings again, while model, style and the
    // toggles keep their values.
    suspend fun clearToken(ctx: Context) { ds(ctx).edit { it.remove(K_TOKEN); it.remove(K_NICK); it.remove(K_PHONE) } }
}
