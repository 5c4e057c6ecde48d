package net.selvovex.declaratiepropriaraspundere

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.textfield.TextInputLayout
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** What a person does on a form screen, shared by the form tests. */
object FormSteps {
    /**
     * What a new process starts with: no signature, the ad counter at its first value, and no
     * FileProvider roots cached from an earlier test's external storage folder (Robolectric gives
     * each test a new one).
     */
    fun newProcess() {
        MainActivity.signaturePath = null
        AdsManager::class.java.getDeclaredField("actions").apply { isAccessible = true }.setInt(null, 1)
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun field(a: Activity, id: Int): EditText = a.findViewById<TextInputLayout>(id).editText!!

    fun box(a: Activity, n: Int): CheckBox =
        a.findViewById(a.resources.getIdentifier("checkbox$n", "id", a.packageName))

    fun type(a: Activity, values: Map<Int, String>) = values.forEach { (id, text) -> field(a, id).setText(text) }

    fun assertFields(a: Activity, values: Map<Int, String>) =
        values.forEach { (id, text) -> assertEquals(a.resources.getResourceEntryName(id), text, field(a, id).text.toString()) }

    /** Taps a calendar icon and picks the date in the dialog it opens. */
    fun pickDate(a: Activity, pickerId: Int, year: Int, month: Int, day: Int) {
        a.findViewById<View>(pickerId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Leaves the screen (onPause saves) and opens it anew (onCreate restores). */
    fun <T : Activity> reopen(c: ActivityController<T>): ActivityController<T> {
        c.pause().stop().destroy()
        return Robolectric.buildActivity(c.get().javaClass).setup()
    }

    /** Print while unsigned: refused with a snackbar whose action opens the signature screen. */
    fun printUnsigned(a: Activity): Intent {
        a.findViewById<View>(R.id.btnPrint).performClick()
        idle()
        val text = a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Trebuie sa semnezi documentul inainte!", text.text.toString())
        assertNull(shadowOf(a).peekNextStartedActivity())
        a.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(1233, started.requestCode)
        assertEquals(DrawSignatureActivity::class.java.name, started.intent.component!!.className)
        shadowOf(a).clearNextStartedActivities()
        return started.intent
    }

    /** Draws a stroke on the signature pad and saves it. */
    fun drawAndSave(intent: Intent): DrawSignatureActivity {
        val screen = Robolectric.buildActivity(DrawSignatureActivity::class.java, intent).setup().get()
        stroke(screen.findViewById(R.id.touch))
        screen.findViewById<View>(R.id.btnSalveaza).performClick()
        return screen
    }

    fun stroke(pad: View) {
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200f, 80f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300f, 40f, 0))
    }

    /** Signs from the form's signature prompt and prints; returns the PDF's text. */
    fun signAndPrint(form: Activity): String {
        form.findViewById<View>(R.id.semnaturaTextView).performClick()
        sign(form, shadowOf(form).nextStartedActivityForResult.intent)
        shadowOf(form).clearNextStartedActivities()
        return print(form)
    }

    /** Signs through the signature screen and returns to the form, which shows the preview. */
    fun sign(form: Activity, intent: Intent) {
        assertTrue(drawAndSave(intent).isFinishing)
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.semnaturaImageView).visibility)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.deleteImage).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.semnaturaTextView).visibility)
    }

    /**
     * Prints a signed form: the PDF opens in a viewer through the FileProvider, holds the signature
     * image, and the signature is dropped. Returns the PDF's text, folded.
     */
    fun print(form: Activity): String {
        form.findViewById<View>(R.id.btnPrint).performClick()
        val viewer = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        assertEquals("content", viewer.data!!.scheme)
        assertEquals("${form.packageName}.provider", viewer.data!!.authority)
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val bytes = form.contentResolver.openInputStream(viewer.data!!)!!.use { it.readBytes() }
        val text = Loader.loadPDF(bytes).use { pdf ->
            val page = pdf.getPage(0)
            assertEquals(595f, page.mediaBox.width, 1f)
            assertEquals(842f, page.mediaBox.height, 1f)
            assertTrue("signature image", pdf.pages.any { p -> p.resources.xObjectNames.any { p.resources.isImageXObject(it) } })
            PDFTextStripper().getText(pdf)
        }
        assertNull(MainActivity.signaturePath)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.semnaturaTextView).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.deleteImage).visibility)
        return fold(text)
    }

    /**
     * What every form shares, as a person uses it: today's date on a first run, both dates from
     * the pickers (the declaration's for tomorrow), typed fields and
     * the [checked] boxes kept across leaving and reopening, print refused until signed, a signed
     * print whose PDF holds the fields, each of the [boxes] reasons marked and the date, then reset,
     * which clears all but the [kept] fields. A past date left in the form gives way to today's on
     * the next opening. [rule] runs on the filled form before it is left.
     */
    fun <T : Activity> useForm(
        cls: Class<T>, typed: Map<Int, String>, boxes: Int, checked: Set<Int>,
        kept: Set<Int> = emptySet(), rule: (T) -> Unit = {},
    ): T {
        fun text(day: Calendar) = "${day[Calendar.DAY_OF_MONTH]}/${day[Calendar.MONTH] + 1}/${day[Calendar.YEAR]}"
        val today = text(Calendar.getInstance())
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        var c = Robolectric.buildActivity(cls).setup()
        assertEquals(today, field(c.get(), R.id.data).text.toString())
        pickDate(c.get(), R.id.datePicker, tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
        pickDate(c.get(), R.id.datePickerDataNasterii, 1985, 6, 12)
        type(c.get(), typed)
        checked.forEach { box(c.get(), it).isChecked = true }
        rule(c.get())

        c = reopen(c)
        val a = c.get()
        val all = typed + mapOf(R.id.data to text(tomorrow), R.id.dataNasterii to "12/7/1985")
        assertFields(a, all)
        (1..boxes).forEach { assertEquals("checkbox$it", it in checked, box(a, it).isChecked) }

        sign(a, printUnsigned(a))
        val pdf = print(a)
        (all.values.map { fold(it) } + (1..boxes).map { reason(a, it, it in checked) }).forEach {
            assertTrue("PDF lacks <$it>:\n$pdf", pdf.contains(it))
        }

        a.findViewById<View>(R.id.btnReset).performClick()
        assertFields(a, all.mapValues { (id, text) -> if (id in kept) text else "" })
        (1..boxes).forEach { assertFalse("checkbox$it", box(a, it).isChecked) }
        pickDate(a, R.id.datePicker, 2021, 2, 5)
        assertEquals(today, field(reopen(c).get(), R.id.data).text.toString())
        return a
    }

    /** Text without its whitespace, which the PDF's line breaks move about. */
    fun fold(s: CharSequence) = s.toString().replace(Regex("[\\s\\u00A0]+"), "")

    /** The reason as the PDF prints it: checked with ☑, else with o. */
    fun reason(a: Activity, n: Int, checked: Boolean) = fold((if (checked) "☑" else "o") + box(a, n).text)
}
