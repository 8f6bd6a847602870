/*
 * Shows the app's single screen by setting the Compose content to QiLiRoot when the activity is
 * created.
 */
package com.telnoza.ai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { QiLiRoot() }
    }
}
