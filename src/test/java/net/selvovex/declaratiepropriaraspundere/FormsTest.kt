/*
 * Robolectric tests run each declaration screen through FormSteps.useForm. Each test passes the
 * typed fields, the number of reason boxes, which boxes are checked, and which fields survive
 * Reset. Rules specific to a form are checked inside useForm's rule callback, before the screen is
 * left. Two further tests cover a failed print and a signature that is dropped or lost. The
 * @Before step resets the process-wide signature path, the ad counter and FileProvider's cache, so
 * no test sees another's state.
 */
package net.selvovex.declaratiepropriaraspundere

import android.app.Activity
import android.os.Environment
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import net.selvovex.declaratiepropriaraspundere.FormSteps.box
import net.selvovex.declaratiepropriaraspundere.FormSteps.useForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormsTest {
    @Before
    fun start() = FormSteps.newProcess()

    private val person = mapOf(
        R.id.numeSiPrenume to "Ionescu Maria",
        R.id.adresaLocuintei to "Str. Florilor 3, Cluj-Napoca",
    )

    /** The fields that go with a reason are greyed and disabled while its box is unchecked. */
    private fun assertBoxRules(a: Activity, n: Int, vararg ids: Int) {
        // Each field gives an (enabled, alpha) pair. An unchecked box must give (false, 0.5f) for
        // every listed field, and a checked one (true, 1f).
        fun state() = ids.map { a.findViewById<TextInputLayout>(it).let { til -> til.isEnabled to til.alpha } }
        box(a, n).isChecked = false
        assertEquals(ids.map { false to 0.5f }, state())
        box(a, n).isChecked = true
        assertEquals(ids.map { true to 1f }, state())
    }

    private val night = person + mapOf(
        R.id.resedinta to "Str. Lalelelor 5, Cluj-Napoca", R.id.localitatea to "Dej",
        R.id.institutia to "SC Brutăria Țării SRL", R.id.sediul to "Str. Morii 1", R.id.punctDeLUcru to "Str. Gării 2",
    )
    /**
     * These work-related fields are kept by Reset on the night forms. Name, address and both dates
     * are cleared.
     */
    private val nightKept = setOf(R.id.resedinta, R.id.localitatea, R.id.institutia, R.id.sediul, R.id.punctDeLUcru)

    @Test
    fun nightForm22To05() {
        // There are four boxes, with 1 and 3 checked. The rule toggles box 1 off and on, so it is
        // left checked when useForm reopens the screen.
        val a = useForm(MainActivity::class.java, night, 4, setOf(1, 3), nightKept) {
            assertBoxRules(it, 1, R.id.institutia, R.id.sediul, R.id.punctDeLUcru)
        }
        // useForm's Reset unchecks every box, so the box-1 rule must disable institutia again
        // after the reset.
        assertEquals(false, a.findViewById<TextInputLayout>(R.id.institutia).isEnabled)
    }

    @Test
    fun nightForm20To05() {
        val a = useForm(MainActivity20::class.java, night, 4, setOf(1, 4), nightKept) {
            assertBoxRules(it, 1, R.id.institutia, R.id.sediul, R.id.punctDeLUcru)
        }
        assertEquals(false, a.findViewById<TextInputLayout>(R.id.institutia).isEnabled)
    }

    @Test
    fun dayForm() {
        // There are 14 reasons, with boxes 2, 7 and 14 checked. No fields are kept, so Reset must
        // clear everything.
        useForm(DeclaratieZiuaActivity::class.java, person + (R.id.loculDeplasarii to "Piața Mihai Viteazu, Turda"), 14, setOf(2, 7, 14))
    }

    @Test
    fun quarantineForm() {
        val details = mapOf(
            R.id.adresaSpreDeplasare to "Str. Teilor 9, Florești", R.id.intervalOrarDeplasare to "10:00 – 12:00",
            R.id.dateleIdentificarePersoanei to "Pop Ana, 0722 000 000",
        )
        // Box 13 controls the three detail fields, checked through assertBoxRules with the detail
        // ids.
        useForm(DeclaratieCarantinareActivity::class.java, person + details + (R.id.loculDeplasarii to "Florești"),
            13, setOf(1, 13)) {
            assertBoxRules(it, 13, *details.keys.toIntArray())
        }
    }

    @Test
    fun timisQuarantineForm() {
        useForm(DeclaratieCarantinareTimisActivity::class.java, person, 16, setOf(3, 16))
    }

    @Test
    fun bucharestQuarantineForm() {
        useForm(DeclaratieCarantinareBucurestiActivity::class.java,
            person + mapOf(R.id.resedintaIn to "Bd. Unirii 10, București", R.id.intervalOrarDeplasar to "22:00 – 23:00"),
            23, setOf(1, 16, 17, 23))
    }

    @Test
    fun transitForm() {
        // The transit screen has no reason boxes, so only the fields, both dates, the signature
        // flow and the PDF text are checked.
        useForm(DeclaratieTranzitLocalitate::class.java, person + (R.id.loculDeplasarii to "Turda, Câmpia Turzii"), 0, emptySet())
    }

    @Test
    fun aFailedPrintIsToldAndKeepsTheSignature() {
        // A plain file named Declaratii sits where the PDF folder should go, so CreatePdf cannot
        // write and reports failure.
        File(Environment.getExternalStorageDirectory(), "Declaratii").writeText("a file where the folder should be")
        val form = Robolectric.buildActivity(DeclaratieZiuaActivity::class.java).setup().get()
        form.findViewById<View>(R.id.semnaturaTextView).performClick()
        FormSteps.sign(form, shadowOf(form).nextStartedActivityForResult.intent)
        shadowOf(form).clearNextStartedActivities()

        form.findViewById<View>(R.id.btnPrint).performClick()
        // No viewer starts, the toast names the folder, and the signature file is still there
        // because only onSuccess drops it.
        assertNull(shadowOf(form).nextStartedActivity)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Declaratii"))
        assertTrue(File(MainActivity.signaturePath!!).exists())
    }

    @Test
    fun aDroppedOrMissingSignatureIsAskedForAgain() {
        val form = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun signHere(): File {
            form.findViewById<View>(R.id.semnaturaImageView).performClick()
            FormSteps.sign(form, shadowOf(form).nextStartedActivityForResult.intent)
            shadowOf(form).clearNextStartedActivities()
            return File(MainActivity.signaturePath!!)
        }
        fun assertAsksForSignature() {
            assertNull(MainActivity.signaturePath)
            assertEquals(View.VISIBLE, form.findViewById<View>(R.id.semnaturaTextView).visibility)
            assertEquals(View.GONE, form.findViewById<View>(R.id.semnaturaImageView).visibility)
            FormSteps.printUnsigned(form)
        }

        // The first case signs, then taps the delete icon. The file must be gone and Print must be
        // refused again.
        val tapped = signHere()
        form.findViewById<View>(R.id.deleteImage).performClick()
        assertFalse(tapped.exists())
        assertAsksForSignature()

        // The second case deletes the file while the list screen is open. The result for
        // SHOW_AD_RESULT triggers the refresh that notices the loss.
        val lost = signHere()
        form.findViewById<View>(R.id.btnDeclaratiileMele).performClick()
        lost.delete()
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(form).clearNextStartedActivities()
        assertAsksForSignature()
    }
}
