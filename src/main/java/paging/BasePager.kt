package paging

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

abstract class BasePager<T>(private val loadAllEagerly: Boolean) {

	private val loadSignal: PublishSubject<Unit> = PublishSubject.create()

	protected abstract fun getLoadedItems(): Observable<ItemState<T>>

	protected fun hasMoreItems(items: List<T>, itemCount: Int): Boolean {
		// More items remain while the loaded count is below the expected total.
		return items.size < itemCount
	}

	// The shared empty placeholder state is left out of the results
	val loadedItems2: Observable<ItemResult<T>>
		get() = getLoadedItems().filter { it != emptyState }.map {
			ItemResult(
				it.items,
				hasMoreItems(it.items, it.max)
			)
		}

	// In eager mode up to 30 load requests are fired in a row
	protected fun loadMoreEvents(): Observable<Unit> = if (loadAllEagerly)
		Observable.just(Unit).repeat(30)
	else loadSignal

	companion object {

		/**
		 * Filtering uses data class equality, so any state with no items and Int.MAX_VALUE max is
		 * dropped.
		 */
		val emptyState: ItemState<*> = ItemState<Any>(emptyList(), Int.MAX_VALUE)

		@Suppress("UNCHECKED_CAST")
		fun <S> getEmptyStateTyped(): ItemState<S> {
			// One shared instance serves every element type.
			return emptyState as ItemState<S>
		}
	}
}
