package com.galneza.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): MainActivity under Robolectric, pointed at the backend stand-in,
 * left to load its servers; then the screen is drawn to target/screen.png. Not one of the tests
 * (its name doesn't end in Test): it draws with Robolectric's native graphics, which run on x86_64.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val backend = Backend.stub
    @get:Rule val rule = appRule()

    @Test fun start() {
        Thread.sleep(1_000)   // the servers and plans come from the backend
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Backend stand-in at ${backend.base}; screen written to target/screen.png")
    }
}
