/*
 * Turns a Markdown-like string into Compose UI without a web view. parseMarkdown splits the text
 * line by line into MdBlock values, and MarkdownView draws each block, sending every text run
 * through inlineAnnotated for bold and inline-code spans. Fenced code goes to CodeBlockView, which
 * colours tokens with highlight and the KW set and passes the block text to a copy callback. The
 * parsed list is cached per content string, so only a new string is parsed again.
 */
package com.telnoza.ai.util

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.ui.theme.CodeBg
import com.telnoza.ai.ui.theme.CodeText
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt2

// ─── Markdown 解析（纯本地，不依赖 JS）───────────────────────
sealed class MdBlock {
    /**
     * Holds consecutive non-blank lines joined by "\n" and trimmed as a whole.
     */
    data class Para(val text: String) : MdBlock()
    /**
     * Level is the count of leading "#" characters, from 1 to 4.
     */
    data class Heading(val text: String, val level: Int) : MdBlock()
    data class Bullet(val items: List<String>) : MdBlock()
    /**
     * Each pair holds the number exactly as written and the item text, so a list that starts "3.
     * x" still shows "3.".
     */
    data class NumList(val items: List<Pair<String, String>>) : MdBlock()
    /**
     * Lang is "CODE" when the opening fence names no language.
     */
    data class Code(val lang: String, val code: String) : MdBlock()
}

/** 无水波纹点击（代码块复制等小按钮用） */
fun Modifier.tapNoRipple(onClick: () -> Unit): Modifier = this.clickable(
    interactionSource = MutableInteractionSource(), indication = null, onClick = onClick
)

/**
 * Each line is tested in a fixed order: fence, heading, bullet, numbered item, blank line, then
 * paragraph text. The first test that matches wins, so "- 1. x" becomes a bullet.
 */
fun parseMarkdown(src: String): List<MdBlock> {
    val blocks = mutableListOf<MdBlock>()
    val lines = src.split("\n")
    val para = StringBuilder()
    // Every block branch calls this first, so pending paragraph lines are emitted before the new
    // block; a whitespace-only buffer is dropped.
    fun flush() { if (para.isNotBlank()) { blocks.add(MdBlock.Para(para.toString().trim())); para.clear() } }
    var i = 0
    while (i < lines.size) {
        val line = lines[i]
        // 围栏代码块
        if (line.trimStart().startsWith("```")) {
            flush()
            val lang = line.trim().removePrefix("```").trim()
            val body = StringBuilder()
            i++
            while (i < lines.size && !lines[i].trimStart().startsWith("```")) {
                // The newline is skipped only after the last input line; trimEnd below strips the
                // newline left before the closing fence.
                body.append(lines[i]); if (i < lines.size - 1) body.append("\n"); i++
            }
            blocks.add(MdBlock.Code(if (lang.isEmpty()) "CODE" else lang, body.toString().trimEnd()))
            i++ // 跳过结尾 ```
            continue
        }
        // 标题
        val h = Regex("^(#{1,4})\\s+(.*)$").find(line)
        if (h != null) { flush(); blocks.add(MdBlock.Heading(h.groupValues[2].trim(), h.groupValues[1].length)); i++; continue }
        // 无序列表
        if (Regex("^\\s*[-*•]\\s+.*").matches(line)) {
            flush(); val items = mutableListOf<String>()
            while (i < lines.size && Regex("^\\s*[-*•]\\s+.*").matches(lines[i])) {
                // trim runs before the marker is removed, so indentation is lost and nested items
                // all sit at one level.
                items.add(lines[i].trim().replaceFirst(Regex("^[-*•]\\s+"), "")); i++
            }
            blocks.add(MdBlock.Bullet(items)); continue
        }
        // 有序列表
        if (Regex("^\\s*(\\d+)[.、]\\s+(.*)$").find(line) != null) {
            flush(); val items = mutableListOf<Pair<String, String>>()
            while (i < lines.size) {
                val m = Regex("^\\s*(\\d+)[.、]\\s+(.*)$").find(lines[i]) ?: break
                items.add(m.groupValues[1] to m.groupValues[2]); i++
            }
            blocks.add(MdBlock.NumList(items)); continue
        }
        // A blank line closes the current paragraph and never makes a block of its own.
        if (line.isBlank()) { flush(); i++; continue }
        if (para.isNotEmpty()) para.append("\n")
        para.append(line); i++
    }
    flush(); return blocks
}

/** 行内解析：**加粗** / `行内代码` */
fun inlineAnnotated(src: String): AnnotatedString = buildAnnotatedString {
    val re = Regex("(\\*\\*[^*]+\\*\\*|`[^`\\n]+`)")
    var last = 0
    for (m in re.findAll(src)) {
        if (m.range.first > last) append(src.substring(last, m.range.first))
        val tok = m.value
        if (tok.startsWith("**")) {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(tok.removeSurrounding("**")) }
        } else {
            withStyle(SpanStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp,
                background = Fill)) { append(tok.removeSurrounding("`")) }
        }
        // range.last is inclusive, hence the +1 to resume just after the token.
        last = m.range.last + 1
    }
    if (last < src.length) append(src.substring(last))
}

