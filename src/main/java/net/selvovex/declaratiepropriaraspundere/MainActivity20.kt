/*
 * Fills in, saves and prints a Romanian sworn statement for leaving home between 20.00 and 05.00.
 * onCreate restores the text fields and four checkboxes from the "Default" shared preferences, and
 * onPause writes them back, so entries survive between launches. Printing needs a path in
 * MainActivity.signaturePath. doPrint then turns the fields into HTML through getCompleteaze and
 * completeaza and passes it to the CreatePdf builder, which reports through onSuccess or
 * onFailure. onSuccess opens the PDF in a viewer and then deletes the signature, so each print
 * needs a new one. refreshSignatureImage keeps the signature preview, its prompt text and the
 * delete icon in step with the shared path.
 */
package net.selvovex.declaratiepropriaraspundere

import android.Manifest
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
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
 * Registers itself as the CreatePdf callback, so the outcome of each doPrint call arrives in
 * onSuccess or onFailure on this same instance.
 */
class MainActivity20 : AppCompatActivity(), CreatePdf.PdfCallbackListener {
    /**
     * Handed to CreatePdf.openPrintDialog in doPrint; the print button sets it to false before
     * every print, so the builder is asked not to open the print page.
     */
    var openPrintDialog:Boolean = false;
    
    /**
     * Reassigned by each doPrint call with a time-based name, so it always holds the name of the
     * most recent PDF requested.
     */
    private var pdfFileName="";
    
