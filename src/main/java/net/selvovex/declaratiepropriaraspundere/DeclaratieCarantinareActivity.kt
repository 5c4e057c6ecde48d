/*
 * Shows a fill-in form for a personal travel declaration during zonal quarantine, keeps its inputs
 * between visits, and exports it as an A4 PDF that it then opens in a PDF viewer. In onCreate the
 * activity wires up the buttons, restores fields from the "Default" preferences file, and syncs
 * the signature preview and the reason-13 fields; onPause writes the same keys back. Printing goes
 * from the print button through doPrint, which builds HTML with the two completeaza overloads and
 * hands it to CreatePdf. The library then calls back onSuccess or onFailure.
 * MainActivity.signaturePath is shared state: printing requires it, the preview reads it, and it
 * is cleared once its file is gone.
 */
package net.selvovex.declaratiepropriaraspundere

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.uttampanchasara.pdfgenerator.CreatePdf

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The activity is also the PDF generator's callback, so doPrint passes itself as the listener and
 * receives onSuccess or onFailure.
 */
class DeclaratieCarantinareActivity : AppCompatActivity(), CreatePdf.PdfCallbackListener {
    /**
     * Holds the name of the most recent export. doPrint overwrites it on each print; an empty
     * value means nothing has been exported yet in this instance.
     */
    private var pdfFileName: String = ""
    /**
     * This is passed to CreatePdf. The print button resets it to false before every print, so the
     * library's own print dialog is not requested from that button.
     */
    var openPrintDialog: Boolean = false

