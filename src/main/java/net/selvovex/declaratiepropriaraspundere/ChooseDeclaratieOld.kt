/*
 * Offers the same form buttons as ChooseDeclaratie, without the entry that opens this screen, and
 * uses the same request code, banner ad and ad-counting return handler. Each form is launched for
 * a result under MainApplication.SHOW_AD_RESULT. Its return records one AdsManager action and may
 * show an interstitial. When ChooseDeclaratie opened this screen, closing it triggers one further
 * action there.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ChooseDeclaratieOld : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the older layout; any button id missing from it is skipped by the safe calls below
        // instead of crashing.
        setContentView(R.layout.activity_choosedeclaratie_old)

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

        // As in ChooseDeclaratie, the banner lookup is not null-safe, so this layout must also
        // contain an adView id.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked; cancelled and completed returns both count as an
        // action.
        if(requestCode == MainApplication.SHOW_AD_RESULT){
            AdsManager.newAction()
            if (AdsManager.shouldShowInterstitial()) {
                AdsManager.showAd()
            }
        }
    }
}
