/*
 * A dialog for choosing which sport series are filtered, with the selection held in
 * SportsFilteringViewModel. Creating the dialog reports SportFilterScreen to the screen tracker,
 * and the inflated view pads itself clear of the system bars. While the view is resumed, it
 * collects the view model's state to switch between loading, error and list, and collects its
 * actions to dismiss. Checkbox clicks and the select-all button change the selection through the
 * view model, and the positive button asks it to save.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ActivityListener
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import app.browsing.SportFilterScreen
import app.browsing.carousel.FilterableSportSeries
import app.browsing2.ViewHolderAdapter
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SportsFilteringDialog : SportsGuideHiltBase()  {

    /**
     * Read in onCreate, so it must be injected before that call runs.
     */
    @Inject
    lateinit var screenTracker: ActivityListener

    /**
     * Null until onViewCreated runs; if the layout has no recycler_view it stays null and the
     * adapter is never attached.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The state collector reads this field when a list arrives, so it is assigned before
     * initGetItemsFlow runs.
     */
    private var adapter: SeriesAdapter? = null
    private val viewModel: SportsFilteringViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenTracker.onActivityReady(requireActivity(), SportFilterScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves the view unattached, because the fragment adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.sport_series_filter_dialog_custom_view, container, false).also {
            // Keep the content clear of the system bars
            it.doOnApplyWindowInsets { view, windowInsets, _ ->
                view.setPadding(view.paddingLeft, windowInsets.systemWindowInsetTop, view.paddingRight, windowInsets.systemWindowInsetBottom)
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the adapter needs the recycler to attach to, and the collector needs
        // the adapter so that submitList is not skipped.
        setupRecyclerView()
        setupAdapter()
        initGetItemsFlow()
        setupButtons()
    }

    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)?.also { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun setupAdapter() {
        // Only the series id goes to the view model. The checked state shown next comes back
        // through ListUpdated, not from the checkbox.
        adapter = SeriesAdapter {
            viewModel.toggle(it.seriesId)
        }

        recyclerView?.adapter = adapter
    }

    private fun setupButtons() {
        requireView().findViewById<TextView>(R.id.positive_button).setOnClickListener {
            // This does not dismiss the dialog. Dismissal happens when viewModel.actions emits.
            viewModel.save()
        }
        requireView().findViewById<TextView>(R.id.negative_button).setOnClickListener {
            dismiss()
        }
    }

    private fun initGetItemsFlow() {
        // These views are looked up once and captured by the collector. Any that are missing are
        // skipped through the safe calls.
        val loadingView = view?.findViewById<View>(R.id.loading_indicator_container)
        val errorView = view?.findViewById<View>(R.id.error_view_container)
        val positiveButton = view?.findViewById<TextView>(R.id.positive_button)
        val selectButton = view?.findViewById<TextView>(R.id.select_deselect_all_button)
        // One state flow for the view, so a resume collects the same flow again and keeps the
        // unsaved toggles instead of reloading the stored selection.
        val viewState = viewModel.getViewState()
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors run only while the view is at least RESUMED. They are cancelled below
            // that state and started again on the next resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    viewState.collect {
                        when (it) {
                            SportsFilteringViewModel.ViewState.Error -> {
                                loadingView?.isVisible = false
                                positiveButton?.isEnabled = false
                                // isInvisible keeps the button's layout space, so the dialog does
                                // not change size when the button reappears.
                                selectButton?.isInvisible = true
                                errorView?.isVisible = true
                            }
                            SportsFilteringViewModel.ViewState.Loading -> {
                                loadingView?.isVisible = true
                                errorView?.isVisible = false
                                positiveButton?.isEnabled = false
                                selectButton?.isInvisible = true
                            }
                            is SportsFilteringViewModel.ViewState.ListUpdated -> {
                                loadingView?.isVisible = false
                                errorView?.isVisible = false
                                positiveButton?.isEnabled = true
                                adapter?.submitList(it.checkBoxes)
                                selectButton?.isVisible = true
                                // The label and click handler are replaced on every update, so a
                                // click always runs the handler from the latest ButtonState.
                                updateSelectAllButton(it.buttonState)
                            }
                        }

                    }
                }
                launch {
                    // Every emission dismisses the dialog, and the emitted value is ignored.
                    viewModel.actions.collect {
                        dismiss()
                    }
                }
            }
        }
    }

    private fun updateSelectAllButton(buttonState: SportsFilteringViewModel.ButtonState) {
        val button = requireView().findViewById<TextView>(R.id.select_deselect_all_button)
        // If the fragment has no context, the button text is set to null.
        button.text = context?.getString(buttonState.stringResId)
        button.setOnClickListener {
            buttonState.onclick.invoke()
        }
    }

    class SeriesAdapter(
        private val onChecked: (FilterableSportSeries) -> Unit
    ) : ViewHolderAdapter() {

        override fun createViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {
            // Inflates with a LayoutInflater from the parent's context, not the inflater passed
            // in. The item is not attached, so RecyclerView can add it.
            return SeriesViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.sport_series_filter_dialog_item,
                    parent,
                    false
                ),
                onChecked
            )
        }

        class SeriesViewHolder(
            view: View,
            private val onChecked: (FilterableSportSeries) -> Unit
        ) : ItemViewHolder(view) {

            private val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkbox)

            private fun bindItem(item: SportsFilteringViewModel.SeriesCheckBox) {
                val series = item.series
                checkBox.text = series.label
                checkBox.isChecked = item.isSelected()
                // This listener only sends analytics. The selection change itself goes through the
                // click listener below.
                checkBox.setOnCheckedChangeListener { _, checked ->
                    reportSelection(checked, series.label)
                }
                // On a click the checkbox has already flipped its own checked state. The view
                // model then toggles the same series and sends a new list.
                checkBox.setOnClickListener { onChecked(series) }
            }

            private fun reportSelection(state: Boolean, item: String) {
                // A checked value of true logs SPORTS_FILTER_IN and false logs SPORTS_FILTER_OUT,
                // with the series label as the content title.
                Analytics.logEventWithPayload(
                    if (state) AnalyticsEvent.SPORTS_FILTER_IN else AnalyticsEvent.SPORTS_FILTER_OUT,
                    mapOf(ParamKey.CONTENT_TITLE to item)
                )
            }

            override fun bind(item: ListItem) {
                // Items that are not SeriesCheckBox are left unbound.
                when (item) {
                    is SportsFilteringViewModel.SeriesCheckBox -> bindItem(item)
                }
            }
        }
    }

    companion object
}
