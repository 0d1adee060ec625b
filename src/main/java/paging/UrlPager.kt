/*
 * Loads items page by page from a URL that is rebuilt whenever the parameters or context change,
 * and each new URL restarts paging at offset zero. Each page is appended to the items already
 * held. The known total drops to the held count once a page comes back empty or fails, which ends
 * paging.
 */
package paging

import config.Url
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import logging.Log2

class UrlPager<T>(
	private val url: Url,
	private val modifiedParams: Observable<Map<String, Serializable>>,
	private val context: Observable<Map<String, String>>,
	private val loadUrlAndParseDataIntoItemsFunction: (String) -> Observable<ItemState<T>>,
	private val pageSize: Int,
	private val pagingOptions: ParamStyle,
	loadEagerly: Boolean) : BasePager<T>(loadEagerly) {

	/**
	 * Expected total for the current query: reset for each query and lowered as pages arrive.
	 */
	private var loadedCount: Int = parsePageSize(url)

	private val itemsSubject: BehaviorSubject<List<T>> = BehaviorSubject.create()
	private val itemStates: Observable<ItemState<T>> = buildLoadedItems()

	private fun buildLoadedItems(): Observable<ItemState<T>> {
		val b = url.copy()

		// These are removed because loadFromWeb appends its own offset and limit for each page.
		b.params.remove(pagingOptions.offsetParameter)
		b.params.remove(pagingOptions.limitParameter)

		// Only a changed URL starts a new load. The empty state is emitted first to mark the
		// reset, and the last state is replayed to later subscribers.
		return Observables.combineLatest(
				modifiedParams,
				context,
				{ params: Map<String, Serializable>, context: Map<String, String> ->
					b.build(params, context)
				})
			.distinctUntilChanged()
			.switchMap { u -> loadItemsFrom(u, pageSize).startWith(getEmptyStateTyped<T>()) }.replay(1).refCount()
	}

	enum class ParamStyle(val offsetParameter: String, val limitParameter: String) {
		COS("offset", "limit"),
		OPAL("page[offset]", "page[limit]");
	}

	private fun parsePageSize(url: Url): Int {
		try {
			val k = pagingOptions

			// A missing or non-numeric limit gives Int.MAX_VALUE, so only an empty page then
			// bounds the total.
			return if (k == ParamStyle.OPAL) 1000 else Integer.valueOf("" + url.params[k.limitParameter])
		} catch (e1: Exception) {
			return Int.MAX_VALUE
		}
	}

	private fun loadItemsFrom(url: String,
							  pageSize: Int
	): Observable<ItemState<T>> = Observable.defer<ItemState<T>> {
		// Each query starts from its first page with the configured total.
		loadedCount = parsePageSize(this.url)
		itemsSubject.onNext(emptyList())
		// The initial Unit loads the first page, and concatMap runs one load at a time so each
		// offset comes from the previous result.
		loadMoreEvents()
		.startWith(Unit)
		.concatMap {
			// Empty until the first page of this query has loaded.
			val value = itemsSubject.value

			// Once all expected items are held, the same state is emitted again without a request,
			// and distinctUntilChanged drops it.
			if (value != null && !hasMoreItems(value, loadedCount)) Observable.just(ItemState(value, loadedCount))
			else loadFromWeb(url, value ?: emptyList(), pageSize)
		}
		.distinctUntilChanged()
	}

	private fun loadFromWeb(url: String, oldItems: List<T>, pageSize: Int): Observable<ItemState<T>> {
		val s = if (url.indexOf("?") > -1) "&" else "?"
		val size = oldItems.size

		// With pageSize 20, a total of 50 and 40 items held, this requests offset 40 and limit 10.
		val min = Math.min(pageSize, loadedCount - size)
		val s1 = pagingOptions.offsetParameter
		val s2 = pagingOptions.limitParameter

		Log2.tree.debug("$this loading more items from web ${oldItems.size} $loadedCount")
		return loadUrlAndParseDataIntoItemsFunction(url + s +
			s1 + "=" + size +
			"&" + s2 + "=" + min)
			.map { newItems ->
				val list: List<T> = (oldItems + newItems.items).toList()

				// An empty page caps the total at the held items, so hasMoreItems becomes false.
				val newMin = (if (newItems.items.isNotEmpty()) Math.min(newItems.max, loadedCount)
				else list.size)

				loadedCount = newMin

				Log2.tree.debug("$this loaded items ${list.size} $newMin")
				itemsSubject.onNext(list)
				ItemState(list, newMin)
			}.onErrorReturn { e1 ->
				Log2.tree.error(e1, "Failed to load more itemsAsResult")
				// A failed page keeps the old items and sets the total to their count, which stops
				// further loads.
				loadedCount = oldItems.size
				ItemState(oldItems, oldItems.size)
			}
	}

	override fun getLoadedItems(): Observable<ItemState<T>> = itemStates

	companion object
}