    override fun onCreate(savedInstanceState: Bundle?) {       
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main20)
        findViewById<android.widget.Button>(R.id.despre).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                startActivity(android.content.Intent(this@MainActivity20, AboutActivity::class.java))
            }
        })
        // The default date is today in d/m/yyyy with no zero padding; Calendar.MONTH is
        // zero-based, so on 5 March 2021 it returns 2 and the field gets "5/3/2021".
        var cal = java.util.Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()

        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.data).editText?.setText("${cal.get(Calendar.DAY_OF_MONTH)}/${cal.get(Calendar.MONTH)+1}/${cal.get(Calendar.YEAR)}");
        findViewById<ImageView>(R.id.datePicker).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val onDateSet = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        // The dialog also passes a zero-based month, so it gets the same +1
                        // and the same d/m/yyyy format as the field's default.
                        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.data).editText?.setText("${dayOfMonth}/${month+1}/${year}")
                    }

                }
                // The picker always opens on today's date, not on the date already in the field.
                val cal = java.util.Calendar.getInstance();
                cal.timeInMillis = System.currentTimeMillis();
                DatePickerDialog(this@MainActivity20, onDateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();

            }

        })
        // Fills the birth date field in the same d/m/yyyy form; this picker also opens on today,
        // so the user scrolls back to the birth year by hand.
        findViewById<ImageView>(R.id.datePickerDataNasterii).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val onDateSet = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dataNasterii).editText?.setText("${dayOfMonth}/${month+1}/${year}")
                    }

                }
                val cal = java.util.Calendar.getInstance();
                cal.timeInMillis = System.currentTimeMillis();
                DatePickerDialog(this@MainActivity20, onDateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();

            }

        })
        // The info icon opens the same AboutActivity as the "despre" button.
        findViewById<ImageView>(R.id.info_imageView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity20, AboutActivity::class.java))
            }

        });
        
        findViewById<Button>(R.id.btnDeclaratiileMele).setOnClickListener(object : View.OnClickListener{
            
            override fun onClick(v: View?) {
                // checkPermission returns true unconditionally, so the list screen always opens;
                // its request code MainApplication.SHOW_AD_RESULT is what onActivityResult matches
                // to run the ad logic.
                if(checkPermission()){
                    
                    startActivityForResult(Intent(this@MainActivity20, DeclaratiileMeleActivity::class.java), MainApplication.SHOW_AD_RESULT)
                }

               
            }
            
        })
        
        findViewById<Button>(R.id.btnPrint).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                openPrintDialog = false;
                if(checkPermission()){
                   // Only the path is tested, not the file; refreshSignatureImage, run in onCreate
                   // and after every activity result, sets the path to null when its file no
                   // longer exists.
                   if (MainActivity.signaturePath.isNullOrEmpty()){
                       
                       // The Snackbar action opens the drawing screen with request code 1233, the
                       // same code the signature views use; the result returns through
                       // onActivityResult, which refreshes the preview.
                       Snackbar.make(findViewById<ConstraintLayout>(R.id.background), "Trebuie sa semnezi documentul inainte!", Snackbar.LENGTH_LONG).setAction("SEMNEAZA", object : View.OnClickListener{
                           override fun onClick(v: View?) {
                               startActivityForResult(Intent(this@MainActivity20, DrawSignatureActivity::class.java), 1233)
                           }
                           
                       }).show();
                       
                   }else{
                        doPrint();
                   }

                }

            }
        })

        // Reset clears the name, birth date, address and date fields and unchecks all four boxes;
        // residence, locality and the three employer fields keep their text. Unchecking checkbox1
        // fires its listener, which greys out the employer fields again.
        findViewById<Button>(R.id.btnReset).setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(v: android.view.View?) {
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.numeSiPrenume).editText?.setText("");
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dataNasterii).editText?.setText("");
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.adresaLocuintei).editText?.setText("");
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.data).editText?.setText("");
                findViewById<CheckBox>(R.id.checkbox1).isChecked = false;
                findViewById<CheckBox>(R.id.checkbox2).isChecked = false;
                findViewById<CheckBox>(R.id.checkbox3).isChecked = false;
                findViewById<CheckBox>(R.id.checkbox4).isChecked = false;

            }
        });

        // The keys read here must match the keys written in onPause; a key never saved yields an
        // empty string or false, so a first launch shows blank fields and unchecked boxes.
        val sharedPreferences = this.applicationContext.getSharedPreferences("Default",android.content.Context.MODE_PRIVATE);

        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.numeSiPrenume).editText?.setText(sharedPreferences.getString("numeSiPrenume","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.adresaLocuintei).editText?.setText(sharedPreferences.getString("adresaLocuintei","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.resedinta).editText?.setText(sharedPreferences.getString("resedinta","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dataNasterii).editText?.setText(sharedPreferences.getString("dataNasterii","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.localitatea).editText?.setText(sharedPreferences.getString("localitatea","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.institutia).editText?.setText(sharedPreferences.getString("institutia","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.sediul).editText?.setText(sharedPreferences.getString("sediul","")) ;
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.punctDeLUcru).editText?.setText(sharedPreferences.getString("punctDeLUcru","")) ;
        // Only a saved date from today on replaces the date set above from the clock; an empty or
        // past one leaves today's date.
        MainActivity.keptDate(sharedPreferences.getString("data",""))?.let { findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.data).editText?.setText(it) } ;
        findViewById<CheckBox>(R.id.checkbox1).isChecked = sharedPreferences.getBoolean("checkbox1",false) ;
        findViewById<CheckBox>(R.id.checkbox2).isChecked = sharedPreferences.getBoolean("checkbox2",false) ;
        findViewById<CheckBox>(R.id.checkbox3).isChecked = sharedPreferences.getBoolean("checkbox3",false) ;
        findViewById<CheckBox>(R.id.checkbox4).isChecked = sharedPreferences.getBoolean("checkbox4",false) ;

        sharedPreferences.getBoolean("wasDialogShow",false)

        // The preview image and the prompt text both open the drawing screen;
        // refreshSignatureImage makes only one of them visible at a time.
        findViewById<ImageView>(R.id.semnaturaImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(this@MainActivity20, DrawSignatureActivity::class.java), 1233)

            }

        });
        findViewById<TextView>(R.id.semnaturaTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(this@MainActivity20, DrawSignatureActivity::class.java), 1233)

            }

        });

        // Deletes the signature file, then refreshes; because the file is then gone,
        // refreshSignatureImage sets the shared path to null and shows the prompt. Any throwable
        // from building or deleting the File is swallowed, and the refresh is then skipped.
        findViewById<ImageView>(R.id.deleteImage).setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(v: android.view.View?) {
                try{
                    val file = File(MainActivity.signaturePath)
                    if(file.exists()){
                        file.delete();
                    }
                    refreshSignatureImage()
                }catch (t : Throwable){}

            }
        })

        // Order matters: refreshCheckbox1 must run after the saved checkbox states are restored,
        // and the listener is attached only afterwards, so restoring the state does not depend on
        // it and later toggles keep the fields in sync.
        refreshSignatureImage()

        refreshCheckbox1 ()

        findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                refreshCheckbox1()
            }

        });


    }
    
    /**
     * Greys out the three employer fields (alpha 0.5 and disabled) while checkbox1 is unchecked,
     * and restores them (alpha 1, enabled) when it is checked. Their text is kept and still goes
     * into the PDF either way, since getCompleteaze reads the fields regardless.
     */
    private fun refreshCheckbox1 () {
        if(!findViewById<CheckBox>(R.id.checkbox1).isChecked){
            findViewById<TextInputLayout>(R.id.institutia).isEnabled = false;
            findViewById<TextInputLayout>(R.id.institutia).alpha = 0.5f;
            findViewById<TextInputLayout>(R.id.sediul).isEnabled = false;
            findViewById<TextInputLayout>(R.id.sediul).alpha = 0.5f;
            findViewById<TextInputLayout>(R.id.punctDeLUcru).isEnabled = false;
            findViewById<TextInputLayout>(R.id.punctDeLUcru).alpha = 0.5f;
        
        } else {
            findViewById<TextInputLayout>(R.id.institutia).isEnabled = true;
            findViewById<TextInputLayout>(R.id.institutia).alpha = 1f;
            findViewById<TextInputLayout>(R.id.sediul).isEnabled = true;
            findViewById<TextInputLayout>(R.id.sediul).alpha = 1f;
            findViewById<TextInputLayout>(R.id.punctDeLUcru).isEnabled = true;
            findViewById<TextInputLayout>(R.id.punctDeLUcru).alpha = 1f;
            
        } 
    }

    /**
     * Called by CreatePdf with the path of the written file. It shows that path, opens the PDF in
     * an external viewer, and then clears the signature. If getUriForFile fails or no activity
     * handles the intent, the error is logged under tag "Android" and a toast is shown.
     */
    override fun onSuccess(filePath: String) {
        Toast.makeText(this, "Destinatia Pdf-ului: ${filePath}", Toast.LENGTH_LONG).show();
        try{
            val pdfFile = File(filePath);
       
      
            // The authority is the package name plus ".provider". It must match the FileProvider
            // authority declared for the app, or getUriForFile throws and the catch below logs
            // the error and tells the user.
            val url = FileProvider.getUriForFile(this, this.applicationContext.getPackageName() + ".provider", pdfFile);
          
            // Assigning flags replaces any earlier value, so the read grant must be added
            // afterwards; without it the viewer could not open the content URI.
            val intent = Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(url, "application/pdf");
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            startActivity(intent);

           // Runs the delete icon's handler. The signature file is removed, the path is cleared
           // and the preview is hidden right after startActivity returns, not when the viewer
           // closes.
           findViewById<ImageView>(R.id.deleteImage).performClick();
            
           

        } catch (t:Throwable) {
            Log.v("Android", t.message.toString());
            Toast.makeText(this, "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!", Toast.LENGTH_LONG).show();
        }

    }

    
    /**
     * Saves every text field and checkbox under the same keys onCreate reads, each time the screen
     * leaves the foreground. An absent EditText would be saved as the string "null", because
     * toString is applied to a nullable value.
     */
    override fun onPause() {
        super.onPause()
        val sharedPreferences = this.applicationContext.getSharedPreferences("Default",android.content.Context.MODE_PRIVATE);
        val editor = sharedPreferences.edit()

        editor.putString("numeSiPrenume", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString()) ;
        editor.putString("adresaLocuintei", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString()) ;
        editor.putString("dataNasterii", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dataNasterii).editText?.text.toString()) ;
        editor.putString("resedinta", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.resedinta).editText?.text.toString()) ;
        editor.putString("localitatea", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.localitatea).editText?.text.toString()) ;
        editor.putString("institutia", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.institutia).editText?.text.toString()) ;
        editor.putString("sediul", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.sediul).editText?.text.toString()) ;
        editor.putString("punctDeLUcru", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.punctDeLUcru).editText?.text.toString()) ;
        editor.putString("dataNasterii", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dataNasterii).editText?.text.toString()) ;
        editor.putString("data", findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.data).editText?.text.toString()) ;

        editor.putBoolean("checkbox1", findViewById<CheckBox>(R.id.checkbox1).isChecked) ;
        editor.putBoolean("checkbox2", findViewById<CheckBox>(R.id.checkbox2).isChecked) ;
        editor.putBoolean("checkbox3", findViewById<CheckBox>(R.id.checkbox3).isChecked) ;
        editor.putBoolean("checkbox4", findViewById<CheckBox>(R.id.checkbox4).isChecked) ;

        // commit writes synchronously, so the values are on disk before onPause returns.
        editor.commit();

    }


    /**
     * Shows the builder's error text briefly; no file is opened and the signature is kept.
     */
    override fun onFailure(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the current text of every field and maps each checkbox to a marker: a checked ballot
     * box character when ticked, the letter "o" when not. It then passes all thirteen values to
     * completeaza in its parameter order.
     */
    private fun getCompleteaze(): String{
        val numeSiPrenume = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.numeSiPrenume).editText?.text.toString();


        val dataNasterii = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dataNasterii).editText?.text.toString();


        val adresaLocuintei = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.adresaLocuintei).editText?.text.toString();


        val resedinta= findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.resedinta).editText?.text.toString()


        val localitatea = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.localitatea).editText?.text.toString();




        val data = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.data).editText?.text.toString()


        val checkbox1 = if(findViewById<CheckBox>(R.id.checkbox1).isChecked) "\u2611" else "o"

        val institutia = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.institutia).editText?.text.toString();
        val sediul = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.sediul).editText?.text.toString();
        val puncte = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.punctDeLUcru).editText?.text.toString();

        val checkbox2 = if(findViewById<CheckBox>(R.id.checkbox2).isChecked) "\u2611" else "o"

        val checkbox3 = if(findViewById<CheckBox>(R.id.checkbox3).isChecked) "\u2611" else "o"

        val checkbox4 = if(findViewById<CheckBox>(R.id.checkbox4).isChecked) "\u2611" else "o"

        return completeaza(numeSiPrenume, dataNasterii, adresaLocuintei, resedinta, localitatea, data, checkbox1, institutia, sediul, puncte, checkbox2, checkbox3, checkbox4)
    }



    /**
     * Called from the print button and from a granted permission result. It names the file from
     * the clock and starts PDF creation; the result arrives asynchronously in onSuccess or
     * onFailure.
     */
    fun doPrint(){


        // The name is built from the current time, for example "Declaratie - Noapte 05-Mar-2021 -
        // 21.30". The month abbreviation follows the default locale, and two prints in the same
        // minute get the same name.
        pdfFileName = "Declaratie - Noapte ${SimpleDateFormat("dd-MMM-yyyy - HH.mm").format(Date())}";

        // Writes an A4 PDF into a "Declaratii" folder under external storage, using the HTML from
        // getCompleteaze with no base URL, and reports back to this activity.
        CreatePdf(this)
            .setPdfName(pdfFileName)
            .openPrintDialog(openPrintDialog) //Opens print page in the flow
            .setContentBaseUrl(null)
            .setPageSize(PrintAttributes.MediaSize.ISO_A4)
            .setFilePath(Environment.getExternalStorageDirectory().absolutePath+"/Declaratii")
            .setContent(getCompleteaze())
            .setCallbackListener(this)
            .create();

    }




    /**
     * Builds the statement as one HTML string: the heading, the personal details, the legal
     * sentence, then one paragraph per checkbox with its marker and its label text taken from the
     * layout. The date goes on the left and the signature image on the right, followed by two
     * footnotes. Field values are inserted as given.
     */
    private fun completeaza(numeSiPrenume: String, dataNasterii: String, adresaLocuintei: String, resedinta: String, localitatea: String, data: String,
                            checkbox1: String, institutia: String, sediu: String, puncte: String, checkbox2: String, checkbox3: String, checkbox4: String): String {

        val builder = StringBuilder();
        builder.append("<h3 align=\"center\">DECLARAȚIE PE PROPRIE RĂSPUNDERE</h3>");
        builder.append("<p>Subsemnatul/a: <b>" + numeSiPrenume + "</b></p>");
        builder.append("<p>domiciliat/ă în: <b>" + adresaLocuintei + "</b></br>");
        builder.append("<p>cu reședința în fapt în: <b>" + resedinta + "</b></br>");
        builder.append("<p>născut/ă în data de: <b>" + dataNasterii + "</b>, în localitatea <b>" + localitatea + "</b></br>");
        builder.append("<p></b></br>");
        builder.append("<small>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;declar pe proprie răspundere, cunoscând prevederile articolului 326 din Codul Penal privind falsul\nîn declarații, că mă deplasez în afara locuinței, în intervalul orar 20.00 – 05.00, din următorul/\nurmătoarele motive:.</small></p>");
        // Bold tags are chosen by reading each checkbox from the view again, not from the marker
        // parameters; a checked checkbox1 wraps its label, the institution, the seat and the work
        // addresses in bold.
        if(findViewById<CheckBox>(R.id.checkbox1).isChecked) builder.append("<b>");
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + checkbox1 + " ");
        builder.append(findViewById<CheckBox>(R.id.checkbox1).text);
        builder.append(" ");
        builder.append(institutia);
        builder.append("</br>");
        builder.append("cu sediul in " + sediu + "</br>");
        builder.append("și cu punct/e de lucru la următoarele adrese: " + puncte + "</br>");
        if(findViewById<CheckBox>(R.id.checkbox1).isChecked) builder.append("</b>");
        builder.append("</br>");
        builder.append("</br>");
        if(findViewById<CheckBox>(R.id.checkbox2).isChecked) builder.append("<b>");
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + checkbox2 + " ");
        builder.append(findViewById<CheckBox>(R.id.checkbox2).text);
        if(findViewById<CheckBox>(R.id.checkbox2).isChecked) builder.append("</b>");
        builder.append("</br>");
        builder.append("</br>");
        if(findViewById<CheckBox>(R.id.checkbox3).isChecked) builder.append("<b>");
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + checkbox3 + " ");
        builder.append(findViewById<CheckBox>(R.id.checkbox3).text);
        if(findViewById<CheckBox>(R.id.checkbox3).isChecked) builder.append("</b>");
        builder.append("</br>");
        builder.append("</br>");
        if(findViewById<CheckBox>(R.id.checkbox4).isChecked) builder.append("<b>");
        builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + checkbox4 + " ");
        builder.append(findViewById<CheckBox>(R.id.checkbox4).text);
        if(findViewById<CheckBox>(R.id.checkbox4).isChecked) builder.append("</b>");
        builder.append("</br>");
        builder.append("</br>");
        builder.append("</br>");
        builder.append("</br>");
        builder.append("</br>");
        // The two floated divs put the declaration date on the left and the signature on the right
        // of the same line.
        builder.append("<div>");
        builder.append("<div style=\"float:left\">");
        builder.append("Data declarației: " ).append(data);
        builder.append("</div>");
        builder.append("<div style=\"float:right\">");
        builder.append("<span style=\"\">Semnatura:</span>").append("<img style=\"vertical-align:top\" src=\"file://${MainActivity.signaturePath}\" />");
        builder.append("</div>");
        builder.append("</div>");
       
        
        builder.append("</br></br>");
        builder.append("</br></br>");
        builder.append("</br></br>");
        builder.append("</br></br>");
        builder.append("<p><small>*Declarația pe propria răspundere poate fi scrisă de mână, cu condiția preluării tuturor elementelor prezentate mai sus." +
                "</br>**Declarația pe propria răspundere poate fi stocată și prezentată pentru control pe dispozitive electronice mobile, cu condiția ca pe " +
                "documentul prezentat să existe semnătura olografă a persoanei care folosește Declarația și data pentru care este valabilă declarația.</small></p>");

        return builder.toString();
    }



    /**
     * Requests both external storage permissions with request code 1122; the answer comes back
     * through onRequestPermissionsResult.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            1122
        )
    }

    /**
     * For the list screen's request code it records an action with AdsManager and shows an
     * interstitial when AdsManager says so. For every request code, including the signature
     * screen's 1233, it then re-syncs the signature views with the shared path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == MainApplication.SHOW_AD_RESULT){
            AdsManager.newAction()
            if(AdsManager.shouldShowInterstitial()){
                AdsManager.showAd()
            }
        }
        refreshSignatureImage();
    }

    /**
     * Three cases. With no path, the prompt is shown and the preview and delete icon are hidden.
     * With a path whose file exists, the decoded bitmap, the preview and the delete icon are
     * shown. With a path whose file is missing, the empty state is shown and the path is reset to
     * null.
     */
    private fun refreshSignatureImage(){
        if (MainActivity.signaturePath.isNullOrEmpty()){
            findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null);
            findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE;
            findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE;
            
        }else{
            val file = File(MainActivity.signaturePath)
            if(file.exists()){
                // decodeFile returns null for a file it cannot decode; the preview then stays
                // visible but shows nothing.
                val bmp = android.graphics.BitmapFactory.decodeFile(file.absolutePath)
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(bmp);
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.VISIBLE;
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.GONE;
                findViewById<ImageView>(R.id.deleteImage).visibility = View.VISIBLE
                
            } else {
                findViewById<ImageView>(R.id.semnaturaImageView).setImageBitmap(null);
                findViewById<ImageView>(R.id.semnaturaImageView).visibility = View.GONE;
                findViewById<TextView>(R.id.semnaturaTextView).visibility = View.VISIBLE;
                findViewById<ImageView>(R.id.deleteImage).visibility = View.GONE;
                // Clearing the stale path makes the print button's isNullOrEmpty check ask for a
                // new signature instead of printing with a missing image.
                MainActivity.signaturePath = null
            }
        }
    }

    /**
     * Ignores the request code and looks only at the first result: if it is granted, the PDF is
     * printed at once. Any throwable from doPrint is logged, not rethrown, and the superclass is
     * always called afterwards.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try{
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           doPrint();
        }
        } catch (t:Throwable){
            Log.v("Android", t.message);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true unconditionally, so the print and list buttons go ahead without any runtime
     * permission check.
     */
    fun checkPermission():Boolean{
  return true;}


}
