/*
 * Renders the cloud-drive tab as one vertical scroll: a title bar, a row of four quick-action
 * tiles, and a recent-files list that is fetched once from the app's repository. The list lives in
 * local Compose state. Its fetch runs after the first composition, so the empty placeholder is
 * drawn first and is then replaced by one row per file once the fetch succeeds. Tapping a tile
 * calls the tile's lambda, which passes a label to vm.toast. Each file row takes its badge colors
 * from the file's kind and gets its size text from formatSize.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Slideshow
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telnoza.ai.QiLiApp
import com.telnoza.ai.data.model.FileDto
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Danger
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.IconBlue1
import com.telnoza.ai.ui.theme.Success
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt2
import com.telnoza.ai.ui.theme.Txt3
import com.telnoza.ai.ui.theme.Txt4
import com.telnoza.ai.util.tapNoRipple

@Composable
fun DriveScreen(vm: MainVM) {
    // Held only with remember, so the list is dropped when the screen leaves composition and is
    // fetched again by the effect below when the screen returns.
    var files by remember { mutableStateOf<List<FileDto>>(emptyList()) }
    // The Unit key means recompositions, such as the one caused by assigning files, never restart
    // this fetch. It runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        // The user's files come from the app's Repo; on failure the list stays empty.
        runCatching { QiLiApp.instance.repo.files() }.onSuccess { files = it.list }
    }
    // verticalScroll on a plain Column composes every file row at once, unlike a lazy list. Long
    // lists cost more, but the header and tiles scroll together with the rows.
    Column(Modifier.fillMaxSize().background(Bg).verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("云盘", fontSize = 16f.sp, fontWeight = FontWeight.Bold,
                color = Txt1, letterSpacing = (-0.3f).sp)
            Spacer(Modifier.weight(1f))
            Icon(Icons.Outlined.Add, "新建", tint = Txt1, modifier = Modifier.size(21.dp))
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each Triple is (label, icon, click lambda). The trailing lambda is the Triple's
            // third argument, and forEach destructures it back into action. Modifier.weight(1f)
            // gives the four tiles equal widths.
            listOf(
                Triple("新建文档", Icons.Outlined.InsertDriveFile) {
                    vm.toast("新建文档")
                },
                Triple("新建PPT", Icons.Outlined.Slideshow) {
                    vm.toast("新建 PPT")
                },
                Triple("文件夹", Icons.Outlined.Folder) {
                    vm.toast("新建文件夹")
                },
                Triple("上传", Icons.Outlined.Upload) {
                    vm.toast("上传本地文件")
                }
            ).forEach { (label, icon, action) ->
                Column(
                    Modifier.weight(1f)
                        .clip(RoundedCornerShape(14.dp)).background(Fill)
                        .tapNoRipple(action).padding(vertical = 13.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.size(32.dp).clip(RoundedCornerShape(11.dp)).background(Bg),
                        contentAlignment = Alignment.Center) {
                        Icon(icon, null, tint = Brand, modifier = Modifier.size(17.dp))
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(label, fontSize = 10.5f.sp, fontWeight = FontWeight.SemiBold, color = Txt2)
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("最近文件", fontSize = 14.5f.sp, fontWeight = FontWeight.Bold,
                color = Txt1, letterSpacing = (-0.3f).sp)
            Spacer(Modifier.weight(1f))
            // The subtitle tracks the same list as the placeholder. For example, three loaded
            // files give "共 3 项".
            Text(if (files.isEmpty()) "暂无文件" else "共 ${files.size} 项",
                fontSize = 11.5f.sp, color = Txt3)
        }
        // An empty list means either loading is not finished or the fetch failed. Both cases show
        // this same placeholder.
        if (files.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(top = 40.dp, bottom = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Outlined.CloudUpload, null, tint = Txt4, modifier = Modifier.size(46.dp))
                Spacer(Modifier.height(12.dp))
                Text("还没有文件", fontSize = 13f.sp, color = Txt3)
                Spacer(Modifier.height(5.dp))
                Text("上传文件或让 AI 帮你生成", fontSize = 11.5f.sp, color = Txt4)
            }
        }
        // When the list is empty this loop adds nothing, so the placeholder above is the only
        // content between the header and the bottom spacer.
        files.forEach { f ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Kinds are matched exactly and case-sensitively. "DOC" or "pdf" fall to the
                // neutral Fill/Txt2 pair. The badge still shows the kind itself, so "pdf" appears
                // as "PDF".
                val (fBg, fFg) = when (f.kind) {
                    "doc" -> IconBlue1 to Brand
                    "xls" -> Color(0xFFEBF8F0) to Success
                    "ppt" -> Color(0xFFFDEDED) to Danger
                    else -> Fill to Txt2
                }
                Box(Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(fBg),
                    contentAlignment = Alignment.Center) {
                    Text(f.kind.uppercase(), fontSize = 10f.sp, fontWeight = FontWeight.ExtraBold, color = fFg)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // maxLines = 1 keeps each row to one line however long the file name is.
                    Text(f.name, fontSize = 13f.sp, fontWeight = FontWeight.SemiBold, color = Txt1, maxLines = 1)
                    Spacer(Modifier.height(3.dp))
                    Text(formatSize(f.sizeBytes), fontSize = 10.5f.sp, color = Txt3)
                }
                Icon(Icons.Outlined.MoreVert, null, tint = Txt4, modifier = Modifier.size(18.dp))
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Examples: 0 or any negative size gives "0 KB". 500 gives "500 B". 1536 gives "1 KB", because
 * integer division drops the remainder. 5,242,880 gives "5.0 MB".
 */
private fun formatSize(b: Long) = when {
    b <= 0 -> "0 KB"
    b < 1024 -> "$b B"
    // Sizes from 1024 up to 1,048,575 bytes land here. The MB branch below formats with the
    // default locale, so its decimal separator can be a comma on some devices.
    b < 1024 * 1024 -> "${b / 1024} KB"
    else -> "%.1f MB".format(b / 1024f / 1024f)
}
