/*
 * Calls the "internal/zendesk" channel of a started MainActivity and checks the resulting Zendesk
 * and Support state and the screens it starts. A new DartEnd is built for each call, but all of
 * them use the activity's engine messenger.
 */
package tv.accedo.ott.flow.cyberobics.now

import com.zendesk.logger.Logger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zendesk.core.AnonymousIdentity
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.requestlist.RequestListActivity

@RunWith(RobolectricTestRunner::class)
class ZendeskChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(method: String, arguments: Any? = null) = DartEnd(activity).call("internal/zendesk", method, arguments)

    @Test
    fun initTurnsLoggingOffAndInitialisesZendeskAndSupportUnlessSettingsAreMissing() {
        // Logging is turned on first so that the check after init shows init turned it off.
        Logger.setLoggable(true)
        assertEquals(listOf(null), call("init", mapOf("ZENDESK_URL" to "https://help.test", "ZENDESK_APP_ID" to "app", "ZENDESK_CLIENT_ID" to "client")))
        assertFalse(Logger.isLoggable())
        assertEquals(listOf("https://help.test", "app", "client"), Zendesk.INSTANCE.settings)
        assertTrue(Zendesk.INSTANCE.identity is AnonymousIdentity && Support.INSTANCE.isInitialized)

        // After an init missing the app and client ids, neither Zendesk nor Support reports being
        // initialised, even though the first init had initialised both.
        call("init", mapOf("ZENDESK_URL" to "https://help.test"))
        assertFalse(Zendesk.INSTANCE.isInitialized() || Support.INSTANCE.isInitialized)
    }

    @Test
    fun helpCenterAndFeedbackFormStartTheirScreens() {
        call("openHelpCenter")
        // nextStartedActivity hands out started intents in order, so each check sees the screen
        // started by the call just before it.
        assertEquals(HelpCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        call("openFeedbackForm")
        assertEquals(RequestListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun identitiesAreSet() {
        call("setRegisteredUserIdentity", mapOf("USER_ID" to "user-1"))
        assertEquals("user-1", (Zendesk.INSTANCE.identity as JwtIdentity).jwtUserIdentifier)
        // Without USER_ID, the identity is still a JWT identity, but with an empty identifier.
        call("setRegisteredUserIdentity")
        assertEquals("", (Zendesk.INSTANCE.identity as JwtIdentity).jwtUserIdentifier)
        call("setAnonymousIdentity")
        assertTrue(Zendesk.INSTANCE.identity is AnonymousIdentity)
    }
}
