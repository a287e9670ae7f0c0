package pelrenex.client

import pelrenex.FcmRefreshTokenReceiver
import java.util.Locale

/** Hands each new push token to [facade]. */
class RefreshTokenReceiver(private val facade: PushFacade, private val locale: Locale) : FcmRefreshTokenReceiver {

    override fun onTokenReceive(token: String) = facade.refreshToken(token, locale)
}
