/*
 * Abstract class that merges Hilt's activity component, the activity entry point for default
 * view-model factories, the fragment-component builder entry point and the generated-component
 * marker with eight injector and component interfaces from the ruutu2 views packages. It declares
 * nothing itself, so any concrete subclass must supply every abstract method of all twelve
 * interfaces.
 */
package fi.pridarel.ruutu2;

import fi.pridarel.ruutu2.views.LaunchUrlActivityInjector;
import fi.pridarel.ruutu2.views.OuterActivityInjector;
import fi.pridarel.ruutu2.views.auth.AuthActivityInjector;
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitActivityInjector;
import fi.pridarel.ruutu2.views.browsing.MainActivityComponent;
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterComponent;
import fi.pridarel.ruutu2.views.profilemenu.advancedsettings.AdvancedSettingsInjector;
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsActivityInjector;

import dagger.hilt.android.components.ActivityComponent;

public abstract class RuutuViewsHub implements
		ActivityComponent,
		dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
		dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
		dagger.hilt.internal.GeneratedComponent,
		OuterActivityInjector,
		LaunchUrlActivityInjector,
		AuthActivityInjector,
		CodeLoginSubmitActivityInjector,
		MainActivityComponent,
		NotificationsCenterComponent,
		AdvancedSettingsInjector,
		SubscriptionsActivityInjector
{}