    /**
     * All views and listeners are set up here in a fixed order. The date defaults to today, saved
     * values are restored over the defaults, and the signature and reason-13 states are synced
     * before the checkbox-13 listener is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_declaratie_carantinare)

        val aboutButton = findViewById<Button>(R.id.despre)
        aboutButton.setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }

        // Set current date in data field
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        // Calendar.MONTH is zero-based, hence the +1. The date has no zero padding, so day 5 with
        // month index 3 gives "5/4/" followed by the four-digit year, in d/M/yyyy form.
        findViewById<TextInputLayout>(R.id.data).editText?.setText(c[Calendar.DAY_OF_MONTH].toString() + "/" + (c[Calendar.MONTH] + 1) + "/" + c[Calendar.YEAR])

        //DatePickerDialog
        findViewById<ImageView>(R.id.datePicker).setOnClickListener {
            // The picker reports a zero-based month as well, so the same +1 keeps the picked text
            // in the same d/M/yyyy shape as the default date.
            val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.data).editText?.setText(dayOfMonth.toString() + "/" + (month + 1) + "/" + year)
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // The dialog always opens on the current date, not on the date already in the field.
            val picker = DatePickerDialog(this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            picker.show()
        }
        //DatePickerDialog
        findViewById<ImageView>(R.id.datePickerDataNasterii).setOnClickListener {
            // Identical to the declaration-date picker, except that the chosen date goes into the
            // birth-date field.
            val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText(dayOfMonth.toString() + "/" + (month + 1) + "/" + year)
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            val picker = DatePickerDialog(this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            picker.show()
        }

        findViewById<ImageView>(R.id.info_imageView).setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.btnDeclaratiileMele).setOnClickListener {
            if (checkPermission()) {
                var intent = Intent(this, DeclaratiileMeleActivity::class.java)
                // SHOW_AD_RESULT marks the return from the declarations list. onActivityResult
                // uses it to count an action and maybe show an interstitial ad.
                startActivityForResult(intent, MainApplication.SHOW_AD_RESULT)
            }
        }

        findViewById<Button>(R.id.btnPrint).setOnClickListener {
            openPrintDialog = false
            if (checkPermission()) {
                // A missing signature path blocks printing. Instead of printing, a snackbar offers
                // to open the drawing screen. Once the user returns, onActivityResult refreshes
                // the preview, and the user must press print again.
                if (MainActivity.signaturePath.isNullOrEmpty()) {
                    val snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.background), "Trebuie sa semnezi documentul inainte!", Snackbar.LENGTH_LONG).setAction("SEMNEAZA", {
                        val intent = Intent(this, DrawSignatureActivity::class.java)
                        // Request code 1233 is not tested in onActivityResult. That method
                        // refreshes the signature preview after any returning activity, which is
                        // enough to show a newly drawn signature.
                        startActivityForResult(intent, 1233)
                    })
                    snackbar.show()
                } else {
                    doPrint()
                }
            }
        }

        // Reset only clears the views; nothing is written to preferences until onPause saves the
        // empty values. Unchecking box 13 fires its change listener, which greys out the three
        // follow-up fields again. Reset also empties the declaration date, and nothing refills it
        // with today.
        findViewById<Button>(R.id.btnReset).setOnClickListener {
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText("")
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText("")
            findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.data).editText?.setText("")
            findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).editText?.setText("")
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).editText?.setText("")
            findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).editText?.setText("")
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            findViewById<CheckBox>(R.id.checkbox5).isChecked = false
            findViewById<CheckBox>(R.id.checkbox6).isChecked = false
            findViewById<CheckBox>(R.id.checkbox7).isChecked = false
            findViewById<CheckBox>(R.id.checkbox8).isChecked = false
            findViewById<CheckBox>(R.id.checkbox9).isChecked = false
            findViewById<CheckBox>(R.id.checkbox10).isChecked = false
            findViewById<CheckBox>(R.id.checkbox11).isChecked = false
            findViewById<CheckBox>(R.id.checkbox12).isChecked = false
            findViewById<CheckBox>(R.id.checkbox13).isChecked = false
        }

        // This reads the same "Default" file and "carantinare_" keys that onPause writes.
        // A stored date from today on overrides the current date set above; an empty or past one
        // leaves it.
        val prefs: SharedPreferences = applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE)

        // Each field falls back to an empty string when its key is missing, which is the case on
        // the first launch.
        findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText(prefs.getString("carantinare_numeSiPrenume", ""))
        findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText(prefs.getString("carantinare_dataNasterii", ""))
        findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText(prefs.getString("carantinare_adresaLocuintei", ""))
        findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.setText(prefs.getString("carantinare_loculDeplasarii", ""))
        MainActivity.keptDate(prefs.getString("carantinare_data", ""))?.let { findViewById<TextInputLayout>(R.id.data).editText?.setText(it) }
        findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).editText?.setText(prefs.getString("carantinare_adresaSpreDeplasare", ""))
        findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).editText?.setText(prefs.getString("carantinare_intervalOrarDeplasare", ""))
        findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).editText?.setText(prefs.getString("carantinare_dateleIdentificarePersoanei", ""))

        // The boxes are restored before the checkbox-13 listener is attached below, so restoring
        // does not trigger it. The explicit refreshCheckbox13 call afterwards applies the restored
        // state instead.
        findViewById<CheckBox>(R.id.checkbox1).isChecked = prefs.getBoolean("carantinare_checkbox1", false)
        findViewById<CheckBox>(R.id.checkbox2).isChecked = prefs.getBoolean("carantinare_checkbox2", false)
        findViewById<CheckBox>(R.id.checkbox3).isChecked = prefs.getBoolean("carantinare_checkbox3", false)
        findViewById<CheckBox>(R.id.checkbox4).isChecked = prefs.getBoolean("carantinare_checkbox4", false)
        findViewById<CheckBox>(R.id.checkbox5).isChecked = prefs.getBoolean("carantinare_checkbox5", false)
        findViewById<CheckBox>(R.id.checkbox6).isChecked = prefs.getBoolean("carantinare_checkbox6", false)
        findViewById<CheckBox>(R.id.checkbox7).isChecked = prefs.getBoolean("carantinare_checkbox7", false)
        findViewById<CheckBox>(R.id.checkbox8).isChecked = prefs.getBoolean("carantinare_checkbox8", false)
        findViewById<CheckBox>(R.id.checkbox9).isChecked = prefs.getBoolean("carantinare_checkbox9", false)
        findViewById<CheckBox>(R.id.checkbox10).isChecked = prefs.getBoolean("carantinare_checkbox10", false)
        findViewById<CheckBox>(R.id.checkbox11).isChecked = prefs.getBoolean("carantinare_checkbox11", false)
        findViewById<CheckBox>(R.id.checkbox12).isChecked = prefs.getBoolean("carantinare_checkbox12", false)
        findViewById<CheckBox>(R.id.checkbox13).isChecked = prefs.getBoolean("carantinare_checkbox13", false)

        // The signature preview and the placeholder text both open the drawing screen with the
        // same request code. refreshSignatureImage controls which of the two is visible.
        findViewById<ImageView>(R.id.semnaturaImageView).setOnClickListener {
            val intent = Intent(this, DrawSignatureActivity::class.java)
            startActivityForResult(intent, 1233)
        }

        findViewById<TextView>(R.id.semnaturaTextView).setOnClickListener {
            val intent = Intent(this, DrawSignatureActivity::class.java)
            startActivityForResult(intent, 1233)
        }

        findViewById<ImageView>(R.id.deleteImage).setOnClickListener {
            // Deleting the file is enough to clear the signature: refreshSignatureImage then finds
            // the file missing and sets the shared path to null. Any exception in this block is
            // swallowed, and the preview is then left as it was.
            try {
                val file = File(MainActivity.signaturePath)
                if (file.exists()) {
                    file.delete()
                }
                refreshSignatureImage()
            } catch (e: Throwable) {

            }
        }

        // This must run after setContentView, because it looks up the preview views and may null
        // out MainActivity.signaturePath if its file has disappeared.
        refreshSignatureImage()

        refreshCheckbox13()

        // The listener keeps the three reason-13 fields enabled or greyed in step with the box. It
        // is also called once above, so the restored state is applied at startup.
        findViewById<CheckBox>(R.id.checkbox13).setOnCheckedChangeListener { buttonView, isChecked ->
            refreshCheckbox13()
        }

    }

    /**
     * Starts one export. The name and HTML content are computed now from the current view state,
     * and the result arrives later through onSuccess or onFailure.
     */
    fun doPrint() {

        // The minute-level timestamp keeps names unique only across minutes. Two exports in the
        // same minute get the same name, for example "Declaratie - Carantinare 05-Apr-2020 -
        // 14.30". The month abbreviation follows the default locale.
        pdfFileName = "Declaratie - Carantinare " + SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(Date())

        CreatePdf(this)
                .setPdfName(pdfFileName)
                .openPrintDialog(openPrintDialog)
                .setContentBaseUrl(null)
                .setPageSize(PrintAttributes.MediaSize.ISO_A4)
                .setFilePath(Environment.getExternalStorageDirectory().absolutePath + "/Declaratii")
                .setContent(completeaza())
                .setCallbackListener(this)
                .create()
    }

