package com.dallatia.radioselect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * The app's start on this machine, not a test (its name matches no Surefire pattern): runs the
 * catalog stand-in, points the app at it, makes the stand-in's stream and audio URLs playable by
 * Robolectric's MediaPlayer, builds MainActivity under Robolectric, lets it settle and writes a
 * screenshot.  mvn -B -q test -Dtest=AppLauncher [-Dshot=path.png]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppLauncher {
    @Test fun launch() {
        val stub = startCatalogStub()
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            ShadowMediaPlayer.MediaInfo(60_000, 0).takeIf { source.toString().contains(stub.url) }
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            val view = controller.get().window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(System.getProperty("shot", "target/screenshots/app.png")).absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot written to ${file.absolutePath}")
        }
        stub.stop()
    }
}
