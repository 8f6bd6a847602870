/*
 * Generates images from a typed prompt. The button launches repo.generateImage, and each returned
 * URL is prepended to a list rendered below as square tiles. prompt, busy and urls live in
 * remember, so results are lost when the screen leaves composition. UrlImage loads each tile
 * itself with Api.client on IO and decodes it into a bitmap, keeping a grey box while loading or
 * when decoding fails.
 */
package com.telnoza.ai.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.QiLiApp
import com.telnoza.ai.data.api.Api
import com.telnoza.ai.data.model.ImageReq
import com.telnoza.ai.data.repo.readable
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.Txt3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * AI 生图：输入描述，按 ImageReq 的默认尺寸生成，新图排在最上面。
 */
@Composable
fun ImageScreen(vm: MainVM, onBack: () -> Unit) {
    var prompt by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Newest results come first, and the list is never trimmed.
    var urls by remember { mutableStateOf<List<String>>(emptyList()) }
    // The scope is tied to this composition, so leaving the screen cancels a pending generation.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(Bg).verticalScroll(rememberScrollState())) {
        PageBar("AI 生图", onBack)
        Column(Modifier.padding(horizontal = 16.dp)) {
            OutlinedTextField(prompt, { prompt = it }, Modifier.fillMaxWidth(),
                placeholder = { Text("描述你想要的画面", color = Txt3, fontSize = 14.sp) },
                shape = RoundedCornerShape(13.dp), minLines = 2)
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        // The prompt is trimmed for the request, but the size comes from a
                        // throwaway ImageReq, which uses only ImageReq's default size.
                        runCatching { QiLiApp.instance.repo.generateImage(prompt.trim(), ImageReq(prompt).size) }
                            .onSuccess { r -> urls = r.urls + urls }
                            .onFailure { vm.toast(it.readable()) }
                        // Reset after both success and failure, so the button becomes usable
                        // again.
                        busy = false
                    }
                },
                enabled = !busy && prompt.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Brand),
            ) {
                // The spinner replaces the label while a request is in flight.
                if (busy) CircularProgressIndicator(Modifier.size(19.dp), strokeWidth = 2.dp, color = Color.White)
                else Text("生成图片", fontSize = 15.sp)
            }
            urls.forEach { url ->
                Spacer(Modifier.height(12.dp))
                UrlImage(url)
            }
        }
    }
}

// 用 App 自己的 OkHttp 客户端取图，解码失败时留灰底
@Composable
private fun UrlImage(url: String) {
    // Keyed on url, so a different URL restarts the load. The initial null shows the grey
    // placeholder.
    val bmp by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                // The request is built directly rather than through Api's request(), so it carries
                // no Authorization header. A network error, a null body or undecodable bytes all
                // end as null through runCatching and decodeStream.
                Api.client.newCall(Request.Builder().url(url).build()).execute()
                    .use { BitmapFactory.decodeStream(it.body!!.byteStream())?.asImageBitmap() }
            }.getOrNull()
        }
    }
    // The box is always square, whatever the image's shape, and the Fill background shows while
    // loading or after a failure.
    Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(14.dp)).background(Fill), Alignment.Center) {
        // Image uses its default Fit scaling, so a non-square picture leaves Fill bands inside the
        // square.
        bmp?.let { Image(it, "生成的图片", Modifier.fillMaxSize()) }
    }
}
