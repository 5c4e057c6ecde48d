/*
 * Tests the signature screen with Robolectric's native graphics, so drawing really rasterizes. A
 * stroke inks the pad, the clear button blanks it again, and save finishes the screen after
 * writing a JPEG whose path MainActivity.signaturePath then holds. Every test starts from
 * FormSteps.newProcess().
 */
package net.selvovex.declaratiepropriaraspundere

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest {
    @Before
    fun start() = FormSteps.newProcess()

    /**
     * Renders the pad into an offscreen bitmap and reports ink when any pixel has red below 128. A
     * fresh ARGB_8888 bitmap is all zero, so its red is 0; the blank pad therefore reads as
     * uninked only if its own drawing covers every pixel with red of at least 128.
     */
    private fun inked(pad: View): Boolean {
        val bitmap = Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)
        pad.draw(Canvas(bitmap))
        val pixels = IntArray(pad.width * pad.height).also { bitmap.getPixels(it, 0, pad.width, 0, 0, pad.width, pad.height) }
        return pixels.any { Color.red(it) < 128 }
    }

    @Test
    fun drawClearAndSaveAsTheSignature() {
        val screen = Robolectric.buildActivity(DrawSignatureActivity::class.java).setup().get()
        val pad = screen.findViewById<TouchDrawView>(R.id.touch)
        assertFalse(inked(pad))
        FormSteps.stroke(pad)
        assertTrue(inked(pad))
        screen.findViewById<View>(R.id.btnSterge).performClick()
        assertFalse(inked(pad))

        FormSteps.stroke(pad)
        screen.findViewById<View>(R.id.btnSalveaza).performClick()
        assertTrue(screen.isFinishing)
        val file = File(MainActivity.signaturePath!!)
        // FF D8 is the JPEG start-of-image marker, so the saved file is checked to be a JPEG
        // before it is decoded.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), file.readBytes().copyOf(2))
        val saved = BitmapFactory.decodeFile(file.path)
        assertEquals(pad.width, saved.width)
        // The top-left pixel must be light (red above 200), so the area outside the stroke is
        // saved as a light background rather than dark.
        assertTrue(Color.red(saved.getPixel(0, 0)) > 200)
    }
}
