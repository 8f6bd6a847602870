/*
 * Renders the sign-in and sign-up form, keeping every field, the mode and the error in local
 * remembered state rather than in the view model. On submit it checks the input locally, then sets
 * loading and hands off to vm.login or vm.register, whose callback clears loading and stores the
 * returned message in err. On first composition it also reads a stored crash report through
 * QiLiApp, which the user can expand or clear. AuthField draws each labelled input, and the caller
 * decides through showPwd whether a password field is masked.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.QiLiApp
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.components.BrandLogo
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Danger
import com.telnoza.ai.ui.theme.Line2
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt3

// 注册 / 登录页：Logo 居中 + 大标题 +
// 分区表单 + 主按钮 + 同意协议。

@Composable
fun AuthScreen(vm: MainVM) {
    // Switching modes with the bottom TextButton only flips this flag, so password2 and nickname
    // keep their text and reappear when the user returns to sign-up.
    var isLogin by remember { mutableStateOf(true) }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var password2 by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    // One flag serves both password fields, so pressing show on either field reveals both.
    var showPwd by remember { mutableStateOf(false) }
    // Set just before the view model call and reset only inside its callback; while true the
    // button is disabled, so a second submit cannot start.
    var loading by remember { mutableStateOf(false) }
    // A null value hides the error line. Edits to the account and both password fields clear it,
    // but nickname edits do not.
    var err by remember { mutableStateOf<String?>(null) }
    var agree by remember { mutableStateOf(true) }
    // 上次启动记录下的崩溃信息
    var crash by remember { mutableStateOf<String?>(null) }
    var showCrash by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { crash = QiLiApp.readCrash(ctx) }

    // The scroll is on the outer Box, so the whole form scrolls when the keyboard or a small
    // screen leaves too little height.
    Box(
        modifier = Modifier.fillMaxSize().background(Bg)
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(88.dp))
            // Logo
            BrandLogo(76, 26)
            Spacer(Modifier.height(22.dp))
            Text("漆力AI", fontSize = 27.sp, fontWeight = FontWeight.ExtraBold, color = Txt1, letterSpacing = (-0.8f).sp)
            Spacer(Modifier.height(8.dp))
            Text(if (isLogin) "登录后开始对话" else "创建你的账号", fontSize = 13.sp, color = Txt3)

            Spacer(Modifier.height(40.dp))
            // 表单
            AuthField(phone, { phone = it; err = null }, "账号", "手机号或自定义账号")
            Spacer(Modifier.height(12.dp))
            AuthField(password, { password = it; err = null }, "密码", "至少 6 位", isPassword = true, showPwd = showPwd, onTogglePwd = { showPwd = !showPwd })
            if (!isLogin) {
                Spacer(Modifier.height(12.dp))
                AuthField(password2, { password2 = it; err = null }, "确认密码", "再输入一次", isPassword = true, showPwd = showPwd, onTogglePwd = { showPwd = !showPwd })
                Spacer(Modifier.height(12.dp))
                AuthField(nickname, { nickname = it }, "昵称", "选填，不填自动生成")
            }

            // err is a delegated state var and cannot be smart-cast after the check, so the next
            // line asserts non-null instead.
            if (err != null) {
                Spacer(Modifier.height(12.dp))
                Text(err!!, color = Danger, fontSize = 12.5.sp)
            }

            // The submit checks run in a fixed order and stop at the first failure. A blank
            // account wins, then a password shorter than 6 characters, then a mismatch in sign-up
            // mode only, then an unticked agreement. For example, with password "abc" and the box
            // unticked, only "密码至少 6 位" is shown. Length counts characters as typed, so six spaces
            // pass. Whatever String? the callback passes becomes err, so null hides the message.
            Spacer(Modifier.height(22.dp))
            // 主按钮
            Button(
                onClick = {
                    if (phone.isBlank()) { err = "请输入账号"; return@Button }
                    if (password.length < 6) { err = "密码至少 6 位"; return@Button }
                    if (!isLogin && password != password2) { err = "两次密码不一致"; return@Button }
                    if (!agree) { err = "请先同意用户协议"; return@Button }
                    loading = true
                    if (isLogin) vm.login(phone, password) { loading = false; err = it }
                    else vm.register(phone, password, nickname) { loading = false; err = it }
                },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Brand),
            ) {
                // While a request is pending, a white spinner replaces the label inside the
                // disabled button.
                if (loading) CircularProgressIndicator(Modifier.size(19.dp), strokeWidth = 2.dp, color = Color.White)
                else Text(if (isLogin) "登录" else "注册", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(18.dp))
            // 协议勾选
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Unticking has no immediate effect. It only makes the next submit stop at the
                // agreement check.
                Checkbox(checked = agree, onCheckedChange = { agree = it },
                    modifier = Modifier.size(20.dp),
                    colors = CheckboxDefaults.colors(checkedColor = Brand))
                Spacer(Modifier.width(6.dp))
                Text("已阅读并同意《用户协议》与《隐私政策》", color = Txt3, fontSize = 11.5.sp)
            }

            Spacer(Modifier.height(20.dp))
            // Clears the error as the mode flips, so a mismatch message from sign-up does not
            // linger on the login form.
            TextButton(onClick = { isLogin = !isLogin; err = null }) {
                Text(
                    if (isLogin) "还没有账号？立即注册" else "已有账号？返回登录",
                    color = Brand, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(60.dp))

            // 上次启动崩溃提示（可点开看错误详情，便于排查）
            if (crash != null) {
                Spacer(Modifier.height(10.dp))
                // Only reached when a crash text was read; this button expands or collapses the
                // raw report.
                TextButton(onClick = { showCrash = !showCrash }) {
                    Text(if (showCrash) "收起错误详情" else "上次启动出现异常，点此查看",
                        color = Danger, fontSize = 11.sp)
                }
                if (showCrash) {
                    // The elvis is needed because crash is a delegated var and cannot be
                    // smart-cast inside this block.
                    Text(crash ?: "", modifier = Modifier.fillMaxWidth()
                            .background(Color(0xFFF7F8FA)).padding(10.dp),
                        color = Txt3, fontSize = 9.sp, lineHeight = 13.sp)
                    // Clears the stored report first, then nulls the local copy, which removes
                    // this whole section on the next recomposition.
                    TextButton(onClick = { QiLiApp.clearCrash(ctx); crash = null; showCrash = false }) {
                        Text("清除并关闭", color = Txt3, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

// 分区表单字段：浅底输入框 + 圆角 + 顶部小标签
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    isPassword: Boolean = false,
    showPwd: Boolean = false,
    onTogglePwd: () -> Unit = {},
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The label sits above the field instead of inside it, with a small start inset so it lines up
    // with the rounded border.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(label, color = Txt3, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 4.dp, bottom = 7.dp))
        OutlinedTextField(
            value = value, onValueChange = onValueChange, singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(placeholder, color = Txt3, fontSize = 14.sp) },
            shape = RoundedCornerShape(13.dp),
            visualTransformation = if (isPassword && !showPwd) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType, imeAction = ImeAction.Next),
            trailingIcon = if (isPassword) {
                {
                    // A trailing text toggle appears only on password fields. It calls the
                    // caller's onTogglePwd rather than holding its own state, so the label follows
                    // the showPwd value passed in.
                    TextButton(onClick = onTogglePwd) {
                        Text(if (showPwd) "隐藏" else "显示", color = Txt3, fontSize = 11.5.sp)
                    }
                }
            } else null,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Brand, unfocusedBorderColor = Line2,
                focusedContainerColor = Bg, unfocusedContainerColor = Bg,
                cursorColor = Brand,
            ),
        )
    }
}
