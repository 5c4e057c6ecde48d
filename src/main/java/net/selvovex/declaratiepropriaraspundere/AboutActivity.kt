/*
 * Shows the about screen, where each logo, text or app tile opens either an external link or a
 * Play Store listing, and counts each opening of the screen as one ad action. Store tiles go
 * through goToPlayStore, which tries the store app's market URI first and retries with a web URL
 * only when no activity can handle it. Plain links go through navigateTo. Both helpers catch any
 * Throwable, so a launch that fails leaves the user on this screen with no message.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

class AboutActivity: AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)


        findViewById<ImageView>(R.id.alpLogo).setOnClickListener {
            navigateTo(this, "https://www.facebook.com/example.developer")
        }
        findViewById<TextView>(R.id.aplicatiiMobile).setOnClickListener {
            navigateTo(this, "https://www.facebook.com/example.developer")
        }
        findViewById<LinearLayout>(R.id.declaratii).setOnClickListener {
            // Passes this app's own package name, so this tile opens the listing of the running
            // app itself.
            goToPlayStore(this.packageName, this)
        }
        findViewById<LinearLayout>(R.id.smarter).setOnClickListener {
            goToPlayStore("net.selvovex.smarter", this)
        }
        findViewById<LinearLayout>(R.id.christmas).setOnClickListener {
            goToPlayStore("com.alpc.christmas", this)
        }

        findViewById<LinearLayout>(R.id.appointmentsPlanner).setOnClickListener {
            goToPlayStore("net.selvovex.appointmentsplanner", this)
        }

        findViewById<LinearLayout>(R.id.exatlon).setOnClickListener {
            goToPlayStore("com.alp.exatlonromania", this)
        }

        findViewById<CardView>(R.id.moreApps).setOnClickListener {
            navigateTo(this, "https://play.google.com/store/apps/dev?id=0000000000000000000")
        }

        // The visit is recorded before the check, so it is already counted when
        // shouldShowInterstitial decides whether an interstitial is due.
        AdsManager.newAction()
        if (AdsManager.shouldShowInterstitial()) {
            AdsManager.showAd()
        }
    }

    // Opens the Play Store app, falling back to the web page when it is not installed
    fun goToPlayStore(packageName: String, context: Context) {
       // The outer catch also covers the fallback launch, so failing to open both the store app
       // and a browser ends silently.
       try{
            val uri = Uri.parse("market://details?id=$packageName&referrer=utm_source%3Ddeclaratie%26utm_medium%3Ddeclaratie")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // Reached only when no installed app accepts the market URI; the same package name
                // and referrer query are sent as an https-less web page instead.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Ddeclaratie%26utm_medium%3Ddeclaratie")
                    )
                )
            }
        }catch (e: Throwable){}
    }

    fun navigateTo(context: Context, link: String){
        // A link that no app can open, or that fails to parse, is caught and ignored.
        try{context.startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(link)))}catch (e: Throwable){}
    }
}
