// Stand-in for the Zendesk SDK (a help-desk server); empty settings are refused.
package zendesk.core

import android.content.Context

enum class Zendesk {
    INSTANCE;

    var settings: List<String>? = null
        private set
    var identity: Identity? = null
        private set

    fun init(context: Context, zendeskUrl: String, applicationId: String, oauthClientId: String) {
        settings = listOf(zendeskUrl, applicationId, oauthClientId).takeIf { it.none(String::isEmpty) }
    }

    fun isInitialized() = settings != null

    fun setIdentity(identity: Identity) {
        this.identity = identity
    }
}

interface Identity

class AnonymousIdentity : Identity

class JwtIdentity(val jwtUserIdentifier: String) : Identity
