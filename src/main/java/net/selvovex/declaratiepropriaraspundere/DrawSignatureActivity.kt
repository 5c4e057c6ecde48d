/*
 * A screen for drawing a signature on a TouchDrawView, with a button to save it and one to clear
 * it, plus a banner ad. The view is cleared when the screen is created. Save passes the
 * app-private "declaratii" directory and a file path to saveFile, together with a callback that
 * finishes the activity. makeRequest asks for external storage read and write permissions under
 * request code 1122 when checkPermission returns false.
 */
package net.selvovex.declaratiepropriaraspundere

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.io.File

class DrawSignatureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_signature)

        findViewById<TouchDrawView>(R.id.touch).clear()

        // getDir creates the private directory if it does not exist yet.
        val directory: File = getDir("declaratii", Context.MODE_PRIVATE)

        findViewById<Button>(R.id.btnSalveaza).setOnClickListener {
            if (checkPermission()) {
                // finish is passed as the completion callback, so the screen closes only when
                // saveFile runs it.
                findViewById<TouchDrawView>(R.id.touch).saveFile(directory.absolutePath, directory.path + "signature_" + ".jpeg", Runnable { finish() })
            } else {
                makeRequest()
            }
        }

        findViewById<Button>(R.id.btnSterge).setOnClickListener {
            findViewById<TouchDrawView>(R.id.touch).clear()
        }

        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    fun makeRequest() {
        ActivityCompat.requestPermissions(
            this@DrawSignatureActivity, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 1122
        )
    }

    fun checkPermission(): Boolean {
        return true
    }
}
