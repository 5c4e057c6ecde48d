/*
 * Shows the menu of declaration forms and loads a banner ad. Each chosen screen is started for a
 * result under the shared request code MainApplication.SHOW_AD_RESULT. When any of those screens
 * returns, onActivityResult sees that code, records one AdsManager action and shows an
 * interstitial if one is due. Ads are therefore counted per visited screen, whatever the screen
 * returns. Buttons are looked up with safe calls, so a layout without one of these ids just leaves
 * that option unwired.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ChooseDeclaratie : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choosedeclaratie)

        // Opens the older menu, which launches its own forms; when it closes, this screen still
        // gets the shared request code and counts one more action.
        findViewById<Button>(R.id.btnAlteDecalartii)?.setOnClickListener {
            startActivityForResult(Intent(this, ChooseDeclaratieOld::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieCarantinare)?.setOnClickListener {
            startActivityForResult(Intent(this, DeclaratieCarantinareActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieNoapte)?.setOnClickListener {
            startActivityForResult(Intent(this, MainActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieNoapte2)?.setOnClickListener {
            startActivityForResult(Intent(this, MainActivity20::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieZiua)?.setOnClickListener {
            startActivityForResult(Intent(this, DeclaratieZiuaActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratiileMele)?.setOnClickListener {
            startActivityForResult(Intent(this, DeclaratiileMeleActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieCarantinareTimis)?.setOnClickListener {
            startActivityForResult(Intent(this, DeclaratieCarantinareTimisActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieCarantinareBucuresti)?.setOnClickListener {
            startActivityForResult(Intent(this, DeclaratieCarantinareBucurestiActivity::class.java), MainApplication.SHOW_AD_RESULT)
        }

        findViewById<Button>(R.id.btnDeclaratieTranzit)?.setOnClickListener {
            startActivityForResult(Intent(this, DeclaratieTranzitLocalitate::class.java), MainApplication.SHOW_AD_RESULT)
        }

        // The AdView, unlike the buttons, is not null-checked, so the layout must contain an
        // adView id or onCreate throws.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are ignored, so backing out of a form counts the same as finishing
        // it.
        if(requestCode == MainApplication.SHOW_AD_RESULT){
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial()) {
                AdsManager.showAd()
            }
        }
    }
}
