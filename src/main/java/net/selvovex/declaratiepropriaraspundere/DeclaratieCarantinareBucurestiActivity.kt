/*
 * Fills in a movement declaration form with a name, birth date, address, residence, time interval,
 * date and 23 option checkboxes, then renders it as HTML and turns it into an A4 PDF. Form values
 * are restored from the "Default" SharedPreferences in onCreate and written back in onPause, using
 * matching "carantinare_" keys. Printing needs a signature image whose path lives in the shared
 * MainActivity.signaturePath; without one, a Snackbar offers DrawSignatureActivity instead.
 * doPrint chains getCompleteaze and completeaza into CreatePdf, which reports back through
 * onSuccess, which opens the PDF and deletes the signature, or through onFailure.
 * refreshSignatureImage keeps the signature views in step with that path and runs again after
 * every returning activity.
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
 * Implements CreatePdf.PdfCallbackListener so that the CreatePdf builder started in doPrint can
 * hand the generated file path or an error message back to onSuccess or onFailure.
 */
class DeclaratieCarantinareBucurestiActivity : AppCompatActivity(), CreatePdf.PdfCallbackListener {
    /**
     * Passed to CreatePdf.openPrintDialog in doPrint. The print button sets it to false right
     * before doPrint, so that path always passes false; a doPrint triggered from
     * onRequestPermissionsResult uses whatever value the field holds at that moment.
     */
    var openPrintDialog = false
    /**
     * Rebuilt from a fixed prefix and the current time on every doPrint call, so it holds the name
     * of the most recently requested PDF.
     */
    private var pdfFileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every findViewById below assumes the id exists in this layout; a missing id would make
        // the non-null calls throw at runtime.
        setContentView(R.layout.activity_declaratie_carantinare_bucuresti)

