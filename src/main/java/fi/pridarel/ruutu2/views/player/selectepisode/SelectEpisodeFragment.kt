/*
 * Shows a series' episodes in a horizontal list under season tabs, and turns the view model's
 * navigation events into dialogs or fragment results for the parent. newInstance stores the
 * programme in the arguments, and onCreateView reads it back and hands it to the view model before
 * onViewCreated starts the tab and navigation collectors and sets the title. Both collectors run
 * only while the view is resumed and restart on each resume. Episode actions come in through
 * onNavigate, go to the view model, and return as navigationEvents.
 */
package fi.pridarel.ruutu2.views.player.selectepisode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browsing.carousel.NavigationAction
import app.dialogs.showPlaybackError
import app.dialogs.showStreamNotStartedDialog
import app.dialogs.showVideoContentDialog
import app.video.Programme
import com.google.android.material.tabs.TabLayout
import com.thirdpresence.ruutu.R
import decoration.SpacingItemDecoration as SpaceItemDecoration
import fi.pridarel.ruutu2.domain.usecase.NavigationUseCase
import fi.pridarel.ruutu2.views.capi.nav.ErrorDialog
import fi.pridarel.ruutu2.views.capi.nav.NavTarget
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Log2

/**
 * Overrides viewModel, onNavigate, createLayoutManager and setupRecyclerView of
 * HiltSelectEpisodeFragment, and assigns its recyclerView property.
 */
class SelectEpisodeFragment : HiltSelectEpisodeFragment() {

    companion object {
        private const val PLAYABLE_ARG_KEY = "playable"

        /**
         * The programme is put in the arguments rather than a field, so it is still there when the
         * system recreates the fragment from its arguments.
         */
        fun newInstance(playable: Programme): SelectEpisodeFragment {
            val bundle = Bundle().apply {
                putSerializable(PLAYABLE_ARG_KEY, playable)
            }
            return SelectEpisodeFragment().apply {
                arguments = bundle
            }
        }

    }

    override val viewModel: SelectEpisodeViewModel by viewModels()

    /**
     * Stays null when the fragment has no arguments or no programme under the key; then no title
     * is set and the view model gets no programme.
     */
    private var playable: Programme? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_episodes, container, false)
        val bundle = arguments
        // A missing key yields null through the nullable cast, but a value of another type under
        // the key would throw ClassCastException.
        playable = bundle?.getSerializable(PLAYABLE_ARG_KEY) as Programme?
        playable?.let {
            // Runs on every view creation, so the view model is given the same programme again
            // after the view is rebuilt.
            viewModel.savePlayable(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindSetTabs()
        bindNavigator()

        playable?.let {
            view.findViewById<TextView>(R.id.fragment_episode_series_title).text = it.title
        }
        view.findViewById<ImageView>(R.id.fragment_episode_close)
            .setOnClickListener(this::onCloseClicked)
    }

    override fun onNavigate(action: NavigationAction) {
        // Only target actions are forwarded; every other action is just logged.
        if (action is NavigationAction.TargetNavigationAction) {
            viewModel.handleNavigateAction(action.target)
        } else {
            Log2.debug("Action $action not handled.")
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    override fun setupRecyclerView() {
        recyclerView = requireView().findViewById<RecyclerView>(R.id.content_recycler_view)
        val recyclerView = recyclerView
        // Items may change the list's size, so the RecyclerView does not assume a fixed size.
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = createLayoutManager()
        // the margin needs to be calculated in px for low and hi pixel density devices
        val listItemSpacePx = recyclerView.resources.getDimensionPixelSize(R.dimen.padding_xs)
        recyclerView.addItemDecoration(SpaceItemDecoration(listItemSpacePx))
    }

    private fun onCloseClicked(view: View) {
        popBackStack()
    }

    private fun bindNavigator() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts when the view reaches RESUMED and is cancelled when it drops below
            // it, so no dialog is shown and no result is set while paused.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.navigationEvents
                    .collectLatest { target ->
                        when (target) {
                            is NavTarget.DialogTarget -> { // call different showXDialog() based on the which dialog should be shown
                                val dialog = target.dialog
                                // Error dialogs are the only dialog kind handled; any other dialog
                                // is logged and dropped.
                                when (dialog) {
                                    is ErrorDialog -> {
                                        showPlaybackError(requireContext(), dialog.errorCode)
                                    }
                                    else -> {
                                        Log2.warn("Action $target not handled.")
                                    }
                                }
                            }
                            is NavTarget.PlayerTarget -> {
                                val playerResult = target.playerResult
                                // Used as a statement, so a result type not listed here does
                                // nothing.
                                when (playerResult) {
                                    is NavigationUseCase.NavigationResult.NotAvailable -> {
                                        showVideoContentDialog(
                                            context = requireContext(),
                                            videoContentItem = playerResult.basePlayable
                                        )
                                    }
                                    is NavigationUseCase.NavigationResult.StreamNotStarted -> {
                                        showStreamNotStartedDialog(
                                            context = requireContext(),
                                            title = playerResult.basePlayable.displayName
                                        )
                                    }
                                    is NavigationUseCase.NavigationResult.Success -> {
                                        // Success and the generic branch below share one request
                                        // key and differ only in the result key, so the parent
                                        // tells them apart by which key is present. bundleOf
                                        // throws if the value is not a type a Bundle can hold.
                                        setFragmentResult(
                                            "SELECT_EPISODE_REQUEST_KEY",
                                            bundleOf("SELECT_EPISODE_RESULT_KEY" to playerResult.basePlayable)
                                        )
                                    }

                                }
                            }
                            else -> { // Return the target to the parent fragment
                                setFragmentResult(
                                    "SELECT_EPISODE_REQUEST_KEY",
                                    bundleOf("NAVIGATE_TO_TARGET_RESULT_KEY" to target)
                                )
                            }
                        }
                    }
            }
        }
    }

    private fun bindSetTabs() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.episodeLabels
                    .filterNotNull()
                    .collectLatest { labels ->
                        setSeasonTabs(labels)
                    }
            }
        }
    }

    private fun popBackStack() {
        // Pops the activity's fragment manager, not the parent fragment's; does nothing once the
        // fragment is detached from its activity.
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun setSeasonTabs(labels: List<String>) {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.season_selector_tablayout)
        // A new label list replaces the old tabs and listener instead of being appended to them,
        // and keeps the selected season.
        val selected = tabLayout.selectedTabPosition.coerceAtLeast(0)
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()

        labels.forEachIndexed { index, label ->
            val currentTab = tabLayout.newTab().apply {
                // The listener reads this tag rather than the tab's position, so the index it
                // reports is the label's index in the list.
                tag = index
                text = label
            }
            tabLayout.addTab(currentTab, index == selected)
        }
        // Listener is attached after the tabs are added, so selecting a tab during addTab does not
        // reach the view model. Only a later user tap reports an index.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.tag as? Int)?.let {
                    viewModel.setCurrentIndex(it)
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // Tapping the already selected season reports its index again, so the view model gets
            // it even though the selection did not change.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.tag as? Int)?.let {
                    viewModel.setCurrentIndex(it)
                }
            }
        })
    }

}
