/*
 * Wraps a Navigator as a function of NavigationEvent; invoking it calls navigate, which forwards
 * the event to the wrapped navigator.
 */
package fi.pridarel.ruutu2.views.browsing

import fi.pridarel.ruutu2.views.Navigator
import nav.NavigationEvent

/**
 * Function reference to [Navigator.navigate].
 */
private class NavigatorFunctionReference(
    private val receiver: Navigator
) : Function1<NavigationEvent, Unit> {

    fun navigate(event: NavigationEvent) {
        receiver.navigate(event)
    }

    override operator fun invoke(event: NavigationEvent) {
        navigate(event = event)
    }
}
