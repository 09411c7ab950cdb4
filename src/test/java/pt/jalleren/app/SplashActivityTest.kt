/*
 * Checks that SplashActivity forwards its launch intent to MainActivity with both the data URI and
 * the deeplink_url extra, then finishes. The data and the extra use different addresses, so each
 * can be told apart in the forwarded intent.
 */
package pt.jalleren.app

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun startsMainActivityWithTheLaunchDataAndExtrasAndFinishes() {
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/chat"))
            .putExtra("deeplink_url", "http://localhost:8080/live")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(launch.data, next.data)
        assertEquals("http://localhost:8080/live", next.getStringExtra("deeplink_url"))
        assertTrue(splash.isFinishing)
    }
}
