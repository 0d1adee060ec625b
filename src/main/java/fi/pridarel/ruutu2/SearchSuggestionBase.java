/*
 * Abstract class combining Hilt's fragment-context fix, the activity-retained and service
 * component builder entry points and the generated-component marker with the application's
 * dependency, injector, suggestion-database and splash interfaces. It declares no members of its
 * own.
 */
package fi.pridarel.ruutu2;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;

import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class SearchSuggestionBase implements
		FragmentGetContextFix.FragmentGetContextFixEntryPoint,
		HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
		dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
		dagger.hilt.internal.GeneratedComponent,
		RuutuApplication2.DependenciesInterface,
		RuutuApplicationInjector,
		SearchSuggestionProvider.DatabaseProvider,
		fi.pridarel.ruutu2.views.splash.SplashInjector
{}