@Composable
fun MarkdownView(content: String, modifier: Modifier = Modifier, onCopyCode: (String) -> Unit = {}) {
    // Keyed on content, so recomposing with the same text reuses the parsed list.
    val blocks = remember(content) { parseMarkdown(content) }
    Column(modifier = modifier) {
        blocks.forEachIndexed { idx, b ->
            val last = idx == blocks.lastIndex
            when (b) {
                is MdBlock.Para -> {
                    SelectionContainer {
                        Text(inlineAnnotated(b.text), color = Txt1, fontSize = 14.5.sp, lineHeight = 25.sp, letterSpacing = (-0.1).sp)
                    }
                    if (!last) Spacer(Modifier.height(9.dp))
                }
                is MdBlock.Heading -> {
                    // Levels 1 and 2 get their own sizes, and levels 3 and 4 share 15sp. Unlike
                    // paragraphs and list items, headings are not inside a SelectionContainer.
                    Text(
                        inlineAnnotated(b.text),
                        color = Txt1, fontSize = when (b.level) { 1 -> 18.sp; 2 -> 16.5.sp; else -> 15.sp },
                        fontWeight = FontWeight.Bold, lineHeight = 24.sp
                    )
                    if (!last) Spacer(Modifier.height(7.dp))
                }
                is MdBlock.Bullet -> {
                    Column {
                        b.items.forEach {
                            Row(modifier = Modifier.padding(bottom = 5.dp), verticalAlignment = Alignment.Top) {
                                Text("•", color = Txt2, fontSize = 14.5.sp, modifier = Modifier.padding(end = 8.dp, top = 1.dp))
                                SelectionContainer { Text(inlineAnnotated(it), color = Txt1, fontSize = 14.5.sp, lineHeight = 24.sp) }
                            }
                        }
                    }
                    if (!last) Spacer(Modifier.height(5.dp))
                }
                is MdBlock.NumList -> {
                    Column {
                        b.items.forEach { (n, t) ->
                            Row(modifier = Modifier.padding(bottom = 5.dp), verticalAlignment = Alignment.Top) {
                                // Shows the stored number followed by a dot whatever the source
                                // separator was, so "2、" renders as "2.".
                                Text("$n.", color = Txt2, fontSize = 14.5.sp, modifier = Modifier.padding(end = 8.dp, top = 1.dp))
                                SelectionContainer { Text(inlineAnnotated(t), color = Txt1, fontSize = 14.5.sp, lineHeight = 24.sp) }
                            }
                        }
                    }
                    if (!last) Spacer(Modifier.height(5.dp))
                }
                is MdBlock.Code -> {
                    // onCopyCode receives the block's trimmed code, not the fenced source.
                    CodeBlockView(b.lang, b.code, onCopyCode)
                    if (!last) Spacer(Modifier.height(9.dp))
                }
            }
        }
    }
}

/**
 * Draws a header row with the language label and a copy action, a 1dp divider, then a code body
 * that scrolls sideways instead of wrapping.
 */
@Composable
fun CodeBlockView(lang: String, code: String, onCopy: (String) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(CodeBg, RoundedCornerShape(13.dp))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Upper-cased for display, so "kotlin" shows as "KOTLIN".
            Text(lang.uppercase(), color = Color(0xFF6B7280), fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
            Spacer(Modifier.weight(1f))
            // Tapping the label shows no ripple and hands the code string to onCopy unchanged.
            Text("复制", color = Color(0xFF8B94A6), fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.tapNoRipple { onCopy(code) }.padding(4.dp))
        }
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0x17FFFFFF)))
        Column(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(13.dp)
        ) {
            // 等宽字体，禁用自动换行（配合横向滚动）
            Text(
                highlight(code),
                color = CodeText,
                fontFamily = FontFamily.Monospace, fontSize = 11.5.sp, lineHeight = 21.sp,
                softWrap = false
            )
        }
    }
}

/**
 * Matched case-sensitively against whole identifier tokens. One set serves every language, so
 * "val" and "def" are both coloured whatever the block's lang is.
 */
private val KW = setOf(
    "fun", "val", "var", "class", "object", "if", "else", "for", "while", "return",
    "import", "package", "private", "public", "internal", "override", "suspend", "when",
    "is", "as", "in", "by", "interface", "data", "sealed", "enum", "def", "lambda",
    "const", "let", "new", "this", "null", "true", "false", "function", "export",
    "from", "async", "await", "try", "catch", "throw", "void", "int", "long", "double",
    "float", "boolean", "char", "static", "final"
)

/** 简单语法高亮：注释 / 字符串与数字 / 关键字分别着色，其余保持默认 */
private fun highlight(code: String): AnnotatedString = buildAnnotatedString {
    val comment = Color(0xFF5D6577)
    val literal = Color(0xFFE0C285)
    val keyword = Color(0xFF7FA7FF)
    val number = Color(0xFFE0C285)
    // Matching is leftmost first, and at a given start the alternatives are tried in order:
    // comment, quoted string, number, identifier. In "\"a//b\"" the string starts first and wins,
    // while any "#" outside a string starts a comment that runs to the end of the line.
    val regex = Regex(
        "(//[^\\n]*|#[^\\n]*)|(\"[^\"\\n]*\"|'[^'\\n]*')|(\\b\\d+(\\.\\d+)?\\b)|(\\b[A-Za-z_][A-Za-z0-9_]*\\b)"
    )
    var last = 0
    for (m in regex.findAll(code)) {
        if (m.range.first > last) append(code.substring(last, m.range.first))
        val tok = m.value
        when {
            // Group 4 is the optional decimal part inside group 3, so identifiers fall to group 5
            // and are handled by the KW check, not by group index.
            m.groups[1] != null -> withStyle(SpanStyle(color = comment)) { append(tok) }
            m.groups[2] != null -> withStyle(SpanStyle(color = literal)) { append(tok) }
            m.groups[3] != null -> withStyle(SpanStyle(color = number)) { append(tok) }
            // At the "x" of "x1" only the identifier alternative matches, so the token is taken
            // whole and its digit is not coloured as a number.
            tok in KW -> withStyle(SpanStyle(color = keyword)) { append(tok) }
            else -> append(tok)
        }
        last = m.range.last + 1
    }
    if (last < code.length) append(code.substring(last))
}
