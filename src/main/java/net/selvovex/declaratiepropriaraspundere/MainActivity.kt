/*
 * Collects the personal data, date and reason checkboxes for a sworn travel declaration, keeps
 * them across launches in the "Default" shared preferences, and turns them into an A4 PDF that
 * carries a drawn signature. onCreate restores the values and onPause writes them back under the
 * same keys, so each new field needs a matching pair of calls. Printing runs from btnPrint to
 * doPrint, which builds HTML through getCompleteaze and completeaza and hands it to CreatePdf. The
 * library answers through onSuccess or onFailure. The signature exists only as a file path in the
 * companion object, and refreshSignatureImage keeps the preview, the hint text and the delete
 * button in step with whether that file exists.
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
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.uttampanchasara.pdfgenerator.CreatePdf
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements the library's callback interface so that CreatePdf reports back to onSuccess and
 * onFailure on this instance.
 */
class MainActivity : AppCompatActivity(),  CreatePdf.PdfCallbackListener {

    companion object {
        /**
         * Path of the signature image file. Being in the companion object, it outlives any one
         * activity instance. Null or empty means no signature, and the print button calls doPrint
         * only when it is non-empty.
         */
        var signaturePath: String? = null

        /**
         * The saved declaration date, or null when it is empty, unreadable or before today, so
         * that today's date stays in the field. A date picked for a later day is kept.
         */
        fun keptDate(saved: String?): String? {
            // Both the saved text and today's date go through this one pattern, so the comparison
            // is between midnights. SimpleDateFormat is lenient by default, so a text with day 31
            // in month 2 rolls over into early March instead of failing.
            val format = SimpleDateFormat("d/M/yyyy")
            val day = format.parse(saved.orEmpty(), ParsePosition(0)) ?: return null
            // Formatting and reparsing Date() drops the time of day. A saved date equal to today
            // is therefore not "before" and is kept, while any earlier day makes the function
            // return null.
            return saved.takeUnless { day.before(format.parse(format.format(Date()))) }
        }
    }

    /**
     * Passed to CreatePdf in doPrint. The print button sets it to false right before calling
     * doPrint.
     */
    var openPrintDialog = false

