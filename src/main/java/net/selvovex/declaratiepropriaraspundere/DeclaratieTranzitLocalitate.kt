/*
 * Collects a transit declaration form (name, birth date, home address, the localities crossed in
 * transit and the declaration date) and renders it as HTML into an A4 PDF. Field values are kept in
 * the private "Default" shared preferences under keys prefixed tranzit_, restored in onCreate and
 * written back in onPause. A print runs only when MainActivity.signaturePath is set.
 */
package net.selvovex.declaratiepropriaraspundere

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.uttampanchasara.pdfgenerator.CreatePdf

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DeclaratieTranzitLocalitate : AppCompatActivity(), CreatePdf.PdfCallbackListener {

    /**
     * doPrint sets this on each print. The timestamp goes down to the minute, so two prints in the
     * same minute get the same name.
     */
    private var pdfFileName: String = ""
    /**
     * This is passed to CreatePdf.openPrintDialog. The Print button sets it to false before every
     * print, so a value set elsewhere does not carry into a button print.
     */
    var openPrintDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_declaratie_tranzit)

        findViewById<Button>(R.id.despre).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Today is written as day/month/year with no zero padding, and the month gets +1 because
        // Calendar.MONTH is zero-based. For example, 5 March 2021 becomes "5/3/2021", the same
        // format FormSteps.useForm expects.
        findViewById<TextInputLayout>(R.id.data).editText?.setText("" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR))
        findViewById<ImageView>(R.id.datePicker).setOnClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.data).editText?.setText("" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year)
            }
            // This local calendar hides the outer one and is read again on every tap. The dialog
            // therefore always opens on today, not on the date already in the field.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        // The birth-date dialog also opens on today. FormSteps picks year 1985, month 6, day 12
        // and expects "12/7/1985" because of the same +1.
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
            // On return, onActivityResult counts an AdsManager action for SHOW_AD_RESULT and
            // refreshes the signature preview. This matters because the signature file can
            // disappear while the list screen is open.
            startActivityForResult(Intent(this, DeclaratiileMeleActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }
        findViewById<Button>(R.id.btnPrint).setOnClickListener {
            openPrintDialog = false
            // An empty path counts as unsigned. Both the snackbar action and the signature views
            // start DrawSignatureActivity with request 1233. onActivityResult never checks that
            // code, but it refreshes the preview after any return.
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
        // Reset clears all five fields, including the date, but leaves the signature alone. The
        // next onPause then saves these empty strings.
        findViewById<Button>(R.id.btnReset).setOnClickListener{
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText("")
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText("")
            findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.data).editText?.setText("")
        }
        // Runs after the default date above; a saved tranzit_data from today on replaces today.
        applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE).apply {
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText(getString("tranzit_numeSiPrenume", ""))
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText(getString("tranzit_dataNasterii", ""))
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText(getString("tranzit_adresaLocuintei", ""))
            findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.setText(getString("tranzit_loculDeplasarii", ""))
            MainActivity.keptDate(getString("tranzit_data", ""))?.let { findViewById<TextInputLayout>(R.id.data).editText?.setText(it) }
        }
        // The image preview and the text prompt both open the same signature screen. Only one of
        // them is visible at a time, as refreshSignatureImage decides.
        findViewById<ImageView>(R.id.semnaturaImageView).setOnClickListener {
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        findViewById<TextView>(R.id.semnaturaTextView).setOnClickListener {
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        findViewById<ImageView>(R.id.deleteImage).setOnClickListener {
            try {
                // Deleting the file is what clears MainActivity.signaturePath:
                // refreshSignatureImage finds the file gone and sets the path to null. If the path
                // is null, the File constructor throws, and the catch skips the refresh.
                File(MainActivity.signaturePath).let { if(it.exists()) it.delete() }
                refreshSignatureImage()
            } catch (t: Throwable) {
            }
        }
        // The preview starts from MainActivity.signaturePath, which is shared process-wide. A
        // signature made on another form therefore shows here too.
        refreshSignatureImage()
    }

    /**
     * Opens the written PDF in an external viewer and then deletes the signature, so every new PDF
     * needs a fresh signature.
     */
    override fun onSuccess(filePath: String) {
        try {
            // The authority must match the FileProvider declared for "<package>.provider". If the
            // file lies outside that provider's roots, this throws and ends in the same toast
            // below.
            val uri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.provider", File(filePath))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // If no app handles ACTION_VIEW for application/pdf, this throws before the next line
            // runs. The signature is then kept and the user sees the no-reader toast.
            startActivity(intent)
            // This reuses the delete handler so the signature file is removed and the preview
            // returns to the prompt. The test helper print asserts that the path is null
            // afterwards.
            findViewById<ImageView>(R.id.deleteImage).performClick()
        } catch (t: Throwable) {
            Log.v("Android", t.message.toString())
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onPause() {
        super.onPause()
        // All five fields are saved, including empty ones, so a reset screen reopens empty. commit
        // writes synchronously before the pause finishes.
        applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE).edit().apply {
            putString("tranzit_numeSiPrenume", findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString())
            putString("tranzit_dataNasterii", findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString())
            putString("tranzit_adresaLocuintei", findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString())
            putString("tranzit_loculDeplasarii", findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.text.toString())
            putString("tranzit_data", findViewById<TextInputLayout>(R.id.data).editText?.text.toString())
            commit()
        }
    }

    override fun onFailure(errorMsg: String) {
        // This shows CreatePdf's own message. aFailedPrintIsToldAndKeepsTheSignature expects it to
        // mention "Declaratii" when that path is a file, and onSuccess never runs, so the
        // signature survives.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    private fun getCompleteaze(): String{
        // The fields are read at print time, in the same order as completeaza's parameters.
        val numeSiPrenume = findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString()
        val dataNasterii = findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString()
        val adresaLocuintei = findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString()
        val loculDeplasarii = findViewById<TextInputLayout>(R.id.loculDeplasarii).editText?.text.toString()
        val dataS = findViewById<TextInputLayout>(R.id.data).editText?.text.toString()
        return completeaza(numeSiPrenume, dataNasterii, adresaLocuintei, loculDeplasarii, dataS)
    }

    /**
     * Builds and writes the PDF. Callers must have confirmed that a signature path is set, because
     * the HTML embeds that path as an image.
     */
    internal fun doPrint() {
            // The month abbreviation from MMM follows the default locale. For example, an English
            // locale gives "Declaratie - Tranzit 05-Mar-2021 - 14.30". The list screen test relies
            // on the "Declaratie - Tranzit" prefix.
            pdfFileName = "Declaratie - Tranzit ${SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(Date())}"
            // The page size is ISO A4, which the tests check as 595 by 842 points. The files go to
            // Declaratii on external storage, the folder DeclaratiileMeleActivity lists.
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

    private fun completeaza(numeSiPrenume: String, dataNasterii: String, adresaLocuintei: String, loculDeplasarii: String,
                            data: String): String {

        val sb = StringBuilder()
        sb.append("<h3 align=\"center\">DECLARAȚIE PE PROPRIE RĂSPUNDERE</h3>")
                .append("<p>Nume prenume: <b>$numeSiPrenume</b></p>")
                .append("<p>Data nasterii: <b>$dataNasterii</b></p>")
                .append("<p>Adresa locuintei: <b>$adresaLocuintei</b></p>")
                .append("<p>Localitatea/localitățile tranzitate: <b>$loculDeplasarii</b></p>")
                .append("<p>Declar pe propria răspundere că doar tranzitez localitatea/localitățile de mai sus.</p>")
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the list screen's return counts toward ads. The refresh below runs for every
        // request and result code, including a cancelled signature screen.
        if (requestCode == MainApplication.SHOW_AD_RESULT) {
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial())
                AdsManager.showAd()
        }
        refreshSignatureImage()
    }

    /**
     * There are three cases. With no path, the prompt shows. With a path and an existing file, the
     * decoded image and the delete icon show. With a path but no file, the prompt shows and the
     * path is cleared.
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
                // Clearing the path here makes Print ask for a signature again, as
                // aDroppedOrMissingSignatureIsAskedForAgain checks after deleting the file behind
                // the form's back.
                MainActivity.signaturePath = null
            }
        }
    }
}
