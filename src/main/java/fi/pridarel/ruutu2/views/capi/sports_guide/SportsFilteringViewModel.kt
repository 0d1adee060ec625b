/*
 * Keeps a map of series checkboxes, keyed by series id, in a state flow and turns each snapshot
 * into a view state for a sports series filter list. When collection starts, getViewState fills
 * the map from the use case's filterable series and the saved series ids. It then maps each
 * non-empty map into the list plus a select-all or deselect-all button. toggle, selectAll and
 * clear rewrite the map, which pushes a new view state. save writes the selection through the use
 * case and signals success on actions, so the map must be loaded first.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.browsing.carousel.FilterableSportSeries
import logging.Log2
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.domain.usecase.SportsFilterUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SportsFilteringViewModel(
    private val usecase: SportsFilterUseCase,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {
    /**
     * With no replay or buffer, a save signal reaches only collectors of actions that are
     * subscribed when it is emitted.
     */
    private val events = MutableSharedFlow<Unit>()
    val actions = events.asSharedFlow()
    private val mutableCheckBoxes = MutableStateFlow<Map<String, SeriesCheckBox>>(emptyMap())
    private val checkBoxes = mutableCheckBoxes.asStateFlow()

    private fun selectAll() {
        viewModelScope.launch(ioDispatcher) {
            mutableCheckBoxes.update { map ->
                map.mapValues { (_, value) -> value.copy(selected = true) }
            }
        }
    }

    private fun clear() {
        viewModelScope.launch(ioDispatcher) {
            mutableCheckBoxes.update { map ->
                map.mapValues { (_, value) -> value.copy(selected = false) }
            }
        }
    }

    /**
     * Each call builds a new shared flow. WhileSubscribed(5000) keeps the upstream running for
     * five seconds after the last collector leaves, so a quick resubscribe does not reload the
     * series.
     */
    fun getViewState(): StateFlow<ViewState> {
        return checkBoxes
            .onStart {
                val seriesList = usecase.getFilterableSeries()
                // first() reads only the saved ids as they are now; later changes to them are not
                // observed here.
                val selectedIds = usecase.observeSportsSeriesIds().first()
                val checkBoxes =
                    seriesList.map {
                        it.seriesId to
                            SeriesCheckBox(
                                series = it,
                                selected = selectedIds.any { id -> id == it.seriesId })
                    }
                // Replaces the whole map, so any toggles made before this reload are lost.
                mutableCheckBoxes.update { _ -> checkBoxes.toMap() }
            }
            .filter { it.isNotEmpty() }
            .map { map ->
                val anySelected = map.values.any { it.isSelected() }
                // If any box is checked, the button reads deselect all and clears every box;
                // otherwise it reads select all and checks every box.
                val buttonState = ButtonState(
                    if (anySelected) R.string.deselect_all else R.string.select_all,
                    onclick = { if (anySelected) clear() else selectAll() })
                ViewState.ListUpdated(
                    checkBoxes = map.values.toList(),
                    buttonState = buttonState
                )
            }
            .catch<ViewState> {
                // Any upstream failure, such as a use case error, becomes Error, and the state
                // then stays there because the upstream has completed.
                emit(ViewState.Error)
            }
            .flowOn(ioDispatcher)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = ViewState.Loading
            )
    }

    fun save() {
        viewModelScope.launch(ioDispatcher) {
            runCatching {
                    val boxes = mutableCheckBoxes.value
                    // An empty map fails here, so onFailure logs it and no event is emitted.
                    require(boxes.isNotEmpty())
                    val (selected, unselected) = boxes.values.partition { it.isSelected() }
                    // Selecting all or none of the series means no filtering.
                    val filtered =
                        if (unselected.size == boxes.size || selected.size == boxes.size) {
                            emptyList()
                        } else selected
                    usecase.saveSelectedSeries(filtered.map { it.series })
                }
                .onSuccess { events.emit(Unit) }
                .onFailure { Log2.instance.error(it, "Failed to filter sport series.") }
        }
    }

    fun toggle(id: String) {
        viewModelScope.launch(ioDispatcher) {
            mutableCheckBoxes.update { list ->
                val checkBox = list.getValue(id)
                // The id must be a key in the map, since getValue throws for an unknown id. Only
                // that entry is flipped.
                list.toMutableMap().apply { put(id, checkBox.copy(selected = !checkBox.isSelected())) }
            }
        }
    }

    /**
     * selected is private and is read through isSelected.
     */
    data class SeriesCheckBox(val series: FilterableSportSeries, private val selected: Boolean) :
        ListItem {
        /**
         * The view type is derived from the series' hash code.
         */
        override val viewType: Int
            get() = series.hashCode()

        fun isSelected() = selected
    }

    data class ButtonState(val stringResId: Int, val onclick: () -> Unit)

    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        data class ListUpdated(
            val checkBoxes: List<SeriesCheckBox>,
            val buttonState: ButtonState
        ) : ViewState()
    }
}
