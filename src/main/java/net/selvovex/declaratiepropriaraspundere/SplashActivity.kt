/*
 * Subscribes to the "topic_all" Firebase messaging topic, then opens ChooseDeclaratie after one
 * second and finishes itself. The delayed task sets splashComplete before calling launch. onResume
 * also calls launch, so a resume after the delay has passed moves on at once, while an earlier
 * resume does nothing.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging

class SplashActivity : AppCompatActivity() {

    private var splashComplete: Boolean = false

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseMessaging.getInstance().subscribeToTopic("topic_all")

        handler.postDelayed({
            splashComplete = true
            launch()
        }, 1000)
    }

    override fun onResume() {
        super.onResume()

        launch()
    }

    override fun onDestroy() {
        // A splash closed early, as by back, must not still open the next screen after the delay.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun launch() {
        if (splashComplete) {
            val intent = Intent(this, ChooseDeclaratie::class.java)
            startActivity(intent)
            // finish takes the splash out of the back stack, so pressing back on the next screen
            // does not return here.
            finish()
        }
    }
}
