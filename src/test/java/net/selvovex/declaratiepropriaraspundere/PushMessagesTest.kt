/*
 * Drives the Firebase messaging service directly with data-only messages, then uses Robolectric's
 * shadow notification manager to check the notification each message leaves. It checks the title,
 * text and channel, and where a tap leads: a view of the given url when one is sent, MainActivity
 * otherwise.
 */
package net.selvovex.declaratiepropriaraspundere

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    @Test
    fun messagesBecomeNotificationsThatOpenTheUrlOrTheApp() {
        val service = Robolectric.buildService(RFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Delivers one message built from the given key-value pairs and returns whatever
        // notification then sits under id 1122, or null if there is none.
        fun receive(vararg data: Pair<String, String>): Notification? {
            service.onMessageReceived(RemoteMessage.Builder("topic_all@gcm.googleapis.com").apply {
                data.forEach { (k, v) -> addData(k, v) }
            }.build())
            return notifications.getNotification(1122)
        }

        val withUrl = receive("title" to "Declarație nouă", "content" to "Formularul s-a schimbat", "url" to "https://example.org/stiri")!!
        assertEquals("Declarație nouă", withUrl.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Formularul s-a schimbat", withUrl.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Notificare", withUrl.channelId)
        // The saved intent is the one wrapped by the notification's pending intent, so its action
        // and data show what a tap opens.
        val tap = shadowOf(withUrl.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals(Uri.parse("https://example.org/stiri"), tap.data)

        val withoutUrl = receive("title" to "Salut", "content" to "Text")!!
        assertEquals(MainActivity::class.java.name, shadowOf(withoutUrl.contentIntent).savedIntent.component!!.className)

        // A message with no data at all; the count below shows that, after all three messages, no
        // second notification was ever added beside the one under id 1122.
        receive()
        assertEquals(1, notifications.allNotifications.size)
    }
}
