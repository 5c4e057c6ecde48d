/*
 * These tests print two declarations from different screens, then check that
 * DeclaratiileMeleActivity lists exactly the PDFs in the Declaratii folder. They also check that
 * tapping a row opens the PDF through the FileProvider. Delete is checked to act only after the
 * dialog's positive answer. Shared state is reset before each test, as in FormsTest.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyDeclarationsTest {
    @Before
    fun start() = FormSteps.newProcess()

    @Test
    fun listsSavedPdfsOpensAndDeletesAfterAsking() {
        FormSteps.signAndPrint(Robolectric.buildActivity(DeclaratieZiuaActivity::class.java).setup().get())
        FormSteps.signAndPrint(Robolectric.buildActivity(DeclaratieTranzitLocalitate::class.java).setup().get())
        val folder = File(Environment.getExternalStorageDirectory(), "Declaratii")
        // A non-PDF file in the same folder must not appear in the list.
        File(folder, "semnatura.jpeg").writeText("not a declaration")

        val screen = Robolectric.buildActivity(DeclaratiileMeleActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        fun titles() = rows().map { it.findViewById<TextView>(R.id.title_textView).text.toString() }.sorted()
        // The rows may come in any order, so both sides are sorted by name before titles without
        // the .pdf extension are compared.
        val pdfs = folder.listFiles { f -> f.extension == "pdf" }!!.sortedBy { it.name }
        assertEquals(2, pdfs.size)
        assertEquals(pdfs.map { it.nameWithoutExtension }, titles())
        assertTrue(titles().any { it.startsWith("Declaratie - Ziua") } && titles().any { it.startsWith("Declaratie - Tranzit") })

        val row = rows().first()
        val name = row.findViewById<TextView>(R.id.title_textView).text.toString()
        row.performClick()
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        assertEquals("${screen.packageName}.provider", viewer.data!!.authority)
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The PDF's bytes are not compared directly. Instead, the byte count read through the
        // viewer's content URI must equal the file's size on disk.
        assertEquals(File(folder, "$name.pdf").readBytes().size, screen.contentResolver.openInputStream(viewer.data!!)!!.use { it.readBytes() }.size)

        fun answerDelete(button: Int) {
            row.findViewById<android.view.View>(R.id.delete_view).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            FormSteps.idle()
        }
        // The negative answer keeps both the file and the row. The positive answer then removes
        // the file and drops the adapter count from 2 to 1.
        answerDelete(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(File(folder, "$name.pdf").exists())
        assertEquals(2, list.adapter!!.itemCount)
        answerDelete(DialogInterface.BUTTON_POSITIVE)
        assertFalse(File(folder, "$name.pdf").exists())
        assertEquals(1, list.adapter!!.itemCount)

        // The toolbar's home item finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }
}
