/*
 * Collects a day-declaration form and renders it as HTML into an A4 PDF. The form holds a name,
 * birth date, home address, destinations, declaration date and fourteen reason checkboxes. Field
 * values are restored from the private "Default" shared preferences in onCreate and written back
 * in onPause, under keys prefixed ziua_. A print runs only when MainActivity.signaturePath is set:
 * the print click checks it, doPrint gets the HTML from getCompleteaze and completeaza and hands
 * it to CreatePdf, and onSuccess opens the file and then deletes the signature.
 * refreshSignatureImage keeps the signature preview in step with that shared path at start, on
 * every return from another activity and after each deletion.
 */
package net.selvovex.declaratiepropriaraspundere

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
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
 * Acts as its own PDF callback, so CreatePdf reports the written file or an error back to
 * onSuccess and onFailure here.
 */
class DeclaratieZiuaActivity : AppCompatActivity(), CreatePdf.PdfCallbackListener {

    /**
     * Name given to the most recent PDF; doPrint sets it just before the builder runs.
     */
    private var pdfFileName: String = ""
    /**
     * Passed to the builder as its openPrintDialog flag. The print button resets it to false
     * before each print, so a true value set elsewhere never carries into a print started there.
     */
    var openPrintDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_declaratie_ziua)

        findViewById<Button>(R.id.despre).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Seeds the date field with today as day/month/year. Calendar.MONTH is zero-based, hence
        // the +1, so month index 0 is written as 1. Nothing is zero-padded, so single-digit days
        // and months stay one digit.
        findViewById<TextInputLayout>(R.id.data).editText?.setText("" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR))
        // The picker always opens on the current date, not on the text already in the field. The
        // chosen date replaces the field text in the same unpadded day/month/year form.
        findViewById<ImageView>(R.id.datePicker).setOnClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.data).editText?.setText("" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year)
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        // Same picker flow, writing into the birth date field.
        findViewById<ImageView>(R.id.datePickerDataNasterii).setOnClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year)
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        findViewById<ImageView>(R.id.info_imageView).setOnClickListener{
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<Button>(R.id.btnDeclaratiileMele).setOnClickListener{
            // Started with MainApplication.SHOW_AD_RESULT so that onActivityResult counts the
            // return as an ad action.
            startActivityForResult(Intent(this, DeclaratiileMeleActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }
        findViewById<Button>(R.id.btnPrint).setOnClickListener {
            openPrintDialog = false
            // checkPermission returns true, so the print button always goes on to the signature
            // check.
            if (checkPermission()) {
                // Without a stored signature path no PDF is built. The snackbar's SEMNEAZA action
                // opens the drawing screen, and onActivityResult refreshes the preview when it
                // returns.
                if (MainActivity.signaturePath.isNullOrEmpty()) {
                    val snackbar = Snackbar
                            .make(findViewById<ConstraintLayout>(R.id.background), "Trebuie sa semnezi documentul inainte!", Snackbar.LENGTH_LONG)
                            .setAction("SEMNEAZA") {
                                startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
                            }
                    snackbar.show()
                }else
                    doPrint()
            }
        }
        // Clears every text field, including the date, and unchecks all fourteen boxes. Nothing is
        // saved here, but onPause later stores these empty values, so the reset also holds on the
        // next launch.
        findViewById<Button>(R.id.btnReset).setOnClickListener{
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText("")
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText("")
            findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.data).editText?.setText("")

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
            findViewById<CheckBox>(R.id.checkbox14).isChecked = false
        }
        // Restores the values that onPause saved; a key never written yields an empty string or
        // false. The saved ziua_data text replaces today's date above only when it is a
        // date from today on.
        applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE).apply {
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText(getString("ziua_numeSiPrenume", ""))
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText(getString("ziua_dataNasterii", ""))
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText(getString("ziua_adresaLocuintei", ""))
            findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.setText(getString("ziua_loculDeplasarii", ""))
            MainActivity.keptDate(getString("ziua_data", ""))?.let { findViewById<TextInputLayout>(R.id.data).editText?.setText(it) }

            findViewById<CheckBox>(R.id.checkbox1).isChecked = getBoolean("ziua_checkbox1", false)
            findViewById<CheckBox>(R.id.checkbox2).isChecked =getBoolean("ziua_checkbox2", false)
            findViewById<CheckBox>(R.id.checkbox3).isChecked =getBoolean("ziua_checkbox3", false)
            findViewById<CheckBox>(R.id.checkbox4).isChecked =getBoolean("ziua_checkbox4", false)
            findViewById<CheckBox>(R.id.checkbox5).isChecked =getBoolean("ziua_checkbox5", false)
            findViewById<CheckBox>(R.id.checkbox6).isChecked =getBoolean("ziua_checkbox6", false)
            findViewById<CheckBox>(R.id.checkbox7).isChecked =getBoolean("ziua_checkbox7", false)
            findViewById<CheckBox>(R.id.checkbox8).isChecked =getBoolean("ziua_checkbox8", false)
            findViewById<CheckBox>(R.id.checkbox9).isChecked =getBoolean("ziua_checkbox9", false)
            findViewById<CheckBox>(R.id.checkbox10).isChecked =getBoolean("ziua_checkbox10", false)
            findViewById<CheckBox>(R.id.checkbox11).isChecked =getBoolean("ziua_checkbox11", false)
            findViewById<CheckBox>(R.id.checkbox12).isChecked =getBoolean("ziua_checkbox12", false)
            findViewById<CheckBox>(R.id.checkbox13).isChecked =getBoolean("ziua_checkbox13", false)
            findViewById<CheckBox>(R.id.checkbox14).isChecked =getBoolean("ziua_checkbox14", false)
        }
        // Tapping either the preview or its placeholder text opens the drawing screen. Request
        // code 1233 is not compared on return, because onActivityResult refreshes the preview for
        // every result.
        findViewById<ImageView>(R.id.semnaturaImageView).setOnClickListener {
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        findViewById<TextView>(R.id.semnaturaTextView).setOnClickListener {
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        // Removes the signature file and updates the preview. refreshSignatureImage then finds the
        // file missing and sets MainActivity.signaturePath to null. Any exception, including one
        // raised for a null path, is swallowed, and the refresh is then skipped.
        findViewById<ImageView>(R.id.deleteImage).setOnClickListener {
            try {
                File(MainActivity.signaturePath).let { if(it.exists()) it.delete() }
                refreshSignatureImage()
            } catch (t: Throwable) {
            }
        }
        // First sync of the preview with whatever path MainActivity already holds.
        refreshSignatureImage()
    }

    /**
     * Called by CreatePdf with the written file path. Opens the file in an external PDF viewer and
     * then deletes the signature, so every new PDF needs a fresh signature.
     */
    override fun onSuccess(filePath: String) {
        try {
            // The authority is the package name plus .provider. It must match a FileProvider
            // declared for this app, and the file must lie in a directory that provider exposes.
            // Otherwise getUriForFile throws and the catch logs it and tells the user.
            val uri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.provider", File(filePath))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            // Assigning flags replaces any earlier ones, so this must come before addFlags. In the
            // reverse order the read grant would be wiped and the viewer could not open the
            // content URI.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
            // Reuses the delete button's handler to remove the signature file and refresh the
            // preview.
            findViewById<ImageView>(R.id.deleteImage).performClick()
        } catch (t: Throwable) {
            // A failure here is logged and told in a toast; for example, startActivity throws when
            // no app can view PDFs. The signature is then kept, because the click above is never
            // reached.
            Log.v("Android", t.message.toString())
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Saves every field on each pause, so values survive leaving the screen and onCreate reloads
     * them.
     */
    override fun onPause() {
        super.onPause()
        applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE).edit().apply {
            // editText?.text is null when the layout has no edit text, and toString() then stores
            // the literal text null.
            putString("ziua_numeSiPrenume", findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString())
            putString("ziua_dataNasterii", findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString())
            putString("ziua_adresaLocuintei", findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString())
            putString("ziua_loculDeplasarii", findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.text.toString())
            putString("ziua_data", findViewById<TextInputLayout>(R.id.data).editText?.text.toString())

            putBoolean("ziua_checkbox1", findViewById<CheckBox>(R.id.checkbox1).isChecked)
            putBoolean("ziua_checkbox2", findViewById<CheckBox>(R.id.checkbox2).isChecked)
            putBoolean("ziua_checkbox3", findViewById<CheckBox>(R.id.checkbox3).isChecked)
            putBoolean("ziua_checkbox4", findViewById<CheckBox>(R.id.checkbox4).isChecked)
            putBoolean("ziua_checkbox5", findViewById<CheckBox>(R.id.checkbox5).isChecked)
            putBoolean("ziua_checkbox6", findViewById<CheckBox>(R.id.checkbox6).isChecked)
            putBoolean("ziua_checkbox7", findViewById<CheckBox>(R.id.checkbox7).isChecked)
            putBoolean("ziua_checkbox8", findViewById<CheckBox>(R.id.checkbox8).isChecked)
            putBoolean("ziua_checkbox9", findViewById<CheckBox>(R.id.checkbox9).isChecked)
            putBoolean("ziua_checkbox10", findViewById<CheckBox>(R.id.checkbox10).isChecked)
            putBoolean("ziua_checkbox11", findViewById<CheckBox>(R.id.checkbox11).isChecked)
            putBoolean("ziua_checkbox12", findViewById<CheckBox>(R.id.checkbox12).isChecked)
            putBoolean("ziua_checkbox13", findViewById<CheckBox>(R.id.checkbox13).isChecked)
            putBoolean("ziua_checkbox14", findViewById<CheckBox>(R.id.checkbox14).isChecked)
            // commit writes synchronously before onPause returns. The apply block above is
            // Kotlin's scope function, not the editor's asynchronous apply.
            commit()
        }
    }

    /**
     * Shows the builder's error message briefly; no retry is attempted.
     */
    override fun onFailure(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the current form state into strings and passes them to completeaza. Each box becomes a
     * checked-box character when ticked and the letter o otherwise.
     */
    private fun getCompleteaze(): String{
        val numeSiPrenume = findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString()
        val dataNasterii = findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString()
        val adresaLocuintei = findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString()
        val loculDeplasarii = findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.text.toString()
        val dataS = findViewById<TextInputLayout>(R.id.data).editText?.text.toString()
        val checkbox1 = if(findViewById<CheckBox>(R.id.checkbox1).isChecked) "☑" else "o"
        val checkbox2 = if(findViewById<CheckBox>(R.id.checkbox2).isChecked) "☑" else "o"
        val checkbox3 = if(findViewById<CheckBox>(R.id.checkbox3).isChecked) "☑" else "o"
        val checkbox4 = if(findViewById<CheckBox>(R.id.checkbox4).isChecked) "☑" else "o"
        val checkbox5 = if(findViewById<CheckBox>(R.id.checkbox5).isChecked) "☑" else "o"
        val checkbox6 = if(findViewById<CheckBox>(R.id.checkbox6).isChecked) "☑" else "o"
        val checkbox7 = if(findViewById<CheckBox>(R.id.checkbox7).isChecked) "☑" else "o"
        val checkbox8 = if(findViewById<CheckBox>(R.id.checkbox8).isChecked) "☑" else "o"
        val checkbox9 = if(findViewById<CheckBox>(R.id.checkbox9).isChecked) "☑" else "o"
        val checkbox10 = if(findViewById<CheckBox>(R.id.checkbox10).isChecked) "☑" else "o"
        val checkbox11 = if(findViewById<CheckBox>(R.id.checkbox11).isChecked) "☑" else "o"
        val checkbox12 = if(findViewById<CheckBox>(R.id.checkbox12).isChecked) "☑" else "o"
        val checkbox13 = if(findViewById<CheckBox>(R.id.checkbox13).isChecked) "☑" else "o"
        val checkbox14 = if(findViewById<CheckBox>(R.id.checkbox14).isChecked) "☑" else "o"
        // Argument order must match completeaza's parameters exactly. All nineteen are plain
        // Strings, so a swap would still compile.
        return completeaza(numeSiPrenume, dataNasterii, adresaLocuintei, loculDeplasarii, dataS, checkbox1, checkbox2, checkbox3, checkbox4, checkbox5, checkbox6, checkbox7, checkbox8, checkbox9, checkbox10, checkbox11, checkbox12, checkbox13, checkbox14)
    }

    /**
     * Builds and writes the PDF. Callers must have confirmed that a signature path is set, because
     * the HTML embeds that path as an image.
     */
    internal fun doPrint() {
            // Uses local time and the default locale, to the minute, so two prints in the same
            // minute get the same name.
            pdfFileName = "Declaratie - Ziua ${SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(Date())}"
            // The builder gets the HTML from getCompleteaze, an A4 page, no base URL and a
            // Declaratii folder under external storage. Its result comes back through onSuccess or
            // onFailure on this activity.
            CreatePdf(this)
                    .setPdfName(pdfFileName)
                    .openPrintDialog(openPrintDialog)
                    .setContentBaseUrl(null)
                    .setPageSize(PrintAttributes.MediaSize.ISO_A4)
                    .setFilePath("${Environment.getExternalStorageDirectory().absolutePath}/Declaratii")
                    .setContent(getCompleteaze())
                    .setCallbackListener(this)
                    .create()
    }

    /**
     * Renders the form as one HTML string. It has a centered heading, the personal fields in bold,
     * one line per reason, and a footer with the declaration date on the left and the signature
     * image on the right.
     */
    private fun completeaza(numeSiPrenume: String, dataNasterii: String, adresaLocuintei: String, loculDeplasarii: String,
                            data: String, checkbox1String: String, checkbox2String: String, checkbox3String: String,
                            checkbox4String: String, checkbox5String: String, checkbox6String: String, checkbox7String: String,
                            checkbox8String: String, checkbox9String: String, checkbox10String: String, checkbox11String: String,
                            checkbox12String: String, checkbox13String: String, checkbox14String: String): String {

        val sb = StringBuilder()
        sb.append("<h3 align=\"center\">DECLARAȚIE PE PROPRIE RĂSPUNDERE,</br>- stare de alertă-</h3>")
                .append("<p>Nume prenume: <b>$numeSiPrenume</b></p>")
                .append("<p>Data nasterii: <b>$dataNasterii</b></p>")
                .append("<p>Adresa locuintei: <b>$adresaLocuintei</b></br>")
                .append("<small><i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Se va completa adresa locuinței în care persoana locuiește în fapt, indiferent dacă este identică sau nu cu cea menționată în actul de identitate.</i></small></p>")
                .append("<p>Locul/locurile deplasării: <b>$loculDeplasarii</b><br>")
                .append("<small><i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Se vor menționa locurile în care persoana se deplasează, în ordinea în care aceasta intenționează să-și desfășoare traseul.</i></small></p>")
                .append("<p>Motivul deplasării:</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox1).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox1String).append(" ").append(findViewById<CheckBox>(R.id.checkbox1).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox1).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox2).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox2String).append(" ").append(findViewById<CheckBox>(R.id.checkbox2).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox2).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox3).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox3String).append(" ").append(findViewById<CheckBox>(R.id.checkbox3).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox3).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox4).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox4String).append(" ").append(findViewById<CheckBox>(R.id.checkbox4).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox4).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox5).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox5String).append(" ").append(findViewById<CheckBox>(R.id.checkbox5).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox5).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox6).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox6String).append(" ").append(findViewById<CheckBox>(R.id.checkbox6).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox6).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox7).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox7String).append(" ").append(findViewById<CheckBox>(R.id.checkbox7).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox7).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox8).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox8String).append(" ").append(findViewById<CheckBox>(R.id.checkbox8).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox8).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox9).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox9String).append(" ").append(findViewById<CheckBox>(R.id.checkbox9).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox9).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox10).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox10String).append(" ").append(findViewById<CheckBox>(R.id.checkbox10).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox10).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox11).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox11String).append(" ").append(findViewById<CheckBox>(R.id.checkbox11).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox11).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox12).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox12String).append(" ").append(findViewById<CheckBox>(R.id.checkbox12).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox12).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox13).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox13String).append(" ").append(findViewById<CheckBox>(R.id.checkbox13).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox13).isChecked) "</b>" else "").append("</br>")
                .append(if (findViewById<CheckBox>(R.id.checkbox14).isChecked) "<b>" else "")
                .append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(checkbox14String).append(" ").append(findViewById<CheckBox>(R.id.checkbox14).text)
                .append(if (findViewById<CheckBox>(R.id.checkbox14).isChecked) "</b>" else "").append("</br>")
                .append("</br>").append("</br>")
                .append("<div>")
                .append("<div style=\"float:left\">").append("Data declarației: ").append(data).append("</div>")
                .append("<div style=\"float:right\">")
                .append("<span style=\"\">").append("Semnatura:").append("</span>")
                .append("<img style=\"vertical-align:top\" src=\"file://${MainActivity.signaturePath}\" />")
                .append("</div>")
                .append("</div>")

        return sb.toString()

    }

    /**
     * Returns true, so callers never take a permission-request path.
     */
    internal fun checkPermission(): Boolean {
        return true
    }

    /**
     * Asks for external storage write and read access under request code 1122. The answer arrives
     * in onRequestPermissionsResult, which prints when the first permission is granted.
     */
    internal fun makeRequest() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1122)
    }

    /**
     * Runs whenever an activity started for a result returns here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only returns started with SHOW_AD_RESULT count toward AdsManager. newAction is called
        // first, then shouldShowInterstitial decides whether showAd runs.
        if (requestCode == MainApplication.SHOW_AD_RESULT) {
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial())
                AdsManager.showAd()
        }
        // Refreshes for every request code, including 1233 from the drawing screen, so a new or
        // removed signature shows at once.
        refreshSignatureImage()
    }

    /**
     * Has three outcomes. No path shows the placeholder text. A path to an existing file shows its
     * bitmap and the delete button. A path whose file is gone shows the placeholder and resets the
     * shared path to null, so the print button then asks for a signature again.
     */
    private fun refreshSignatureImage(){
        if(MainActivity.signaturePath.isNullOrEmpty()){
            findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
            findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
            findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE
        }
        else{
            val signaturePathFile = File(MainActivity.signaturePath)
            if(signaturePathFile.exists()) {
                // decodeFile returns null for an unreadable image, which leaves the preview empty
                // but still visible.
                val bitmap = BitmapFactory.decodeFile(signaturePathFile.absolutePath)
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.VISIBLE
            }
            else{
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE
                MainActivity.signaturePath = null
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            // Only the first result is checked, which for makeRequest's array is write access. The
            // request code is not compared, so any granted request starts a print.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    doPrint()
        } catch (t: Throwable) {
            Log.v("Android", t.message)
        }
        // The base call runs after the print attempt, whether or not that attempt threw.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
