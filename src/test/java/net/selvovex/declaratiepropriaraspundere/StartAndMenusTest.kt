/*
 * Checks the app's start and its two menus under Robolectric. After the Firebase init provider has
 * run, the splash screen opens ChooseDeclaratie after one second of main-looper time. Each menu
 * button starts its screen for a result, and returns from a screen show an interstitial on the
 * first, third and fifth return. The About links open the expected view URIs. Ads are observed by
 * counting logged "Ad Ads onAdLoaded" lines, and each test begins with FormSteps.newProcess().
 */
package net.selvovex.declaratiepropriaraspundere

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndMenusTest {
    @Before
    fun start() = FormSteps.newProcess()

    /** Each interstitial shown is closed, and AdsManager then loads the next one. */
    private fun adLoads() = ShadowLog.getLogsForTag("Android").count { it.msg == "Ad Ads onAdLoaded" }

    @Test
    fun splashSubscribesAndOpensTheMenuAfterOneSecond() {
        // Initialise Firebase as its init provider does at process start, ahead of building the
        // splash screen.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${BuildConfig.APPLICATION_ID}.firebaseinitprovider")
        assertTrue("ads initialised", AdsManager.isLoaded())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Nothing is started at once; only after 1000 ms of main-looper time does the menu start
        // and the splash finish.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(ChooseDeclaratie::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /**
     * Buttons that both menus share, each with the screen it should open; the newer menu adds
     * btnAlteDecalartii, which leads to the older menu.
     */
    private val forms = mapOf(
        R.id.btnDeclaratieCarantinare to DeclaratieCarantinareActivity::class.java,
        R.id.btnDeclaratieNoapte to MainActivity::class.java,
        R.id.btnDeclaratieNoapte2 to MainActivity20::class.java,
        R.id.btnDeclaratieZiua to DeclaratieZiuaActivity::class.java,
        R.id.btnDeclaratiileMele to DeclaratiileMeleActivity::class.java,
        R.id.btnDeclaratieCarantinareTimis to DeclaratieCarantinareTimisActivity::class.java,
        R.id.btnDeclaratieCarantinareBucuresti to DeclaratieCarantinareBucurestiActivity::class.java,
        R.id.btnDeclaratieTranzit to DeclaratieTranzitLocalitate::class.java,
    )

    /**
     * For each button: click it, check the started component and that it was started for result
     * with MainApplication.SHOW_AD_RESULT, clear the record so the next click is read alone, then
     * build the started screen from its intent so that its setup runs too.
     */
    private fun assertOpens(menu: Activity, buttons: Map<Int, Class<*>>) = buttons.forEach { (id, screen) ->
        menu.findViewById<View>(id).performClick()
        val started = shadowOf(menu).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        assertEquals(MainApplication.SHOW_AD_RESULT, started.requestCode)
        shadowOf(menu).clearNextStartedActivities()
        Robolectric.buildActivity(screen as Class<out Activity>, started.intent).setup()
    }

    @Test
    fun everyMenuButtonOpensItsScreen() {
        val menu = Robolectric.buildActivity(ChooseDeclaratie::class.java).setup().get()
        assertOpens(menu, forms + (R.id.btnAlteDecalartii to ChooseDeclaratieOld::class.java))
        val old = Robolectric.buildActivity(ChooseDeclaratieOld::class.java).setup().get()
        // The older menu has no link to itself, so it is checked with the shared buttons only.
        assertNull(old.findViewById(R.id.btnAlteDecalartii))
        assertOpens(old, forms)
    }

    @Test
    fun returnsShowTheInterstitialFirstThenEverySecondAndReloadIt() {
        for (menuClass in listOf(ChooseDeclaratie::class.java, ChooseDeclaratieOld::class.java)) {
            // A fresh process for each menu, so the alternation starts over from the first return.
            FormSteps.newProcess()
            val menu = Robolectric.buildActivity(menuClass).setup().get()
            // Five round trips to the day form; a trip counts as showing an ad when a new ad load
            // is logged during it, giving the expected pattern true, false, true, false, true.
            val shown = (1..5).map {
                val before = adLoads()
                menu.findViewById<View>(R.id.btnDeclaratieZiua).performClick()
                // Hands a cancelled result back to the menu; this return is what the ad counting
                // reacts to.
                shadowOf(menu).receiveResult(shadowOf(menu).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
                adLoads() > before
            }
            assertEquals(listOf(true, false, true, false, true), shown)
            assertTrue(AdsManager.isLoaded())
        }
    }

    @Test
    fun aboutLinksOpenTheirPagesAndCountAnAction() {
        val app = RuntimeEnvironment.getApplication()
        // With activity checking on, starting an intent that no activity resolves fails, so a
        // viewer for the needed schemes is registered before any link is clicked.
        shadowOf(app).checkActivities(true)
        fun handles(vararg schemes: String) {
            val browser = ComponentName("org.example.viewer", "Viewer${schemes[0]}")
            shadowOf(app.packageManager).addActivityIfNotPresent(browser)
            shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                schemes.forEach { addDataScheme(it) }
            })
        }
        handles("http", "https")

        val before = adLoads()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Merely creating the About screen must log a new ad load, counted as one action.
        assertTrue("opening About counts an action", adLoads() > before)
        fun open(id: Int): Intent {
            about.findViewById<View>(id).performClick()
            return shadowOf(about).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }
        }
        val referrer = "&referrer=utm_source%3Ddeclaratie%26utm_medium%3Ddeclaratie"
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=${about.packageName}$referrer"), open(R.id.declaratii).data)

        handles("market")
        val pages = mapOf(
            R.id.alpLogo to "https://www.facebook.com/example.developer",
            R.id.aplicatiiMobile to "https://www.facebook.com/example.developer",
            R.id.declaratii to "market://details?id=${about.packageName}$referrer",
            R.id.smarter to "market://details?id=net.selvovex.smarter$referrer",
            R.id.christmas to "market://details?id=com.alpc.christmas$referrer",
            R.id.appointmentsPlanner to "market://details?id=net.selvovex.appointmentsplanner$referrer",
            R.id.exatlon to "market://details?id=com.alp.exatlonromania$referrer",
            R.id.moreApps to "https://play.google.com/store/apps/dev?id=0000000000000000000",
        )
        // Clicks every link in map order and compares the whole list of URIs at once, so a
        // mismatch shows every expected and actual link together.
        assertEquals(pages.values.map(Uri::parse), pages.keys.map { open(it).data })
    }
}
