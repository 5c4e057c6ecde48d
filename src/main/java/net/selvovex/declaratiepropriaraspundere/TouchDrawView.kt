/*
 * The view builds one Path from touch events and draws it over a white fill. saveFile turns the
 * view, at its current size, into a JPEG file and publishes that file through
 * MainActivity.signaturePath, where the form screens read it for their preview and PDF.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import java.io.File
import java.io.FileOutputStream

/**
 * Signature pad: finger strokes in dark ink on a white background, saved as a JPEG.
 */
class TouchDrawView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * A single Path holds every stroke. Each ACTION_DOWN starts a new sub-path with moveTo, so
     * separate strokes stay unjoined until clear resets the path.
     */
    private val path = Path()
    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 6f
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
        }
        invalidate()
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true
    }

    fun clear() {
        path.reset()
        invalidate()
    }

    /**
     * Writes the drawing to filePath, makes it the shared MainActivity.signaturePath and then runs
     * onSaved.
     */
    fun saveFile(directoryPath: String, filePath: String, onSaved: Runnable) {
        File(directoryPath).mkdirs()
        // createBitmap throws if the view has zero width or height, that is, before it has been
        // laid out.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // draw goes through onDraw, so the white fill lands in the bitmap too. The signature area
        // is not transparent in the JPEG.
        draw(Canvas(bitmap))
        FileOutputStream(filePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // The path is published only after the stream has been written and closed.
        MainActivity.signaturePath = filePath
        onSaved.run()
    }
}
