package com.dalrovel.student

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README): the stand-in server on this machine, the app's base-URL setting
 * pointed at it, the real MainActivity under Robolectric, then the screen written to a PNG.
 * Not a test: it runs only when named, `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = AppHarness.startServer()
        try {
            val scenario = AppHarness.launch()
            repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
            val png = AppHarness.screenshot(scenario, File("target/start-screen.png"))
            println("App screen written to $png")
        } finally {
            server.close()
        }
    }
}
