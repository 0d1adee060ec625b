package fi.pridarel.core.authentication

/**
 * How much of the session a re-authentication renews: nothing, the OVP token when it has expired,
 * or the user token and then the OVP token.
 */
sealed class ReauthenticationOptions {
    object NoReauthentication : ReauthenticationOptions()
    object OVPReauthentication : ReauthenticationOptions()
    object FullReauthentication : ReauthenticationOptions()
}
