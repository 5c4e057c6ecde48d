/*
 * Turns a quarantine travel form into a PDF declaration, then opens it in a PDF viewer. onCreate
 * restores the form from the "Default" shared preferences and connects the buttons, and onPause
 * writes every field back under the same "carantinare_" keys. Printing runs doPrint, then
 * getCompleteaze, then completeaza to build HTML, which the CreatePdf builder renders; the result
 * returns through onSuccess or onFailure. The signature image path lives in the shared
 * MainActivity.signaturePath: the signing screen is opened with request code 1233,
 * refreshSignatureImage reads the path, and deleting the image or finishing a print clears it.
 */
package net.selvovex.declaratiepropriaraspundere

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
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
import android.widget.DatePicker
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
 * The activity is the form screen and also the PDF builder's callback listener, so it receives
 * onSuccess and onFailure for the document it starts in doPrint.
 */
class DeclaratieCarantinareTimisActivity : AppCompatActivity(), CreatePdf.PdfCallbackListener {
    /**
     * Rebuilt from the current time on every doPrint call and given to the builder as the document
     * name; nothing else reads it.
     */
    private var pdfFileName = ""
    /**
     * Passed to the builder's openPrintDialog in doPrint. The print button sets it to false before
     * each run.
     */
    var openPrintDialog = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_declaratie_carantinare_timis)

        // Opens the about screen without a request code, so returning from it gives no ad action.
        findViewById<Button>(R.id.despre).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@DeclaratieCarantinareTimisActivity, AboutActivity::class.java))
            }
        })

        // Today's date is written as day/month/year without zero padding. Calendar.MONTH is
        // zero-based, so one is added: month index 0 is written as 1.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        val dateField = findViewById<TextInputLayout>(R.id.data)
        dateField.editText?.setText(calendar.get(Calendar.DAY_OF_MONTH).toString() + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR))
        findViewById<ImageView>(R.id.datePicker).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener fills the declaration date field in the same d/M/yyyy form as the
                // default above, adding one to the zero-based month the picker reports.
                val dateListener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        val dateField = findViewById<TextInputLayout>(R.id.data)
                        dateField.editText?.setText(dayOfMonth.toString() + "/" + (month + 1) + "/" + year)
                    }
                }
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                // The picker always opens on today's date, not on the date already in the field.
                val dialog = DatePickerDialog(this@DeclaratieCarantinareTimisActivity, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }
        })


        // This picker fills the birth date field with the same d/M/yyyy formatting. It also opens
        // on today, so the user has to scroll back to a birth year.
        findViewById<ImageView>(R.id.datePickerDataNasterii).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dateListener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        val dateField = findViewById<TextInputLayout>(R.id.dataNasterii)
                        dateField.editText?.setText(dayOfMonth.toString() + "/" + (month + 1) + "/" + year)
                    }
                }
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                val dialog = DatePickerDialog(this@DeclaratieCarantinareTimisActivity, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }
        })


        findViewById<ImageView>(R.id.info_imageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@DeclaratieCarantinareTimisActivity, AboutActivity::class.java))
            }
        })
        findViewById<Button>(R.id.btnDeclaratiileMele).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This request code is the one onActivityResult tests before counting an ad
                // action, so returning from this screen may show an interstitial.
                startActivityForResult(Intent(this@DeclaratieCarantinareTimisActivity, DeclaratiileMeleActivity::class.java), MainApplication.SHOW_AD_RESULT)
            }
        })
        findViewById<Button>(R.id.btnPrint).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is reset before every print so that doPrint passes false to the
                // builder, whatever it held before.
                openPrintDialog = false;
                if (checkPermission()) {
                    // A PDF is only built once a signature path is set; a null or empty path
                    // counts as unsigned.
                    if (MainActivity.signaturePath == null || MainActivity.signaturePath!!.length == 0) {
                        // The snackbar's action opens the signing screen with request code 1233.
                        // Its result reaches onActivityResult, which refreshes the signature
                        // preview, and the user then presses print again.
                        val sb = Snackbar.make(
                            findViewById<ConstraintLayout>(R.id.background),
                            "Trebuie sa semnezi documentul inainte!",
                            Snackbar.LENGTH_LONG
                        )
                            .setAction("SEMNEAZA", object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startActivityForResult(
                                        Intent(
                                            this@DeclaratieCarantinareTimisActivity,
                                            DrawSignatureActivity::class.java
                                        ), 1233
                                    )
                                }
                            })
                        sb.show()
                    } else {
                        doPrint()
                    }
                }
            }
        })

        // Clears the three text fields, the declaration date and all sixteen checkboxes, but
        // leaves the signature. The cleared values reach storage only when onPause next runs.
        findViewById<Button>(R.id.btnReset).setOnClickListener(View.OnClickListener {
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText("")
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText("")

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
            findViewById<CheckBox>(R.id.checkbox15).isChecked = false
            findViewById<CheckBox>(R.id.checkbox16).isChecked = false
        })

        // Restores what onPause last saved. Each key here must match the one written in onPause,
        // or a field silently comes back empty or unchecked.
        val sharedPreferences = applicationContext.getSharedPreferences("Default", Activity.MODE_PRIVATE)
        findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText(sharedPreferences.getString("carantinare_numeSiPrenume", ""))
        findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText(sharedPreferences.getString("carantinare_dataNasterii", ""))
        findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText(sharedPreferences.getString("carantinare_adresaLocuintei", ""))


        // This runs after today's date was written at the top of onCreate; only a stored date from
        // today on replaces it.
        MainActivity.keptDate(sharedPreferences.getString("carantinare_data", ""))?.let { findViewById<TextInputLayout>(R.id.data).editText?.setText(it) }
        // A checkbox with no stored value, such as on first launch, starts unchecked.
        findViewById<CheckBox>(R.id.checkbox1).isChecked = sharedPreferences.getBoolean("carantinare_checkbox1", false)
        findViewById<CheckBox>(R.id.checkbox2).isChecked = sharedPreferences.getBoolean("carantinare_checkbox2", false)
        findViewById<CheckBox>(R.id.checkbox3).isChecked = sharedPreferences.getBoolean("carantinare_checkbox3", false)
        findViewById<CheckBox>(R.id.checkbox4).isChecked = sharedPreferences.getBoolean("carantinare_checkbox4", false)
        findViewById<CheckBox>(R.id.checkbox5).isChecked = sharedPreferences.getBoolean("carantinare_checkbox5", false)
        findViewById<CheckBox>(R.id.checkbox6).isChecked = sharedPreferences.getBoolean("carantinare_checkbox6", false)
        findViewById<CheckBox>(R.id.checkbox7).isChecked = sharedPreferences.getBoolean("carantinare_checkbox7", false)
        findViewById<CheckBox>(R.id.checkbox8).isChecked = sharedPreferences.getBoolean("carantinare_checkbox8", false)
        findViewById<CheckBox>(R.id.checkbox9).isChecked = sharedPreferences.getBoolean("carantinare_checkbox9", false)
        findViewById<CheckBox>(R.id.checkbox10).isChecked = sharedPreferences.getBoolean("carantinare_checkbox10", false)
        findViewById<CheckBox>(R.id.checkbox11).isChecked = sharedPreferences.getBoolean("carantinare_checkbox11", false)
        findViewById<CheckBox>(R.id.checkbox12).isChecked = sharedPreferences.getBoolean("carantinare_checkbox12", false)
        findViewById<CheckBox>(R.id.checkbox13).isChecked = sharedPreferences.getBoolean("carantinare_checkbox13", false)
        findViewById<CheckBox>(R.id.checkbox14).isChecked = sharedPreferences.getBoolean("carantinare_checkbox14", false)
        findViewById<CheckBox>(R.id.checkbox15).isChecked = sharedPreferences.getBoolean("carantinare_checkbox15", false)
        findViewById<CheckBox>(R.id.checkbox16).isChecked = sharedPreferences.getBoolean("carantinare_checkbox16", false)

        // Tapping the signature preview opens the signing screen with the same request code 1233
        // that the print button's snackbar uses.
        findViewById<ImageView>(R.id.semnaturaImageView).setOnClickListener(View.OnClickListener {
            startActivityForResult(
                Intent(
                    this@DeclaratieCarantinareTimisActivity,
                    DrawSignatureActivity::class.java
                ), 1233
            )
        })
        // The placeholder text opens the same signing screen. Only one of it and the preview is
        // visible at a time, as refreshSignatureImage sets.
        findViewById<TextView>(R.id.semnaturaTextView).setOnClickListener(View.OnClickListener {
            startActivityForResult(
                Intent(
                    this@DeclaratieCarantinareTimisActivity,
                    DrawSignatureActivity::class.java
                ), 1233
            )
        })


        // Deletes the signature file, and refreshSignatureImage then sees the missing file and
        // sets MainActivity.signaturePath to null. Any exception thrown while building or deleting
        // the file is swallowed, and the refresh is then skipped. onSuccess triggers this same
        // handler through performClick.
        findViewById<ImageView>(R.id.deleteImage).setOnClickListener(View.OnClickListener {
            try {
                val file = File(MainActivity.signaturePath)
                if (file.exists()) {
                    file.delete()
                }
                refreshSignatureImage()
            } catch (th: Throwable) {

            }

        })


        // Runs after the layout and the stored values are in place, so the preview, placeholder
        // and delete icon match the current shared signature path.
        refreshSignatureImage()

        refreshCheckbox13()

        findViewById<CheckBox>(R.id.checkbox13).setOnCheckedChangeListener { compoundButton, b ->
            refreshCheckbox13()
        }
    }

    private fun refreshCheckbox13() {

    }

    /**
     * Called by the PDF builder with the path of the written file. It wraps that path in a content
     * URI so another app can open it.
     */
    override fun onSuccess(filePath: String) {
        try {
            // The authority must equal the provider declared as packageName + ".provider".
            // getUriForFile throws if the file lies outside that provider's configured paths. Any
            // such failure is logged and told in a toast, and no viewer opens.
            val path: Uri = FileProvider.getUriForFile(
                this,
                applicationContext.packageName.toString() + ".provider",
                File(filePath)
            )
            // ACTION_VIEW with the "application/pdf" type asks the system for an app that can
            // display PDFs. If none exists, startActivity throws and the catch below handles it.
            val pdfIntent = Intent(Intent.ACTION_VIEW)
            pdfIntent.setDataAndType(path, "application/pdf")
            // setFlags replaces every flag set before it, so it must come before addFlags. In the
            // reverse order the read grant would be lost and the viewer could not open the URI.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(pdfIntent)

            // After the viewer is launched, the signature file is deleted through the delete
            // icon's handler, so each signature is used for one document. If startActivity throws,
            // this line is skipped and the signature is kept.
            findViewById<ImageView>(R.id.deleteImage).performClick()

        } catch (th: Throwable) {
            Log.v("Android", th.message.toString())
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Saves the whole form each time the screen leaves the foreground, including after a reset, so
     * onCreate can restore it next time.
     */
    override fun onPause() {
        super.onPause()

        val sharedPreferences = applicationContext.getSharedPreferences("Default", Activity.MODE_PRIVATE)
        val edit = sharedPreferences.edit()

        edit.putString("carantinare_numeSiPrenume", findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString())
        edit.putString("carantinare_dataNasterii", findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString())
        edit.putString("carantinare_adresaLocuintei", findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString())

        // The declaration date is saved as typed. Whether onCreate uses it again depends on the
        // stored-date check there.
        edit.putString("carantinare_data", findViewById<TextInputLayout>(R.id.data).editText?.text.toString())
        edit.putBoolean("carantinare_checkbox1", findViewById<CheckBox>(R.id.checkbox1).isChecked)
        edit.putBoolean("carantinare_checkbox2", findViewById<CheckBox>(R.id.checkbox2).isChecked)
        edit.putBoolean("carantinare_checkbox3", findViewById<CheckBox>(R.id.checkbox3).isChecked)
        edit.putBoolean("carantinare_checkbox4", findViewById<CheckBox>(R.id.checkbox4).isChecked)
        edit.putBoolean("carantinare_checkbox5", findViewById<CheckBox>(R.id.checkbox5).isChecked)
        edit.putBoolean("carantinare_checkbox6", findViewById<CheckBox>(R.id.checkbox6).isChecked)
        edit.putBoolean("carantinare_checkbox7", findViewById<CheckBox>(R.id.checkbox7).isChecked)
        edit.putBoolean("carantinare_checkbox8", findViewById<CheckBox>(R.id.checkbox8).isChecked)
        edit.putBoolean("carantinare_checkbox9", findViewById<CheckBox>(R.id.checkbox9).isChecked)
        edit.putBoolean("carantinare_checkbox10", findViewById<CheckBox>(R.id.checkbox10).isChecked)
        edit.putBoolean("carantinare_checkbox11", findViewById<CheckBox>(R.id.checkbox11).isChecked)
        edit.putBoolean("carantinare_checkbox12", findViewById<CheckBox>(R.id.checkbox12).isChecked)
        edit.putBoolean("carantinare_checkbox13", findViewById<CheckBox>(R.id.checkbox13).isChecked)
        edit.putBoolean("carantinare_checkbox14", findViewById<CheckBox>(R.id.checkbox14).isChecked)
        edit.putBoolean("carantinare_checkbox15", findViewById<CheckBox>(R.id.checkbox15).isChecked)
        edit.putBoolean("carantinare_checkbox16", findViewById<CheckBox>(R.id.checkbox16).isChecked)

        // commit writes synchronously before onPause returns, unlike apply, so the values are on
        // disk before the activity can be stopped.
        edit.commit();
    }

    /**
     * The builder's error message is shown to the user unchanged in a short toast.
     */
    override fun onFailure(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the current form values and turns each checkbox into a mark, "☑" when checked and "o"
     * when not, then passes everything to completeaza in its parameter order. Swapping two
     * arguments would put a mark on the wrong row.
     */
    private fun getCompleteaze(): String {
        val numeSiPrenume = findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString()
        val dataNasterii = findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString()
        val adresaLocuintei = findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString()
        val loculDeplasarii = ""
        val data = findViewById<TextInputLayout>(R.id.data).editText?.text.toString()
        val checkbox1 = if (findViewById<CheckBox>(R.id.checkbox1).isChecked) "☑" else "o"
        val checkbox2 =
            if (findViewById<CheckBox>(R.id.checkbox2).isChecked) "☑" else "o"
        val checkbox3 =
            if (findViewById<CheckBox>(R.id.checkbox3).isChecked) "☑" else "o"
        val checkbox4 =
            if (findViewById<CheckBox>(R.id.checkbox4).isChecked) "☑" else "o"
        val checkbox5 =
            if (findViewById<CheckBox>(R.id.checkbox5).isChecked) "☑" else "o"
        val checkbox6 =
            if (findViewById<CheckBox>(R.id.checkbox6).isChecked) "☑" else "o"
        val checkbox7 =
            if (findViewById<CheckBox>(R.id.checkbox7).isChecked) "☑" else "o"
        val checkbox8 =
            if (findViewById<CheckBox>(R.id.checkbox8).isChecked) "☑" else "o"
        val checkbox9 =
            if (findViewById<CheckBox>(R.id.checkbox9).isChecked) "☑" else "o"
        val checkbox10 =
            if (findViewById<CheckBox>(R.id.checkbox10).isChecked) "☑" else "o"
        val checkbox11 =
            if (findViewById<CheckBox>(R.id.checkbox11).isChecked) "☑" else "o"
        val checkbox12 =
            if (findViewById<CheckBox>(R.id.checkbox12).isChecked) "☑" else "o"
        val checkbox13 =
            if (findViewById<CheckBox>(R.id.checkbox13).isChecked) "☑" else "o"
        val checkbox14 =
            if (findViewById<CheckBox>(R.id.checkbox14).isChecked) "☑" else "o"
        val checkbox15 =
            if (findViewById<CheckBox>(R.id.checkbox15).isChecked) "☑" else "o"
        val checkbox16 =
            if (findViewById<CheckBox>(R.id.checkbox16).isChecked) "☑" else "o"

        val adresaSpreDeplasare = ""
        val intervalOrarDeplasare = ""
        val dateleIdentificarePersoanei = ""

        return completeaza(
            numeSiPrenume,
            dataNasterii,
            adresaLocuintei,
            loculDeplasarii,
            data,
            checkbox1,
            checkbox2,
            checkbox3,
            checkbox4,
            checkbox5,
            checkbox6,
            checkbox7,
            checkbox8,
            checkbox9,
            checkbox10,
            checkbox11,
            checkbox12,
            checkbox13,
            checkbox14,
            checkbox15,
            checkbox16,
            adresaSpreDeplasare,
            intervalOrarDeplasare,
            dateleIdentificarePersoanei
        )
    }


    /**
     * Starts building the PDF. The file is written to the Declaratii folder on external storage,
     * and the builder reports back through onSuccess or onFailure on this activity.
     */
    internal fun doPrint() {
        // The timestamp is appended directly to the prefix with no separator. It writes the time as
        // HH.mm, as shared storage refuses a colon in a file name, and uses the default locale for
        // the month name.
        this.pdfFileName = "Declaratie - Carantinare Timis" + SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(Date())

        // Builder calls only set options until create() starts the work. setContent calls
        // getCompleteaze at this point, so the PDF shows the form as it is now, with A4 as the
        // page size.
        CreatePdf(this)
            .setPdfName(this.pdfFileName).openPrintDialog(this.openPrintDialog)
            .setContentBaseUrl(null)
            .setPageSize(PrintAttributes.MediaSize.ISO_A4)
            .setFilePath(Environment.getExternalStorageDirectory().absolutePath + "/Declaratii")
            .setContent(getCompleteaze())
            .setCallbackListener(this).create()
    }

    /**
     * Builds the HTML body of the declaration: a title, the personal fields, one line for each of
     * the sixteen reasons, then a footer with the date and the signature image. Each reason line
     * reads its label from the checkbox's own text, so the PDF wording follows the layout strings.
     */
    private fun completeaza(
        numeSiPrenume: String,
        dataNasterii: String,
        adresaLocuintei: String,
        loculDeplasarii: String,
        data: String,
        checkbox1String: String,
        checkbox2String: String,
        checkbox3String: String,
        checkbox4String: String,
        checkbox5String: String,
        checkbox6String: String,
        checkbox7String: String,
        checkbox8String: String,
        checkbox9String: String,
        checkbox10String: String,
        checkbox11String: String,
        checkbox12String: String,
        checkbox13String: String,
        checkbox14String: String,
        checkbox15String: String,
        checkbox16String: String,
        adresaSpreDeplasare: String,
        intervalOrarDeplasare: String,
        dateleIdentificarePersoanei: String
    ): String {
        var sb = StringBuilder()

        // "</br>" is used as the line break in the title and throughout the body.
        sb.append("<h3 align=\"center\">DECLARAȚIE PE PROPRIE RĂSPUNDERE,</br>- Pentru deplasarea in perioada carantinarii zonale -</h3>")
        sb.append("<p>Nume prenume: <b>$numeSiPrenume</b></p>")
        sb.append("<p>Data nasterii: <b>$dataNasterii</b></p>")
        // The address paragraph is left open here, and the explanatory note on the next line
        // closes it.
        sb.append("<p>Adresa locuintei: <b>$adresaLocuintei</b></br>")
        sb.append("<small><i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Se va completa adresa locuinței în care persoana locuiește în fapt, indiferent dacă este identică sau nu cu cea menționată în actul de identitate.</i></small></p>")

        sb.append("<p>Motivul deplasării:</br>")
        // A checked reason gets bold tags around its line. When checkbox 1 is checked, for
        // example, the output is "<b>", seven non-breaking spaces, "☑", a space, the label, then
        // "</b></br>". When it is unchecked, the mark is "o" and there is no bold.
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox1String ${findViewById<CheckBox>(R.id.checkbox1).text}")
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox2String ${findViewById<CheckBox>(R.id.checkbox2).text}")
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox3String ${findViewById<CheckBox>(R.id.checkbox3).text}")
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox4String ${findViewById<CheckBox>(R.id.checkbox4).text}")
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox5).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox5String ${findViewById<CheckBox>(R.id.checkbox5).text}")
        if (findViewById<CheckBox>(R.id.checkbox5).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox6).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox6String ${findViewById<CheckBox>(R.id.checkbox6).text}")
        if (findViewById<CheckBox>(R.id.checkbox6).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox7).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox7String ${findViewById<CheckBox>(R.id.checkbox7).text}")
        if (findViewById<CheckBox>(R.id.checkbox7).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox8).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox8String ${findViewById<CheckBox>(R.id.checkbox8).text}")
        if (findViewById<CheckBox>(R.id.checkbox8).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox9).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox9String ${findViewById<CheckBox>(R.id.checkbox9).text}")
        if (findViewById<CheckBox>(R.id.checkbox9).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox10).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox10String ${findViewById<CheckBox>(R.id.checkbox10).text}")
        if (findViewById<CheckBox>(R.id.checkbox10).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox11).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox11String ${findViewById<CheckBox>(R.id.checkbox11).text}")
        if (findViewById<CheckBox>(R.id.checkbox11).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox12).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox12String ${findViewById<CheckBox>(R.id.checkbox12).text}")
        if (findViewById<CheckBox>(R.id.checkbox12).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox13).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox13String ${findViewById<CheckBox>(R.id.checkbox13).text}")
        if (findViewById<CheckBox>(R.id.checkbox13).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox14).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox14String ${findViewById<CheckBox>(R.id.checkbox14).text}")
        if (findViewById<CheckBox>(R.id.checkbox14).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox15).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox15String ${findViewById<CheckBox>(R.id.checkbox15).text}")
        if (findViewById<CheckBox>(R.id.checkbox15).isChecked) sb.append("</b>")
        sb.append("</br>")

        if (findViewById<CheckBox>(R.id.checkbox16).isChecked) sb.append("<b>")
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox16String ${findViewById<CheckBox>(R.id.checkbox16).text}")
        // The last reason line has no break of its own. The two breaks below end it and leave one
        // blank line before the footer.
        if (findViewById<CheckBox>(R.id.checkbox16).isChecked) sb.append("</b>")

        sb.append("</br>")
        sb.append("</br>")

        // The footer floats the declaration date to the left and the signature label with its
        // image to the right, inside one wrapper div.
        sb.append("<div>")
        sb.append("<div style=\"float:left\">")
        sb.append("Data declarației: " + data)
        sb.append("</div>")
        sb.append("<div style=\"float:right\">")
        sb.append("<span style=\"\">Semnatura:</span>")

        val src = "<img style=\"vertical-align:top\" src=\"file://" + MainActivity.signaturePath + "\" />"
        sb.append(src)
        sb.append("</div>")
        sb.append("</div>")

        return sb.toString()
    }


    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 1122
        )
    }

    internal fun checkPermission(): Boolean {
        return true
    }

    /**
     * Runs for every returning screen. The ad step applies only to SHOW_AD_RESULT, and
     * AdsManager.showAd is called only when shouldShowInterstitial returns true after newAction.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MainApplication.SHOW_AD_RESULT) {
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial()) {
                AdsManager.showAd()
            }
        }
        // The preview is refreshed whatever the request code, so a signature drawn after request
        // 1233 appears as soon as this screen is back.
        refreshSignatureImage()

    }

    /**
     * Syncs the signature area with MainActivity.signaturePath. There are three cases: a null or
     * empty path shows the placeholder text, a path whose file exists shows the decoded bitmap
     * with the delete icon, and a path whose file is missing shows the placeholder and also clears
     * the path.
     */
    private fun refreshSignatureImage() {
        if (MainActivity.signaturePath == null || MainActivity.signaturePath!!.length == 0) {
            findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
            findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
            findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE
        } else {
            val file = File(MainActivity.signaturePath)
            if (file.exists()) {
                // The whole file is decoded at full size on the UI thread each time the preview is
                // refreshed.
                val myBitmap = BitmapFactory.decodeFile(file.absolutePath)
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(myBitmap)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE

                // Clearing the shared path here means a later print press sees no signature and
                // shows the snackbar instead of building a PDF.
                MainActivity.signaturePath = null
            }
        }
    }

    /**
     * Only the first result is checked, which is the first permission in the request. When it is
     * granted the PDF is built at once; any exception from doPrint is logged rather than allowed
     * to end the activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        try {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPrint()
            }
        } catch (th: Throwable) {
            Log.v("Android", th.message)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
