/*
 * Sets up process-wide state at startup: it publishes the Application as a static instance,
 * installs a crash handler, then builds the Repo. On an uncaught exception, the handler writes a
 * report to internal storage and, if available, to external app storage. readCrash reads only the
 * internal copy, and clearCrash deletes both, so a later launch can show and then discard the
 * report.
 */
package com.telnoza.ai

import android.app.Application
import android.content.Context
import android.os.Build
import com.telnoza.ai.data.repo.Repo
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class QiLiApp : Application() {
    lateinit var repo: Repo
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Installed before Repo is built, so an exception thrown while constructing Repo is
        // already recorded.
        installCrashHandler(this)
        repo = Repo(this)
    }

    companion object {
        lateinit var instance: QiLiApp
            private set

        /** 读取上次崩溃文本（无则 null）。即使进程重启也能取到。 */
        fun readCrash(ctx: Context): String? = try {
            val f = File(ctx.filesDir, "crash/last_crash.txt")
            if (f.exists()) f.readText() else null
        } catch (e: Throwable) { null }

        fun clearCrash(ctx: Context) {
            try {
                File(ctx.filesDir, "crash/last_crash.txt").delete()
                ctx.getExternalFilesDir(null)?.let { File(it, "last_crash.txt").delete() }
            } catch (e: Throwable) {}
        }
    }

    private fun installCrashHandler(ctx: Context) {
        try {
            val prev = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                try {
                    val sw = StringWriter()
                    e.printStackTrace(PrintWriter(sw))
                    val text = "time: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())}\n" +
                        "thread: ${t.name}\ndevice: ${Build.MANUFACTURER} ${Build.MODEL}\n" +
                        "android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n---\n$sw"
                    File(ctx.filesDir, "crash").apply { mkdirs() }
                        .let { File(it, "last_crash.txt").writeText(text) }
                    ctx.getExternalFilesDir(null)?.let { ed -> ed.mkdirs(); File(ed, "last_crash.txt").writeText(text) }
                } catch (e2: Throwable) {}
                // Passing the exception on keeps the prior crash behaviour, and a failed write is
                // swallowed so it cannot skip this call.
                prev?.uncaughtException(t, e)
            }
        } catch (e: Throwable) {}
    }
}
