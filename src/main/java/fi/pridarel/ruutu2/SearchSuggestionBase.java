package fi.pridarel.ruutu2;

import dagger.hilt.android.internal.managers.b_2;

import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionProvider;

import vh.a_2;

/**
 * A concrete subclass must implement application injection, the app dependencies and the search
 * suggestion database provider together.
 */
public abstract class SearchSuggestionBase implements
		a_2.a_3,
		b_2.b_3,
		dagger.hilt.android.internal.managers.g_2.a_2,
		ai.a_2,
		AppEntryPoints.AppDependencies,
		RuutuApplicationInjector,
		SearchSuggestionProvider.DatabaseProvider
{}
