package tv.accedo.ott.flow.cyberobics.now

import android.os.Build
import android.os.Bundle
import android.util.Log

import app.videoplayer.BrightcovePlayerViewFactory

import com.google.android.gms.cast.framework.CastContext

import g1.b_2

import io.flutter.embedding.android.j_2
import io.flutter.embedding.engine.FlutterEngine

import zendesk.core.AnonymousIdentity
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.requestlist.RequestListActivity

class MainActivity : j_2() {
    private val castListener: b_2 = CastSessionListener();

    override fun g(flutterEngine: FlutterEngine) {
        super.g(flutterEngine)   
        // Dart code must request the view type "internal/video-player-view" exactly for
        // BrightcovePlayerViewFactory to be used.
        flutterEngine.p().X().a( "internal/video-player-view", BrightcovePlayerViewFactory(flutterEngine.dartExecutor.binaryMessenger, this))
        // Every call on the "internal/zendesk" channel goes to handleZendeskCall, so the name must
        // match the Dart side.
        gb.j_2(flutterEngine.dartExecutor.binaryMessenger, "internal/zendesk").e({ call, result ->
            handleZendeskCall(call, result)
        })
    }

    private fun handleZendeskCall(call: gb.i_2, result: gb.j_2.d_2) {
        // Names not listed below fall through to result.c().
        when(call.a) {
            "init" -> {
                ia.a_2.j(false)
                Log.v("MainActivity", "Received init event" )
                // Missing arguments become empty strings and are passed to Zendesk unchanged.
                val gatewayURL = call.a<String>("ZENDESK_URL") ?: ""
                val applicationId = call.a<String>("ZENDESK_APP_ID") ?: ""
                val clientId = call.a<String>("ZENDESK_CLIENT_ID") ?: ""
                val anonIdentity = AnonymousIdentity()
                // Zendesk must be initialised before its identity is set and before Support.init
                // receives Zendesk.INSTANCE.
                Zendesk.INSTANCE.init(this, gatewayURL, applicationId, clientId)
                Zendesk.INSTANCE.setIdentity(anonIdentity)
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
                val identity = AnonymousIdentity()
                Zendesk.INSTANCE.setIdentity(identity)
            }

            "setRegisteredUserIdentity" -> {
                Log.v("MainActivity", "Received setRegisteredUserIdentity event" )
                // Without USER_ID, the identity is built from an empty string.
                val jwtUserIdentifier = call.a<String>("USER_ID") ?: ""
                val identity = JwtIdentity(jwtUserIdentifier)
                Zendesk.INSTANCE.setIdentity(identity)
            }
            else -> result.c()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val sdk = Build.VERSION.SDK_INT
        // The theme is set before super.onCreate so it applies to the window created there.
        setTheme(R.style.LaunchTheme)
        if(sdk >= Build.VERSION_CODES.S){
            a0.c_2.b.a(this);
        }
        super.onCreate(savedInstanceState)
        val castContext = CastContext.getSharedInstance(this);
        castContext.c().a(castListener)
    }

    private companion object
}
