/*
 * Hosts the Flutter UI and bridges it to native features: a video player view type, a
 * "internal/zendesk" call channel and a Cast session listener. The channel's init call configures
 * the Zendesk and Support singletons, and the other calls open their screens or change the
 * identity. The listener is added in onCreate and removed in onDestroy on the shared CastContext,
 * which keeps the registration paired with the activity's life.
 */
package tv.accedo.ott.flow.cyberobics.now

import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.videoplayer.BrightcovePlayerViewFactory

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.zendesk.logger.Logger

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import platformchannel.CallChannel
import platformchannel.ChannelCall

import zendesk.core.AnonymousIdentity
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.requestlist.RequestListActivity

class MainActivity : FlutterActivity() {
    /**
     * One instance is kept so that the object removed in onDestroy is the same one added in
     * onCreate.
     */
    private val castListener: SessionManagerListener<CastSession> = CastSessionListener();

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)   
        // Flutter creates player views for this view type name through the factory, which gets the
        // engine's messenger and this activity.
        flutterEngine.platformViewsController.registry.registerViewFactory( "internal/video-player-view", BrightcovePlayerViewFactory(flutterEngine.dartExecutor.binaryMessenger, this))
        CallChannel(flutterEngine.dartExecutor.binaryMessenger, "internal/zendesk").setCallHandler({ call, result ->
            handleZendeskCall(call, result)
        })
    }

    private fun handleZendeskCall(call: ChannelCall, result: CallChannel.Reply) {
        // Names not listed below fall through to result.notImplemented(); the others get success.
        when(call.method) {
            "init" -> {
                Logger.setLoggable(false)
                Log.v("MainActivity", "Received init event" )
                // Missing arguments become empty strings rather than null, so init always runs
                // with three strings even when the Dart side omits one.
                val gatewayURL = call.argument<String>("ZENDESK_URL") ?: ""
                val applicationId = call.argument<String>("ZENDESK_APP_ID") ?: ""
                val clientId = call.argument<String>("ZENDESK_CLIENT_ID") ?: ""
                Zendesk.INSTANCE.init(this, gatewayURL, applicationId, clientId)
                // New setups start anonymous; setRegisteredUserIdentity can later replace this
                // identity.
                Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
                Support.INSTANCE.init(Zendesk.INSTANCE)
            }
            "openFeedbackForm" -> {
                Log.v("MainActivity", "Received openFeedbackForm event" )
                RequestListActivity.builder().show(this)
            }
            "openHelpCenter" -> {
                Log.v("MainActivity", "Received openHelpCenter event" )
                HelpCenterActivity.builder().show(this)
            }
            "setAnonymousIdentity" -> {
                Log.v("MainActivity", "Received setAnonymousIdentity event" )
                Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
            }

            "setRegisteredUserIdentity" -> {
                Log.v("MainActivity", "Received setRegisteredUserIdentity event" )
                // A missing USER_ID becomes an empty string, which is still passed to JwtIdentity.
                val jwtUserIdentifier = call.argument<String>("USER_ID") ?: ""
                Zendesk.INSTANCE.setIdentity(JwtIdentity(jwtUserIdentifier))
            }
            else -> return result.notImplemented()
        }
        // Every handled method reaches this line, and the reply carries no value, only completion.
        result.success(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the window is created; on API
        // 31 and later the compat splash screen is installed too.
        setTheme(R.style.LaunchTheme)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            installSplashScreen();
        }
        super.onCreate(savedInstanceState)
        CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(castListener, CastSession::class.java)
    }

    override fun onDestroy() {
        // Removal comes before super.onDestroy and uses the same listener and session class as the
        // registration.
        CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(castListener, CastSession::class.java)
        super.onDestroy()
    }
}