        findViewById<Button>(R.id.despre).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        // Prefills the declaration date with today as day/month/year without zero padding.
        // Calendar.MONTH is zero-based, hence the +1; for example, 5 March 2021 gives "5/3/2021".
        // The restore block further down runs later and replaces this text with the stored
        // carantinare_data value.
        val c: Calendar = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        findViewById<TextInputLayout>(R.id.data).editText?.setText("" + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR))
        findViewById<ImageView>(R.id.datePicker).setOnClickListener {
            // Writes the picked date in the same unpadded day/month/year form as the prefill;
            // monthOfYear is zero-based, so a pick of month 11 is stored as 12.
            val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.data).editText?.setText("$dayOfMonth/${monthOfYear + 1}/$year")
            }
            // This local c shadows the outer one, so the dialog always opens on the current day
            // rather than on the date already typed in the field.
            val c: Calendar = Calendar.getInstance()
            c.timeInMillis = System.currentTimeMillis()
            val dp = DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dp.show();
        }

        // Same picker pattern for the birth date field. It also opens on today, so the user has to
        // scroll back to the year of birth.
        findViewById<ImageView>(R.id.datePickerDataNasterii).setOnClickListener {
            val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("$dayOfMonth/${monthOfYear + 1}/$year")
            }
            val c: Calendar = Calendar.getInstance()
            c.timeInMillis = System.currentTimeMillis()
            val dp = DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dp.show();
        }

        findViewById<ImageView>(R.id.info_imageView).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        // Launches the saved declarations screen with MainApplication.SHOW_AD_RESULT. When it
        // returns, onActivityResult recognises that code and counts one ad action.
        findViewById<Button>(R.id.btnDeclaratiileMele).setOnClickListener {
            if (checkPermission()) {
                val i = Intent(this, DeclaratiileMeleActivity::class.java)
                startActivityForResult(i, MainApplication.SHOW_AD_RESULT)
            }
        }
        // Print entry point. The dialog flag is cleared first, so CreatePdf gets false from this
        // path.
        findViewById<Button>(R.id.btnPrint).setOnClickListener {
            openPrintDialog = false
            if (checkPermission()) {
                // A null or empty signature path blocks printing. The Snackbar action opens
                // DrawSignatureActivity with request code 1233, and onActivityResult refreshes the
                // signature views when it returns. Only a later tap on print then generates the
                // PDF.
                if (MainActivity.signaturePath == null || MainActivity.signaturePath!!.isEmpty()) {
                    var snack = Snackbar.make(findViewById<View>(R.id.background), "Trebuie sa semnezi documentul inainte!", Snackbar.LENGTH_LONG)
                        .setAction("SEMNEAZA", {
                            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
                        })
                    snack.show()
                } else {
                    doPrint()
                }
            }
        }

        // Clears the six text fields and all 23 checkboxes in the view only. The stored
        // preferences change only when onPause next writes these empty values over them.
        findViewById<Button>(R.id.btnReset).setOnClickListener {
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText("")
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText("")
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText("")
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasar).editText?.setText("")
            findViewById<TextInputLayout>(R.id.resedintaIn).editText?.setText("")
            findViewById<TextInputLayout>(R.id.data).editText?.setText("")
            findViewById<CheckBox>(R.id.checkbox1).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox2).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox3).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox4).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox5).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox6).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox7).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox8).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox9).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox10).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox11).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox12).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox13).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox14).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox15).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox16).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox17).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox18).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox19).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox20).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox21).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox22).setChecked(false);
            findViewById<CheckBox>(R.id.checkbox23).setChecked(false);
        }
        // Each key read here must match the key written in onPause, or the value silently falls
        // back to the "" or false default.
        val sp = applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE)
        findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.setText(sp.getString("carantinare_numeSiPrenume", ""))
        findViewById<TextInputLayout>(R.id.dataNasterii).editText?.setText(sp.getString("carantinare_dataNasterii", ""))
        findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.setText(sp.getString("carantinare_adresaLocuintei", ""))
        findViewById<TextInputLayout>(R.id.resedintaIn).editText?.setText(sp.getString("carantinare_resedintaIn", ""))
        findViewById<TextInputLayout>(R.id.intervalOrarDeplasar).editText?.setText(sp.getString("carantinare_intervalOrarDeplasar", ""))
        MainActivity.keptDate(sp.getString("carantinare_data", ""))?.let { findViewById<TextInputLayout>(R.id.data).editText?.setText(it) }
        findViewById<CheckBox>(R.id.checkbox1).setChecked(sp.getBoolean("carantinare_checkbox1", false));
        findViewById<CheckBox>(R.id.checkbox2).setChecked(sp.getBoolean("carantinare_checkbox2", false));
        findViewById<CheckBox>(R.id.checkbox3).setChecked(sp.getBoolean("carantinare_checkbox3", false));
        findViewById<CheckBox>(R.id.checkbox4).setChecked(sp.getBoolean("carantinare_checkbox4", false));
        findViewById<CheckBox>(R.id.checkbox5).setChecked(sp.getBoolean("carantinare_checkbox5", false));
        findViewById<CheckBox>(R.id.checkbox6).setChecked(sp.getBoolean("carantinare_checkbox6", false));
        findViewById<CheckBox>(R.id.checkbox7).setChecked(sp.getBoolean("carantinare_checkbox7", false));
        findViewById<CheckBox>(R.id.checkbox8).setChecked(sp.getBoolean("carantinare_checkbox8", false));
        findViewById<CheckBox>(R.id.checkbox9).setChecked(sp.getBoolean("carantinare_checkbox9", false));
        findViewById<CheckBox>(R.id.checkbox10).setChecked(sp.getBoolean("carantinare_checkbox10", false));
        findViewById<CheckBox>(R.id.checkbox11).setChecked(sp.getBoolean("carantinare_checkbox11", false));
        findViewById<CheckBox>(R.id.checkbox12).setChecked(sp.getBoolean("carantinare_checkbox12", false));
        findViewById<CheckBox>(R.id.checkbox13).setChecked(sp.getBoolean("carantinare_checkbox13", false));
        findViewById<CheckBox>(R.id.checkbox14).setChecked(sp.getBoolean("carantinare_checkbox14", false));
        findViewById<CheckBox>(R.id.checkbox15).setChecked(sp.getBoolean("carantinare_checkbox15", false));
        findViewById<CheckBox>(R.id.checkbox16).setChecked(sp.getBoolean("carantinare_checkbox16", false));
        findViewById<CheckBox>(R.id.checkbox17).setChecked(sp.getBoolean("carantinare_checkbox17", false));
        findViewById<CheckBox>(R.id.checkbox18).setChecked(sp.getBoolean("carantinare_checkbox18", false));
        findViewById<CheckBox>(R.id.checkbox19).setChecked(sp.getBoolean("carantinare_checkbox19", false));
        findViewById<CheckBox>(R.id.checkbox20).setChecked(sp.getBoolean("carantinare_checkbox20", false));
        findViewById<CheckBox>(R.id.checkbox21).setChecked(sp.getBoolean("carantinare_checkbox21", false));
        findViewById<CheckBox>(R.id.checkbox22).setChecked(sp.getBoolean("carantinare_checkbox22", false));
        findViewById<CheckBox>(R.id.checkbox23).setChecked(sp.getBoolean("carantinare_checkbox23", false));

        // The signature image and its placeholder text both open the drawing screen with the same
        // code 1233. refreshSignatureImage shows exactly one of the two at a time.
        findViewById<ImageView>(R.id.semnaturaImageView).setOnClickListener {
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        findViewById<TextView>(R.id.semnaturaTextView).setOnClickListener {
            startActivityForResult(Intent(this, DrawSignatureActivity::class.java), 1233)
        }
        // Deletes the signature file, then calls refreshSignatureImage. Because the file is now
        // missing, that call resets MainActivity.signaturePath to null. If the path is already
        // null, the !! throws and the empty catch leaves the views unchanged.
        findViewById<ImageView>(R.id.deleteImage).setOnClickListener {
            try {
                val file: File = File(MainActivity.signaturePath!!);
                if (file.exists())
                    file.delete();
                refreshSignatureImage()
            } catch (ex: Throwable) {
            }
        }
        // Syncs the signature views with the current path before the user interacts. A path
        // pointing to a deleted file is cleared here.
        refreshSignatureImage()
        refreshCheckbox13()
        findViewById<CheckBox>(R.id.checkbox13).setOnCheckedChangeListener { buttonView, isChecked ->
            refreshCheckbox13()
        }
    }

    /**
     * Called by CreatePdf with the written file's path. The file is wrapped in a content URI under
     * the authority packageName + ".provider", which must match a FileProvider declared with that
     * authority and covering the output folder. Otherwise getUriForFile throws, and the exception
     * is logged and told in a toast.
     */
    override fun onSuccess(filePath: String) {
        try {
            var uri = FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".provider",
                File(filePath)
            );
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            // Assigning flags replaces any earlier flags, so this has to come before addFlags.
            // Reversing the order would drop the read grant that lets the PDF viewer open the URI.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)

            // Runs the delete handler, so every successful PDF consumes the signature and the next
            // print asks for a new one. If startActivity throws first, for example because no app
            // handles application/pdf, this line is skipped and the signature is kept.
            findViewById<ImageView>(R.id.deleteImage).performClick()
        } catch (ex: Throwable) {
            // Failures here are logged and shown to the user.
            Log.v("Android", ex.message.toString())
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Saves the whole form every time the activity leaves the foreground. This is also how a reset
     * becomes persistent. If a TextInputLayout has no EditText, the safe call yields null, and
     * toString stores the literal text "null".
     */
    override fun onPause() {
        super.onPause()

        val sp = applicationContext.getSharedPreferences("Default", Context.MODE_PRIVATE);
        val editor = sp.edit();
        editor.putString("carantinare_numeSiPrenume", findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString());
        editor.putString("carantinare_dataNasterii", findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString());
        editor.putString("carantinare_adresaLocuintei", findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString());
        editor.putString("carantinare_intervalOrarDeplasar", findViewById<TextInputLayout>(R.id.intervalOrarDeplasar).editText?.text.toString());
        editor.putString("carantinare_resedintaIn", findViewById<TextInputLayout>(R.id.resedintaIn).editText?.text.toString());
        editor.putString("carantinare_data", findViewById<TextInputLayout>(R.id.data).editText?.text.toString());
        editor.putBoolean("carantinare_checkbox1", findViewById<CheckBox>(R.id.checkbox1).isChecked);
        editor.putBoolean("carantinare_checkbox2", findViewById<CheckBox>(R.id.checkbox2).isChecked);
        editor.putBoolean("carantinare_checkbox3", findViewById<CheckBox>(R.id.checkbox3).isChecked);
        editor.putBoolean("carantinare_checkbox4", findViewById<CheckBox>(R.id.checkbox4).isChecked);
        editor.putBoolean("carantinare_checkbox5", findViewById<CheckBox>(R.id.checkbox5).isChecked);
        editor.putBoolean("carantinare_checkbox6", findViewById<CheckBox>(R.id.checkbox6).isChecked);
        editor.putBoolean("carantinare_checkbox7", findViewById<CheckBox>(R.id.checkbox7).isChecked);
        editor.putBoolean("carantinare_checkbox8", findViewById<CheckBox>(R.id.checkbox8).isChecked);
        editor.putBoolean("carantinare_checkbox9", findViewById<CheckBox>(R.id.checkbox9).isChecked);
        editor.putBoolean("carantinare_checkbox10", findViewById<CheckBox>(R.id.checkbox10).isChecked);
        editor.putBoolean("carantinare_checkbox11", findViewById<CheckBox>(R.id.checkbox11).isChecked);
        editor.putBoolean("carantinare_checkbox12", findViewById<CheckBox>(R.id.checkbox12).isChecked);
        editor.putBoolean("carantinare_checkbox13", findViewById<CheckBox>(R.id.checkbox13).isChecked);
        editor.putBoolean("carantinare_checkbox14", findViewById<CheckBox>(R.id.checkbox14).isChecked);
        editor.putBoolean("carantinare_checkbox15", findViewById<CheckBox>(R.id.checkbox15).isChecked);
        editor.putBoolean("carantinare_checkbox16", findViewById<CheckBox>(R.id.checkbox16).isChecked);
        editor.putBoolean("carantinare_checkbox17", findViewById<CheckBox>(R.id.checkbox17).isChecked);
        editor.putBoolean("carantinare_checkbox18", findViewById<CheckBox>(R.id.checkbox18).isChecked);
        editor.putBoolean("carantinare_checkbox19", findViewById<CheckBox>(R.id.checkbox19).isChecked);
        editor.putBoolean("carantinare_checkbox20", findViewById<CheckBox>(R.id.checkbox20).isChecked);
        editor.putBoolean("carantinare_checkbox21", findViewById<CheckBox>(R.id.checkbox21).isChecked);
        editor.putBoolean("carantinare_checkbox22", findViewById<CheckBox>(R.id.checkbox22).isChecked);
        editor.putBoolean("carantinare_checkbox23", findViewById<CheckBox>(R.id.checkbox23).isChecked);
        // commit writes synchronously on the main thread before onPause returns. Its boolean
        // result is ignored.
        editor.commit();
    }

    /**
     * Shows the error text supplied by CreatePdf as a short toast. No retry is attempted.
     */
    override fun onFailure(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Gathers the current view state into the positional arguments of completeaza. Every parameter
     * is a String, so putting two arguments in the wrong order still compiles and only shows up as
     * misplaced text in the PDF. A checked box is passed as the escape-coded mark character and an
     * unchecked one as "o". The place argument and the last three arguments are always empty
     * strings.
     */
    private fun getCompleteaze(): String {
        return completeaza(
            findViewById<TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString(),
            findViewById<TextInputLayout>(R.id.dataNasterii).editText?.text.toString(),
            findViewById<TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString(),
            findViewById<TextInputLayout>(R.id.intervalOrarDeplasar).editText?.text.toString(),
            findViewById<TextInputLayout>(R.id.resedintaIn).editText?.text.toString(),
            "",
            findViewById<TextInputLayout>(R.id.data).editText?.text.toString(),
            (if (findViewById<CheckBox>(R.id.checkbox1).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox2).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox3).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox4).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox5).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox6).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox7).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox8).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox9).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox10).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox11).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox12).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox13).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox14).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox15).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox16).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox17).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox18).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox19).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox20).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox21).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox22).isChecked) "\u2611" else "o"),
            (if (findViewById<CheckBox>(R.id.checkbox23).isChecked) "\u2611" else "o"),
            "",
            "",
            ""
        )
    }

    /**
     * Builds the PDF name from the prefix plus the current time in dd-MMM-yyyy - HH.mm. There is
     * no separator between the two, and the month abbreviation follows the default locale; an
     * English locale at 14:30 on 5 March 2021 gives "…Bucuresti05-Mar-2021 - 14.30". The HTML is
     * generated synchronously here, while the file is written under the external storage root in a
     * Declaratii folder, and the outcome arrives through onSuccess or onFailure.
     */
    fun doPrint() {
        pdfFileName = "Declaratie - Carantinare Bucuresti" + SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(Date())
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
     * Assembles the declaration HTML in a fixed order: a title, the personal data, section 1 with
     * checkboxes 1 to 16, a note, section 2 with checkboxes 17 to 23, then a footer holding the
     * date and the signature image. Besides the mark strings, it reads each checkbox's checked
     * state and label text straight from the views, so it must run on the UI thread while the
     * layout exists. Whether a row is bold depends on isChecked, not on the mark argument.
     */
    private fun completeaza(
        numeSiPrenume: String,
        dataNasterii: String,
        adresaLocuintei: String,
        intervalOrarDeplasar: String,
        resedintaIn: String,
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
        checkbox17String: String,
        checkbox18String: String,
        checkbox19String: String,
        checkbox20String: String,
        checkbox21String: String,
        checkbox22String: String,
        checkbox23String: String,
        adresaSpreDeplasare: String,
        intervalOrarDeplasare: String,
        dateleIdentificarePersoanei: String
    ): String {
        var s = StringBuilder()
        s.append("<h3 align=\"center\">DECLARAȚIE PE PROPRIE RĂSPUNDERE,</br>- Pentru deplasarea in perioada carantinarii zonale -</h3>")
        // Field values are concatenated into the markup as they are. An empty field leaves an
        // empty bold element after its label.
        s.append("Nume prenume: <b>" + numeSiPrenume + "</b></br>")
        s.append("Data nasterii: <b>" + dataNasterii + "</b></br>")
        // The home address and residence share one line, separated by a comma and a non-breaking
        // space; the italic note below starts a new line.
        s.append("Adresa locuintei: <b>" + adresaLocuintei + "</b>,&nbsp;")
        s.append("cu resedinta in: <b>" + resedintaIn + "</b></br>")
        s.append("<small><i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Se va completa adresa locuinței în care persoana locuiește în fapt, indiferent dacă este identică sau nu cu cea menționată în actul de identitate.</i></small></br>")

        // The time interval typed by the user is shown in bold inside the heading of section 1.
        s.append("&nbsp;<b>1. In intervalul orar:&nbsp; ").append(intervalOrarDeplasar).append("</b></br>")
        // Each row follows the same pattern: an optional opening bold tag, seven non-breaking
        // spaces of indent, the mark, a space, the checkbox's label text, an optional closing bold
        // tag and a line break. For a checked box, this yields the bold tag wrapping the indent,
        // mark and label, followed by the break. An unchecked box yields the same row unbolded
        // with "o" as its mark.
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox1String ").append(findViewById<CheckBox>(R.id.checkbox1).text)
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox2String ").append(findViewById<CheckBox>(R.id.checkbox2).text)
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox3String ").append(findViewById<CheckBox>(R.id.checkbox3).text)
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox4String ").append(findViewById<CheckBox>(R.id.checkbox4).text)
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox5).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox5String ").append(findViewById<CheckBox>(R.id.checkbox5).text)
        if (findViewById<CheckBox>(R.id.checkbox5).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox6).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox6String ").append(findViewById<CheckBox>(R.id.checkbox6).text)
        if (findViewById<CheckBox>(R.id.checkbox6).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox7).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox7String ").append(findViewById<CheckBox>(R.id.checkbox7).text)
        if (findViewById<CheckBox>(R.id.checkbox7).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox8).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox8String ").append(findViewById<CheckBox>(R.id.checkbox8).text)
        if (findViewById<CheckBox>(R.id.checkbox8).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox9).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox9String ").append(findViewById<CheckBox>(R.id.checkbox9).text)
        if (findViewById<CheckBox>(R.id.checkbox9).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox10).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox10String ").append(findViewById<CheckBox>(R.id.checkbox10).text)
        if (findViewById<CheckBox>(R.id.checkbox10).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox11).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox11String ").append(findViewById<CheckBox>(R.id.checkbox11).text)
        if (findViewById<CheckBox>(R.id.checkbox11).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox12).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox12String ").append(findViewById<CheckBox>(R.id.checkbox12).text)
        if (findViewById<CheckBox>(R.id.checkbox12).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox13).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox13String ").append(findViewById<CheckBox>(R.id.checkbox13).text)
        if (findViewById<CheckBox>(R.id.checkbox13).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox14).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox14String ").append(findViewById<CheckBox>(R.id.checkbox14).text)
        if (findViewById<CheckBox>(R.id.checkbox14).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox15).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox15String ").append(findViewById<CheckBox>(R.id.checkbox15).text)
        if (findViewById<CheckBox>(R.id.checkbox15).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox16).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox16String ").append(findViewById<CheckBox>(R.id.checkbox16).text)
        if (findViewById<CheckBox>(R.id.checkbox16).isChecked)
            s.append("</b>")
        s.append("</br>")

        // This note ends section 1, so checkboxes 1 to 16 belong to section 1 and 17 to 23 to
        // section 2. Moving a checkbox between sections means moving its block across this point.
        s.append("<small><i>În intervalul orar 22.00-06.00, circulația persoanelor în afara locuinței/gospodăriei este permisă numai pentru motivele prevăzute la pct.1, lit.a), c), m) și o).</i></small></br>")
        s.append("&nbsp;&nbsp;<b>2. Intrarea/ieșire în/din localitatea carantinată:</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox17).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox17String ").append(findViewById<CheckBox>(R.id.checkbox17).text)
        if (findViewById<CheckBox>(R.id.checkbox17).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox18).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox18String ").append(findViewById<CheckBox>(R.id.checkbox18).text)
        if (findViewById<CheckBox>(R.id.checkbox18).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox19).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox19String ").append(findViewById<CheckBox>(R.id.checkbox19).text)
        if (findViewById<CheckBox>(R.id.checkbox19).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox20).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox20String ").append(findViewById<CheckBox>(R.id.checkbox20).text)
        if (findViewById<CheckBox>(R.id.checkbox20).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox21).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox21String ").append(findViewById<CheckBox>(R.id.checkbox21).text)
        if (findViewById<CheckBox>(R.id.checkbox21).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox22).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox22String ").append(findViewById<CheckBox>(R.id.checkbox22).text)
        if (findViewById<CheckBox>(R.id.checkbox22).isChecked)
            s.append("</b>")
        s.append("</br>")
        if (findViewById<CheckBox>(R.id.checkbox23).isChecked)
            s.append("<b>")
        s.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;$checkbox23String ").append(findViewById<CheckBox>(R.id.checkbox23).text)
        if (findViewById<CheckBox>(R.id.checkbox23).isChecked)
            s.append("</b>")
        s.append("</br>")

        // The footer places two floated divs inside a wrapper: the declaration date on the left
        // and the signature on the right.
        s.append("</br>")
        s.append("<div>")
        s.append("<div style=\"float:left\">")
        s.append("Data declarației: ").append(data)
        s.append("</div>")
        s.append("<div style=\"float:right\">")
        s.append("<span style=\"\">Semnatura:</span>")
        s.append("<img style=\"vertical-align:top\" src=\"file://" + MainActivity.signaturePath + "\" />")
        s.append("</div>")
        s.append("</div>")

        return s.toString()
    }

    /**
     * Requests external storage write and read permissions together under code 1122. The answer is
     * delivered to onRequestPermissionsResult, which prints when the first entry, write, is
     * granted.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            1122
        )
    }

    /**
     * Only a return from the saved declarations screen counts an ad action and may show an
     * interstitial. Every return, including code 1233 from the drawing screen, refreshes the
     * signature views, because a new signature path may have been set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MainApplication.SHOW_AD_RESULT) {
            AdsManager.newAction();
            if (AdsManager.shouldShowInterstitial()) {
                AdsManager.showAd();
            }
        }
        refreshSignatureImage()
    }

    /**
     * Has three outcomes. With no path, the placeholder text is shown. With a path whose file
     * exists, the decoded image and the delete button are shown. With a path whose file is
     * missing, the placeholder is shown and the shared path is reset to null, so the next print
     * request asks for a signature again.
     */
    private fun refreshSignatureImage() {
        if (MainActivity.signaturePath == null || MainActivity.signaturePath!!.isEmpty()) {
            findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
            findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
            findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE;
        } else {
            var file: File = File(MainActivity.signaturePath!!)
            if (file.exists()) {
                // Decodes the full file without downsampling. The ImageView scales it for display.
                var bmp = BitmapFactory.decodeFile(file.absolutePath)
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(bmp)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.VISIBLE;
            } else {
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null)
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE;
                // Clearing the shared path here is what lets the delete handler and onSuccess
                // leave the app in the "no signature" state for the next print.
                MainActivity.signaturePath = null;
            }
        }
    }

    /**
     * The request code is not checked, so any granted permission result whose first entry is
     * granted starts a print. doPrint exceptions are logged, not shown to the user, and super is
     * called afterwards either way.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        try {
            // An empty grantResults array means the request was interrupted; the size check keeps
            // the index lookup from throwing in that case.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPrint()
            }
        } catch (ex: Throwable) {
            Log.v("Android", ex.message.toString())
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun checkPermission(): Boolean {
        return true;
    }

    private fun refreshCheckbox13() {
    }
}
