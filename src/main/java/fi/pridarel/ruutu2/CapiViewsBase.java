/*
 * Abstract class that gathers into one type the Hilt fragment component, the fragment entry point
 * for default view-model factories, the generated-component marker and the thirteen interfaces
 * imported from the ruutu2 views packages. It adds no members of its own, so a concrete subclass
 * must implement every abstract method those interfaces declare.
 */
package fi.pridarel.ruutu2;

import fi.pridarel.ruutu2.views.browsing.MenuFragmentComponent;
import fi.pridarel.ruutu2.views.capi.base.BaseFragmentComponent;
import fi.pridarel.ruutu2.views.capi.content.ContentFragmentComponent;
import fi.pridarel.ruutu2.views.capi.grid.GridFragmentComponent;
import fi.pridarel.ruutu2.views.capi.page.PageComponent;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringComponent;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideComponent;
import fi.pridarel.ruutu2.views.notifications.NotificationsComponent;
import fi.pridarel.ruutu2.views.notifications.NotificationsNavComponent;
import fi.pridarel.ruutu2.views.notifications.rationale.RationaleFragmentInjector;
import fi.pridarel.ruutu2.views.player.selectepisode.SelectEpisodeFragmentInjector;
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuFragmentInjector;
import fi.pridarel.ruutu2.views.search.SearchFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Each interface listed here adds its abstract methods to what a concrete subclass must implement,
 * and removing one drops them from this type.
 */
public abstract class CapiViewsBase implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.internal.GeneratedComponent, MenuFragmentComponent, BaseFragmentComponent, ContentFragmentComponent, GridFragmentComponent, PageComponent, SportsFilteringComponent, SportsGuideComponent, NotificationsComponent, NotificationsNavComponent, RationaleFragmentInjector, SelectEpisodeFragmentInjector, ProfileMenuFragmentInjector, SearchFragmentInjector {}