    /**
     * The generator passes the written file's path here. The file is exposed through a content URI
     * and opened in any app that handles PDFs.
     */
    override fun onSuccess(filePath: String) {
        try {
            val file = File(filePath)

            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared in the manifest, with a path configuration that covers the Declaratii
            // folder; otherwise this call throws and the catch below runs.
            val path: Uri = FileProvider.getUriForFile(this, this.applicationContext.packageName.toString() + ".provider", file)
            val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
            pdfOpenIntent.setDataAndType(path, "application/pdf")
            // FLAG_GRANT_READ_URI_PERMISSION is what lets the viewer read the content URI. Without
            // it the external app could not open the file.
            pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(pdfOpenIntent)

            // This clicks the delete control on purpose. The signature file is removed and the
            // preview reset after every successful export, so each new declaration has to be
            // signed again.
            findViewById<ImageView>(R.id.deleteImage).performClick()
        } catch (e: Throwable) {
            Log.v("Android", e.message.toString())
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The generator's error message is shown unchanged. No state is reset, so the user can simply
     * press print again.
     */
    override fun onFailure(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads every form value and turns each checkbox into a marker: a check-mark ballot box when
     * checked, the letter "o" otherwise. These go to the overload that builds the HTML. Null
     * editText views become the string "null" through toString.
     */
    private fun completeaza(): String {
        val numeSiPrenume = findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString()
        val dataNasterii = findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString()
        val adresaLocuintei = findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString()
        val loculDeplasarii = findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.text.toString()
        val data = findViewById<TextInputLayout>(R.id.data).editText?.text.toString()

        // All markers start unchecked and are only switched for ticked boxes, so a box that is not
        // ticked always prints as "o".
        var checkbox1String: String = "o"
        var checkbox2String: String = "o"
        var checkbox3String: String = "o"
        var checkbox4String: String = "o"
        var checkbox5String: String = "o"
        var checkbox6String: String = "o"
        var checkbox7String: String = "o"
        var checkbox8String: String = "o"
        var checkbox9String: String = "o"
        var checkbox10String: String = "o"
        var checkbox11String: String = "o"
        var checkbox12String: String = "o"
        var checkbox13String: String = "o"

        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
            checkbox1String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
            checkbox2String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
            checkbox3String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
            checkbox4String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox5).isChecked) {
            checkbox5String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox6).isChecked) {
            checkbox6String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox7).isChecked) {
            checkbox7String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox8).isChecked) {
            checkbox8String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox9).isChecked) {
            checkbox9String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox10).isChecked) {
            checkbox10String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox11).isChecked) {
            checkbox11String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox12).isChecked) {
            checkbox12String = "\u2611"
        }

        if (findViewById<CheckBox>(R.id.checkbox13).isChecked) {
            checkbox13String = "\u2611"
        }

        val adresaSpreDeplasare = findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).editText?.text.toString()
        val intervalOrarDeplasare = findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).editText?.text.toString()
        val dateleIdentificarePersoanei = findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).editText?.text.toString()

        // Argument order matters here: the overload takes five header values, thirteen markers,
        // then the three reason-13 fields, all as positional Strings.
        return completeaza(numeSiPrenume, dataNasterii, adresaLocuintei, loculDeplasarii, data, checkbox1String, checkbox2String, checkbox3String, checkbox4String, checkbox5String, checkbox6String, checkbox7String, checkbox8String, checkbox9String, checkbox10String, checkbox11String, checkbox12String, checkbox13String, adresaSpreDeplasare, intervalOrarDeplasare, dateleIdentificarePersoanei)
    }

    /**
     * Builds the declaration body as HTML for CreatePdf. It has a centred title, four personal
     * fields, thirteen reason lines, three follow-up lines for reason 13, and a footer with the
     * date on the left and the signature image on the right. The reason labels are the checkbox
     * texts read from the layout, so changing a label in the layout changes the printed text.
     */
    private fun completeaza(numeSiPrenume: String, dataNasterii: String, adresaLocuintei: String, loculDeplasarii: String, data: String,
                            checkbox1String: String, checkbox2String: String, checkbox3String: String, checkbox4String: String, checkbox5String: String, checkbox6String: String, checkbox7String: String, checkbox8String: String, checkbox9String: String, checkbox10String: String, checkbox11String: String, checkbox12String: String, checkbox13String: String,
                            adresaSpreDeplasare: String, intervalOrarDeplasare: String, dateleIdentificarePersoanei: String): String {
        val builder = StringBuilder()

        builder.append("<h3 align=\"center\">DECLARA\u021aIE PE PROPRIE R\u0102SPUNDERE,</br>" +
                "- Pentru deplasarea in perioada carantinarii zonale -" +
                "</h3>")

        // Field values are inserted into the markup as typed, in bold, with no HTML escaping.
        builder.append("<p>Nume prenume: <b>$numeSiPrenume</b></p>")

        builder.append("<p>Data nasterii: <b>$dataNasterii</b></p>")

        builder.append("<p>Adresa locuintei: <b>$adresaLocuintei</b></br><small><i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                "Se va completa adresa locuin\u021bei \u00een care persoana locuie\u0219te \u00een fapt, indiferent dac\u0103 este identic\u0103 sau nu cu cea men\u021bionat\u0103 \u00een actul de identitate.</i></small></p>")

        builder.append("<p>Locul/locurile deplas\u0103rii: <b>$loculDeplasarii</b><br><small><i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                "Se vor men\u021biona locurile \u00een care persoana se deplaseaz\u0103, \u00een ordinea \u00een care aceasta inten\u021bioneaz\u0103 s\u0103-\u0219i desf\u0103\u0219oare traseul.</i></small></p>")

        builder.append("<p>Motivul deplas\u0103rii:</br>")

        // The same pattern repeats for all thirteen reasons. A checked box is wrapped in bold, the
        // line is indented with seven non-breaking spaces, and then the marker and label follow.
        // The checked state is read from the view again here rather than taken from the marker
        // parameter.
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox1String ${findViewById<CheckBox>(R.id.checkbox1).text}")
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox2).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox2String ${findViewById<CheckBox>(R.id.checkbox2).text}")
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox3).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox3String ${findViewById<CheckBox>(R.id.checkbox3).text}")
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox4).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox4String ${findViewById<CheckBox>(R.id.checkbox4).text}")
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox5).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox5String ${findViewById<CheckBox>(R.id.checkbox5).text}")
        if (findViewById<CheckBox>(R.id.checkbox5).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox6).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox6String ${findViewById<CheckBox>(R.id.checkbox6).text}")
        if (findViewById<CheckBox>(R.id.checkbox6).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox7).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox7String ${findViewById<CheckBox>(R.id.checkbox7).text}")
        if (findViewById<CheckBox>(R.id.checkbox7).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox8).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox8String ${findViewById<CheckBox>(R.id.checkbox8).text}")
        if (findViewById<CheckBox>(R.id.checkbox8).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox9).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox9String ${findViewById<CheckBox>(R.id.checkbox9).text}")
        if (findViewById<CheckBox>(R.id.checkbox9).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox10).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;${checkbox10String} ${findViewById<CheckBox>(R.id.checkbox10).text}")
        if (findViewById<CheckBox>(R.id.checkbox10).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox11).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;${checkbox11String} ${findViewById<CheckBox>(R.id.checkbox11).text}")
        if (findViewById<CheckBox>(R.id.checkbox11).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox12).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;${checkbox12String} ${findViewById<CheckBox>(R.id.checkbox12).text}")
        if (findViewById<CheckBox>(R.id.checkbox12).isChecked)
            builder.append("</b>")
        builder.append("</br>")

        // The last reason has no line break of its own; the chain below starts with one, so its
        // output matches the earlier reasons.
        if (findViewById<CheckBox>(R.id.checkbox13).isChecked)
            builder.append("<b>")
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;${checkbox13String} ${findViewById<CheckBox>(R.id.checkbox13).text}")
        if (findViewById<CheckBox>(R.id.checkbox13).isChecked)
            builder.append("</b>")

        // The three reason-13 follow-up lines are always printed with whatever they contain, even
        // when box 13 is unchecked and the fields are greyed out.
        builder.append("</br>")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u20f0Adresa spre care se deplaseaz\u0103: <b>$adresaSpreDeplasare</b>")
                .append("</br>")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Intervalul orar \u00een care se efectueaz\u0103 deplasarea: <b>$intervalOrarDeplasare</b>")
                .append("</br>")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Datele de identificare \u0219i de contact ale persoanei c\u0103reia i se acord\u0103 \u00eengrijirea: <b>$dateleIdentificarePersoanei</b>")
                .append("</br>")
                .append("</br>")
                .append("<div>")
                    .append("<div style=\"float:left\">")
                        .append("Data declara\u021biei: ")
                        .append(data)
                    .append("</div>")
                    .append("<div style=\"float:right\">")
                        .append("<span style=\"\">Semnatura:</span>")
                        .append("<img style=\"vertical-align:top\" src=\"file://" + MainActivity.signaturePath + "\" />")
                    .append("</div>")
                .append("</div>")

        return builder.toString()
    }

    /**
     * Asks for both storage permissions under request code 1122. The answer arrives in
     * onRequestPermissionsResult, which does not compare the request code.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                1122)
    }

    /**
     * Saves every field and box under the "carantinare_" keys that onCreate reads back. Because it
     * runs on each pause, leaving for the signature or list screens also keeps the current input.
     */
    override fun onPause() {
        super.onPause()

        val prefs: SharedPreferences = applicationContext.getSharedPreferences(
                "Default", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        editor.putString("carantinare_numeSiPrenume", findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString())
        editor.putString("carantinare_dataNasterii", findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString())
        editor.putString("carantinare_adresaLocuintei", findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString())
        editor.putString("carantinare_loculDeplasarii", findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.text.toString())
        editor.putString("carantinare_adresaSpreDeplasare", findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).editText?.text.toString())
        editor.putString("carantinare_intervalOrarDeplasare", findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).editText?.text.toString())
        editor.putString("carantinare_dateleIdentificarePersoanei", findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).editText?.text.toString())
        // The date text is stored as shown. onCreate passes it through MainActivity.keptDate
        // before it can replace today's date.
        editor.putString("carantinare_data", findViewById<TextInputLayout>(R.id.data).editText?.text.toString())
        editor.putBoolean("carantinare_checkbox1", findViewById<CheckBox>(R.id.checkbox1).isChecked)
        editor.putBoolean("carantinare_checkbox2", findViewById<CheckBox>(R.id.checkbox2).isChecked)
        editor.putBoolean("carantinare_checkbox3", findViewById<CheckBox>(R.id.checkbox3).isChecked)
        editor.putBoolean("carantinare_checkbox4", findViewById<CheckBox>(R.id.checkbox4).isChecked)
        editor.putBoolean("carantinare_checkbox5", findViewById<CheckBox>(R.id.checkbox5).isChecked)
        editor.putBoolean("carantinare_checkbox6", findViewById<CheckBox>(R.id.checkbox6).isChecked)
        editor.putBoolean("carantinare_checkbox7", findViewById<CheckBox>(R.id.checkbox7).isChecked)
        editor.putBoolean("carantinare_checkbox8", findViewById<CheckBox>(R.id.checkbox8).isChecked)
        editor.putBoolean("carantinare_checkbox9", findViewById<CheckBox>(R.id.checkbox9).isChecked)
        editor.putBoolean("carantinare_checkbox10", findViewById<CheckBox>(R.id.checkbox10).isChecked)
        editor.putBoolean("carantinare_checkbox11", findViewById<CheckBox>(R.id.checkbox11).isChecked)
        editor.putBoolean("carantinare_checkbox12", findViewById<CheckBox>(R.id.checkbox12).isChecked)
        editor.putBoolean("carantinare_checkbox13", findViewById<CheckBox>(R.id.checkbox13).isChecked)
        // commit writes synchronously and blocks until the data is on disk, so the values are
        // stored before the activity goes further into the background.
        editor.commit()
    }

    /**
     * Only the first grant result is checked, and doPrint runs for any request code when it is
     * granted. Exceptions are logged and swallowed, and the superclass still receives the result
     * afterwards.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {

        try {
            if ((grantResults.isNotEmpty()
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                doPrint()
            }
        } catch (e: Throwable) {
            Log.v("Android", e.message)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true unconditionally, so the print and list buttons always continue past their
     * permission guard.
     */
    fun checkPermission(): Boolean {
        return true
    }

    /**
     * Runs after every activity started from here returns, whatever the request code or result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the declarations list counts as an ad action. AdsManager decides
        // whether enough actions have built up to show an interstitial.
        if (requestCode == MainApplication.SHOW_AD_RESULT) {
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial()) {
                AdsManager.showAd()
            }
        }
        // Refreshing here covers both the signature screen (a new drawing) and the list screen, in
        // case the signature file changed meanwhile.
        refreshSignatureImage()
    }

    /**
     * Three cases are possible. With no path, the placeholder text is shown; when the file exists,
     * the decoded bitmap and delete control are shown. When the path points at a missing file, the
     * placeholder is shown and the path is cleared, so the print button asks for a signature
     * again.
     */
    private fun refreshSignatureImage() {
        if (MainActivity.signaturePath.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
            findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
            findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE
        } else {
            val file = File(MainActivity.signaturePath)
            if (file.exists()) {
                // The whole file is decoded at full size into the preview.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE
                // Clearing the shared path here keeps it in step with the file system. Other
                // screens that read MainActivity.signaturePath then also see no signature.
                MainActivity.signaturePath=null
            }
        }
    }

    /**
     * Enables the three reason-13 fields and shows them at full opacity when box 13 is ticked.
     * Otherwise they are disabled and drawn at half opacity. Their text is kept either way, so it
     * is still saved in onPause and printed by completeaza.
     */
    private fun refreshCheckbox13() {
        if (!findViewById<CheckBox>(R.id.checkbox13).isChecked) {
            findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).isEnabled = false
            findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).alpha = 0.5f
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).isEnabled = false
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).alpha = 0.5f
            findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).isEnabled = false
            findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).alpha = 0.5f
        } else {
            findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).isEnabled = true
            findViewById<TextInputLayout>(R.id.adresaSpreDeplasare).alpha = 1.0f
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).isEnabled = true
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasare).alpha = 1.0f
            findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).isEnabled = true
            findViewById<TextInputLayout>(R.id.dateleIdentificarePersoanei).alpha = 1.0f
        }
    }
}