    /**
     * Set by doPrint to the name handed to the library for the PDF being written.
     */
    private var pdfFileName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        despre.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        // Writes today's date as day/month/year without zero padding. Calendar months start at 0,
        // hence the +1: the fifth day of March becomes 5/3/ followed by the year, the same
        // d/M/yyyy shape that keptDate parses.
        Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            data.editText?.setText("${get(Calendar.DAY_OF_MONTH)}/${get(Calendar.MONTH)+1}/${get(Calendar.YEAR)}")
        }

        // The dialog always opens on today's date rather than on the date already in the field,
        // and the chosen date is written back in the same d/M/yyyy shape.
        datePicker.setOnClickListener { _ ->
            val listener = DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                data.editText?.setText("$dayOfMonth/${month+1}/$year")
            }

            Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()

                DatePickerDialog(this@MainActivity, listener, this.get(Calendar.YEAR), this.get(Calendar.MONTH), this.get(Calendar.DAY_OF_MONTH)).show()
            }


        }

        // Works like the declaration date picker but fills the birth date, and it also starts on
        // today's date.
        datePickerDataNasterii.setOnClickListener { _ ->
            val listener = DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                dataNasterii.editText?.setText("$dayOfMonth/${month+1}/$year")
            }

            Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()

                DatePickerDialog(this@MainActivity, listener, this.get(Calendar.YEAR), this.get(Calendar.MONTH), this.get(Calendar.DAY_OF_MONTH)).show()
            }


        }

        info_imageView.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        // Because checkPermission returns true, this always opens the saved declarations list. The
        // request code SHOW_AD_RESULT lets onActivityResult tell this return apart from the
        // signature screen.
        btnDeclaratiileMele.setOnClickListener {
            if (checkPermission()) {
                startActivityForResult(Intent(this, DeclaratiileMeleActivity::class.java), MainApplication.SHOW_AD_RESULT)
            }
        }
        // A signature is required first. Without one, a snackbar offers to open
        // DrawSignatureActivity under request code 1233, and onActivityResult then refreshes the
        // signature preview.
        btnPrint.setOnClickListener {
            openPrintDialog = false
            if (checkPermission()) {
                if (!signaturePath.isNullOrEmpty()) {
                    doPrint()
                } else {
                    Snackbar.make(background, "Trebuie sa semnezi documentul inainte!", Snackbar.LENGTH_LONG).setAction("SEMNEAZA") {
                        startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
                    }.show()
                }
            }
        }

        // Clears the name, birth date, home address and declaration date, and unticks the four
        // reasons. onPause saves the emptied date; on the next start keptDate rejects the empty
        // text, so today's date is shown again.
        btnReset.setOnClickListener {
            numeSiPrenume.editText?.setText("")
            dataNasterii.editText?.setText("")
            adresaLocuintei.editText?.setText("")
            data.editText?.setText("")
            checkbox1.isChecked = false
            checkbox2.isChecked = false
            checkbox3.isChecked = false
            checkbox4.isChecked = false
        }

        // Uses the same file and mode as onPause, which writes these keys back. A key that was
        // never saved reads as an empty string or false.
        val sharedPreferences = this.applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE)

        numeSiPrenume.editText?.setText(sharedPreferences.getString("numeSiPrenume", ""))
        adresaLocuintei.editText?.setText(sharedPreferences.getString("adresaLocuintei", ""))
        resedinta.editText?.setText(sharedPreferences.getString("resedinta", ""))
        dataNasterii.editText?.setText(sharedPreferences.getString("dataNasterii", ""))
        localitatea.editText?.setText(sharedPreferences.getString("localitatea", ""))
        institutia.editText?.setText(sharedPreferences.getString("institutia", ""))
        sediul.editText?.setText(sharedPreferences.getString("sediul", ""))
        punctDeLUcru.editText?.setText(sharedPreferences.getString("punctDeLUcru", ""))
        // Only a saved date from today on replaces the date written above.
        keptDate(sharedPreferences.getString("data", ""))?.let { data.editText?.setText(it) }
        // The checkbox1 listener is attached only at the end of onCreate, so restoring its state
        // here does not fire it. refreshCheckbox1 is called explicitly below instead.
        checkbox1.isChecked = sharedPreferences.getBoolean("checkbox1", false)
        checkbox2.isChecked = sharedPreferences.getBoolean("checkbox2", false)
        checkbox3.isChecked = sharedPreferences.getBoolean("checkbox3", false)
        checkbox4.isChecked = sharedPreferences.getBoolean("checkbox4", false)
        val wasDialogShow = sharedPreferences.getBoolean("wasDialogShow", false)

        // Tapping either the preview or its hint text opens the drawing screen with the same
        // request code that the print snackbar uses.
        semnaturaImageView.setOnClickListener{
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        semnaturaTextView.setOnClickListener{
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }

        // Deleting the file does not clear signaturePath itself. refreshSignatureImage then finds
        // the file missing and sets the path to null. A null path makes the File constructor
        // throw, and the empty catch leaves the screen unchanged.
        deleteImage.setOnClickListener {
            try {
                val file = File(signaturePath)
                if (file.exists()) {
                    file.delete()
                }
                refreshSignatureImage()
            } catch (ex: Throwable) { }

        }

        // Runs after the restore, so the signature preview and the three employer fields match the
        // restored state before the user sees the form.
        refreshSignatureImage()
        refreshCheckbox1()

        checkbox1.setOnCheckedChangeListener { buttonView, isChecked ->
            refreshCheckbox1()
        }
    }

    /**
     * Enables the institution, office and workplace fields only while the first reason is ticked,
     * and shows them at half opacity otherwise. Their text is kept either way, and completeaza
     * prints it regardless.
     */
    private fun refreshCheckbox1() {
        if (!checkbox1.isChecked) {
            institutia.isEnabled = false
            institutia.alpha = 0.5f
            sediul.isEnabled = false
            sediul.alpha = 0.5f
            punctDeLUcru.isEnabled = false
            punctDeLUcru.alpha = 0.5f
        }
        else {
            institutia.isEnabled = true
            institutia.alpha = 1.0f
            sediul.isEnabled = true
            sediul.alpha = 1.0f
            punctDeLUcru.isEnabled = true
            punctDeLUcru.alpha = 1.0f
        }
    }

    /**
     * This is the library callback once the PDF is written. The authority must equal the
     * FileProvider declared as the package name plus ".provider", or getUriForFile throws, which is
     * logged and told in a toast.
     */
    override fun onSuccess(filePath: String) {
        // The toast shows the full path the library wrote to, before the viewer is opened.
        Toast.makeText(this, "Destinatia Pdf-ului: $filePath", Toast.LENGTH_LONG).show()
        try {
            val photoURI = FileProvider.getUriForFile(
                this,
                applicationContext.packageName.toString() + ".provider",
                File(filePath)
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(photoURI,"application/pdf")
            // Assigning flags replaces any earlier ones, so the read grant has to be added after
            // this line, not before.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // With no app able to view a PDF, startActivity throws and the catch shows the toast
            // about a missing reader. The signature is then kept, because the delete click below
            // is skipped.
            startActivity(intent)
            // The signature is discarded once the PDF has been opened
            deleteImage.performClick()
        } catch (e:Throwable){
            Log.v("Android", e.message.toString())
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Saves every field each time the activity leaves the foreground, so the values survive the
     * process being killed. commit writes synchronously, before onPause returns.
     */
    override fun onPause() {
        super.onPause()


        val editor = this.applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE).edit()

        editor.putString("numeSiPrenume", numeSiPrenume.editText?.text.toString())
        editor.putString("adresaLocuintei", adresaLocuintei.editText?.text.toString())
        editor.putString("dataNasterii", dataNasterii.editText?.text.toString())
        editor.putString("resedinta", resedinta.editText?.text.toString())
        editor.putString("localitatea", localitatea.editText?.text.toString())
        editor.putString("institutia", institutia.editText?.text.toString())
        editor.putString("sediul", sediul.editText?.text.toString())
        editor.putString("punctDeLUcru", punctDeLUcru.editText?.text.toString())
        editor.putString("dataNasterii", dataNasterii.editText?.text.toString())
        editor.putString("data", data.editText?.text.toString())
        editor.putBoolean("checkbox1", checkbox1.isChecked)
        editor.putBoolean("checkbox2", checkbox2.isChecked)
        editor.putBoolean("checkbox3", checkbox3.isChecked)
        editor.putBoolean("checkbox4", checkbox4.isChecked)

        editor.commit()

    }

    /**
     * Shows the library's error text unchanged. The signature is not deleted on this path, so the
     * user can print again with it.
     */
    override fun onFailure(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads each field again by view id and turns the four checkboxes into "☑" when ticked or "o"
     * when not, then passes all thirteen values to completeaza in order. If a layout has no
     * EditText, the ?. call yields null and toString turns it into the text "null".
     */
    private fun getCompleteaze():String {
        with(findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString()){
            val numeSiPrenume = this
            with(findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString()){
                val dataNasterii = this
                with(findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString()){
                    val adresaLocuintei = this
                    with(findViewById<TextInputLayout>(R.id.resedinta).editText?.text.toString()){
                        val resedinta = this
                        with(findViewById<TextInputLayout>(R.id.localitatea).editText?.text.toString()){
                            val localitatea = this
                            with(findViewById<TextInputLayout>(R.id.data).editText?.text.toString()){
                                val dataDeAzi = this
                                // Each nested with only binds its receiver to a local name. The
                                // innermost block returns, so no outer block ever reaches its end.
                                with(if (findViewById<CheckBox>(R.id.checkbox1).isChecked) "☑" else "o"){
                                    val checkbox1 = this
                                    with(findViewById<TextInputLayout>(R.id.institutia).editText?.text.toString()){
                                        val institutia = this
                                        with(findViewById<TextInputLayout>(R.id.sediul).editText?.text.toString()){
                                            val sediu = this
                                            with(findViewById<TextInputLayout>(R.id.punctDeLUcru).editText?.text.toString()){
                                                val puncte = this
                                                with(if (findViewById<CheckBox>(R.id.checkbox2).isChecked) "☑" else "o"){
                                                    val checkbox2 = this
                                                    with(if (findViewById<CheckBox>(R.id.checkbox3).isChecked) "☑" else "o"){
                                                        val checkbox3 = this
                                                        with(if (findViewById<CheckBox>(R.id.checkbox4).isChecked) "☑" else "o"){
                                                            val checkbox4 = this
                                                            return completeaza(numeSiPrenume, dataNasterii, adresaLocuintei, resedinta, localitatea, dataDeAzi, checkbox1, institutia, sediu, puncte, checkbox2, checkbox3, checkbox4)

                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * The name carries the current date and time to the minute, with a dot between hour and minute
     * (14:05 gives "14.05"), so two prints in the same minute get the same name. The month
     * abbreviation follows the device's default locale.
     */
    fun doPrint( ) {
        pdfFileName = "Declaratie - Noapte " + SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(
            Date()
        )

        // The library is configured in one chain, and create() starts writing into a Declaratii
        // folder at the root of external storage. The result arrives later through onSuccess or
        // onFailure, because this activity is the callback listener.
        CreatePdf(this)
            .setPdfName(pdfFileName)
            .openPrintDialog(openPrintDialog)
            .setContentBaseUrl(null)
            .setPageSize(PrintAttributes.MediaSize.ISO_A4)
            .setFilePath(Environment.getExternalStorageDirectory().absolutePath + "/Declaratii")

            .setContent(getCompleteaze())
            .setCallbackListener(this)
            .create()
    }

    /**
     * Builds the HTML page for the PDF: a heading, the person's data in bold, the legal statement,
     * then one paragraph per reason. Each reason line starts with the mark passed in and the
     * checkbox's own label text, and a ticked reason is also wrapped in bold. Field values are
     * inserted exactly as typed.
     */
    private fun completeaza(numeSiPrenume:String, dataNasterii:String, adresaLocuintei: String, resedinta: String, localitatea: String, data: String, checkbox1String: String, institutia: String, sediu: String, puncte: String, checkbox2String: String, checkbox3String: String, checkbox4String: String): String = buildString() {
        append("<h3 align=\"center\">DECLARAȚIE PE PROPRIE RĂSPUNDERE</h3>")
        append("<p>Subsemnatul/a: <b>$numeSiPrenume</b></p>")
        append("<p>domiciliat/ă în: <b>$adresaLocuintei</b></br>")
        append("<p>cu reședința în fapt în: <b>$resedinta</b></br>")
        append("<p>născut/ă în data de: <b>$dataNasterii</b>, în localitatea <b>$localitatea</b></br>")
        append("<p></b></br>")
        append("<small>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;declar pe proprie răspundere, cunoscând prevederile articolului 326 din Codul Penal privind falsul\nîn declarații, că mă deplasez în afara locuinței, în intervalul orar 22.00 – 05.00, din următorul/\nurmătoarele motive:.</small></p>")

        // The first reason also carries the institution, head office and workplace addresses,
        // which are printed whether it is ticked or not.
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked)
            append("<b>")
        append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox1String ")
        append("${findViewById<CheckBox>(R.id.checkbox1).text} ")
        append(institutia)
        append("</br>")
        append("cu sediul in $sediu</br>")
        append("și cu punct/e de lucru la următoarele adrese: $puncte</br>")
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked)
            append("</b>")

        append("</br>")
        append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked)
            append("<b>")
        append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox2String ")
        append("${findViewById<CheckBox>(R.id.checkbox2).text}")
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked)
            append("</b>")
        append("</br>")
        append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked)
            append("<b>")
        append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox3String ")
        append("${findViewById<CheckBox>(R.id.checkbox3).text}")
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked)
            append("</b>")
        append("</br>")
        append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked)
            append("<b>")
        append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox4String ")
        append("${findViewById<CheckBox>(R.id.checkbox4).text}")
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked)
            append("</b>")
        append("</br>")
        append("</br>")
        append("</br>")
        append("</br>")
        append("</br>")
        append("<div>")
        append("<div style=\"float:left\">Data declarației: $data</div>")
        append("<div style=\"float:right\"><span style=\"\">Semnatura:</span><img style=\"vertical-align:top\" src=\"file://$signaturePath\" /></div></div>")
        append("</br></br></br></br></br></br></br></br>")
        append("<p><small>*Declarația pe propria răspundere poate fi scrisă de mână, cu condiția preluării tuturor elementelor prezentate mai sus.</br>**Declarația pe propria răspundere poate fi stocată și prezentată pentru control pe dispozitive electronice mobile, cu condiția ca pe documentul prezentat să existe semnătura olografă a persoanei care folosește Declarația și data pentru care este valabilă declarația.</small></p>")

    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            1122)
    }

    /**
     * Any returning activity refreshes the signature preview, since the drawing screen may have
     * changed the file. Only a return from the declarations list also calls AdsManager.newAction
     * and shows an ad when shouldShowInterstitial allows it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MainApplication.SHOW_AD_RESULT) {
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial()) {
                AdsManager.showAd()
            }
        }
        refreshSignatureImage()
    }

    /**
     * Handles three cases: no path, a path whose file exists, and a path whose file is gone. Only
     * the middle case shows the image and the delete button. The last case also resets
     * signaturePath to null, which is how deleting the file clears the signature.
     */
    private fun refreshSignatureImage() {
        if (signaturePath.isNullOrEmpty()){
            semnaturaImageView.setImageBitmap(null)
            semnaturaImageView.visibility = View.GONE
            semnaturaTextView.visibility = View.VISIBLE
            deleteImage.visibility = View.GONE
        } else {
            val imgFile = File(signaturePath)
            if (imgFile.exists()) {
                // decodeFile loads the whole image at full size, and a null result just leaves the
                // view empty.
                val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                semnaturaImageView.setImageBitmap(myBitmap)
                semnaturaImageView.visibility = View.VISIBLE
                semnaturaTextView.visibility = View.GONE
                deleteImage.visibility = View.VISIBLE
            }
            else {
                semnaturaImageView.setImageBitmap(null)
                semnaturaImageView.visibility = View.GONE
                semnaturaTextView.visibility = View.VISIBLE
                deleteImage.visibility = View.GONE
                signaturePath = null
            }
        }
    }

    /**
     * If the first permission in any request is granted, printing starts, whatever the request
     * code. Exceptions from doPrint are logged and then dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPrint()
            }
        }
        catch (e:Throwable){ Log.v("Android", e.message) }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    // Storage permission is not checked; printing is always allowed
    fun checkPermission(): Boolean {
        return true
    }



}
