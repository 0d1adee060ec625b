/*
 * Converts component API components and their content items into list items for the browsing
 * screens. The component's row type chooses a builder. Static builders wrap the component's own
 * items in a flow that emits one PagingData. Paged builders map each PagingData of an incoming
 * flow as it is collected. Cards are picked by the item's type or style string, and item links
 * become navigation actions; an upcoming item with no link gets a rights dialog built from its
 * free and paid rights.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import androidx.paging.map

import analytics2.AnalyticsListener

import app.browsing.carousel.CardDefaultViewHolderData
import app.browsing.carousel.CardHoverboxViewHolderData
import app.browsing.carousel.CarouselViewHolderData
import app.browsing.carousel.HeaderViewHolderData
import app.browsing.carousel.MarceViewHolderData
import app.browsing.carousel.NavigationAction
import app.browsing.carousel.NavigationAction.NavigateToPlayer
import app.browsing.carousel.NavigationAction.NavigateToTarget
import app.browsing.carousel.NavigationAction.NavigateToUpComingDialog
import app.browsing.carousel.NavigationAction.TargetNavigationAction
import app.browsing.carousel.PromoCarouselData
import app.browsing.carousel.PromoData
import app.browsing.carousel.SportIconsViewHolderData
import app.browsing.carousel.SportsGuideCardViewHolderData
import app.browsing.carousel.SportsGuideCardViewHolderData.SportsGuideRow
import app.browsing.carousel.SportsGuideContainerViewHolderData
import app.browsing.carousel.TabContainerViewHolderData
import app.browsing.carousel.TabViewHolderData
import app.browsing.carousel.TextDisplayViewHolderData
import app.browsing.carousel.TvGuideCardData
import app.browsing.carousel.TvGuideCardData.TvGuideRow
import app.browsing.carousel.TvGuideCardData.TvGuideSection
import app.browsing.carousel.TvGuideContainerData
import app.browsing.carousel.WarningSymbols

import ui.EmptyListItem
import app.ui.viewholder.ListItem

import browsing.rows.Row

import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import fi.pridarel.browsing.componentapi.domain.CapiV2RowType
import fi.pridarel.browsing.componentapi.domain.Icon
import fi.pridarel.browsing.componentapi.domain.Rights
import fi.pridarel.browsing.componentapi.domain.Timebar

import fi.pridarel.browsing.util.toRowType

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

import logging.Log2

import mappers.RowMapper

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Has no fields, so the only inputs to a mapping are its arguments, plus the current clock when a
 * live timebar is adjusted.
 */
class ComponentMapper : RowMapper {

    /**
     * Handles the row types whose items come with the component. Any other type, including
     * TAB_CONTAINER, maps to null and is still logged with the component id.
     */
    override fun buildRows(component: CapiV2Component): List<ListItem?> {
        val rowType = toRowType(component)
        val row = when (rowType) {
            CapiV2RowType.MAIN_PROMO ->
                buildMainPromoRow(component)
            CapiV2RowType.CAROUSEL ->
                buildCarouselRow(component)
            CapiV2RowType.MARCE_FULL,
            CapiV2RowType.MARCE_SINGLE ->
                buildMarceRow(component)
            CapiV2RowType.SPORT_ICONS ->
                buildSportIconsRow(component)
            CapiV2RowType.HEADER ->
                buildHeaderRow(component)
            CapiV2RowType.TEXT_DISPLAY ->
                buildTextDisplayRow(component)
            CapiV2RowType.LIST_CONTAINER ->
                buildListContainerRow(component)
            else -> null
        }.also {
            Log2.i("Mapping row without paging: $rowType, ${component.id}, $it")
        }
        // Always returns a one-element list, so an unhandled type gives a list holding null rather
        // than an empty list.
        return listOf(row)
    }

    /**
     * Only MAIN_PROMO, CAROUSEL and LIST_CONTAINER use the supplied paging flow; every other type
     * yields null.
     */
    override fun buildPagedRows(
        component: CapiV2Component,
        pagingDataFlow: Flow<PagingData<CapiV2ContentClass>>,
    ): List<ListItem?> {
        val rowType = toRowType(component)
        val row = when (rowType) {
            CapiV2RowType.MAIN_PROMO ->
                buildPagedMainPromoRow(component, pagingDataFlow)
            CapiV2RowType.CAROUSEL ->
                buildPagedCarouselRow(component, pagingDataFlow)
            CapiV2RowType.LIST_CONTAINER ->
                buildPagedListContainerRow(component, pagingDataFlow)
            else -> null
        }.also {
            Log2.i("Mapping row with paging: $rowType, ${component.id}, $it")
        }
        return listOf(row)
    }

    /**
     * Tabbed rows are built only for TAB_CONTAINER; the tabs come from the caller's sub rows, not
     * from the component's items.
     */
    override fun buildSubRows(
        component: CapiV2Component,
        subRows: List<Row.RowWithTabs.Tab>,
    ): List<ListItem?> {
        val rowType = toRowType(component)
        val row = when (rowType) {
            CapiV2RowType.TAB_CONTAINER ->
                buildTabContainerRow(component, subRows)
            else -> null
        }.also {
            Log2.i("Mapping row with sub rows: $rowType, ${component.id}, $it")
        }
        return listOf(row)
    }

    /**
     * Builds a grid cell. Anything that is not a CapiV2Item becomes EmptyListItem. Hover cards
     * here pass heading = true, so their title shows unless the item's persistentTitle is false. A
     * "ListContainer" cell goes through buildItemByType with no row limit.
     */
    override fun buildGridItem(contentClass: CapiV2ContentClass): ListItem =
        when (contentClass) {
            is CapiV2Item -> contentClass.also {
                Log2.i("Mapping grid ${it.id} ${it.type}")
            }.run {
                when (type) {
                    "CardDefault" -> buildDefaultCard(contentClass, label ?: "")
                    "CardHoverbox" -> buildHoverCard(contentClass, label ?: "", true)
                    "ListContainer" -> buildItemByType(contentClass, null)
                    else -> buildHoverCard(contentClass, label ?: "", true)
                }
            }
            else -> EmptyListItem()
        }

    /**
     * Uses only the first content item; no items, or a first item that is not a CapiV2Item, gives
     * null. Duration arrives in minutes and is stored in seconds, so 90 becomes 5400. The preview
     * URL is passed on only when the preview is enabled.
     */
    private fun buildHeaderRow(component: CapiV2Component): ListItem? =
        component
            .content
            .items
            .firstOrNull()
            ?.let { item -> item as? CapiV2Item }
            ?.let { it ->
                HeaderViewHolderData(
                    uuid = it.uuid,
                    contentId = it.id,
                    type = it.sourceItemType,
                    title = it.title ?: "",
                    subtitle = it.subtitle ?: "",
                    description = it.description ?: "",
                    duration = it.duration?.let { minutes ->
                        TimeUnit.MINUTES.toSeconds(minutes.toLong()).toInt()
                    },
                    images = it.images,
                    warningSymbols = WarningSymbols(it.tvRatings?.warnings),
                    paidRights = it.rights?.run { selectPaidRights(this) },
                    freeRights = it.rights?.run { selectFreeRights(this) },
                    ageLimit = it.tvRatings?.agelimit,
                    timebar = it.timebar,
                    false,
                    false,
                    buttons = it.buttons,
                    previewVideoUrl = it.media
                        ?.preview
                        ?.takeIf { preview -> preview.enabled }
                        ?.url,
                )
            }

    private fun buildTextDisplayRow(component: CapiV2Component): ListItem? {
        // The description shown is the item's markup field, not its description field.
        val item = component.content.items.firstOrNull() as? CapiV2Item ?: return null

        return TextDisplayViewHolderData(
            uuid = item.uuid,
            title = item.title ?: "",
            description = item.markup ?: "",
        )
    }

    /**
     * The grid or list layout is decided by the type of the first child of the first content item.
     * Only "ListGroupContainer" gives the grid; any other type, or no children, gives the list.
     * Passing null for the flow makes the builders wrap the component's own items.
     */
    private fun buildListContainerRow(component: CapiV2Component): ListItem? {
        val item = component.content.items.firstOrNull() as? CapiV2Item
        return when (item?.items?.firstOrNull()?.type) {
            "ListGroupContainer" -> buildPagedGridRow(component, null)
            else -> buildPagedListRow(component, null)
        }
    }

    /**
     * Same choice as buildListContainerRow, but it is still made from the component's static
     * items; the given paging flow only supplies the data.
     */
    private fun buildPagedListContainerRow(
        component: CapiV2Component,
        pagingDataFlow: Flow<PagingData<CapiV2ContentClass>>,
    ): ListItem? {
        val item = component.content.items.firstOrNull() as? CapiV2Item
        return when (item?.items?.firstOrNull()?.type) {
            "ListGroupContainer" -> buildPagedGridRow(component, pagingDataFlow)
            else -> buildPagedListRow(component, pagingDataFlow)
        }
    }

    /**
     * Each paged item goes through buildItemByType with no limit, so a child list becomes a sports
     * guide or TV guide card.
     */
    private fun buildPagedListRow(
        component: CapiV2Component,
        items: Flow<PagingData<CapiV2ContentClass>>?,
    ): SportsGuideContainerViewHolderData? {
        // With no flow given, the component's items are emitted once as a single PagingData, so
        // the row never loads further pages.
        val componentItems = items ?: flow { emit(PagingData.from(component.content.items)) }
        val uuid = component.uuid

        return SportsGuideContainerViewHolderData(
            title = component.label?.text ?: "",
            label = component.label,
            data = componentItems.map { pagingData ->
                pagingData.map { item -> buildItemByType(item as CapiV2Item, null) }
            },
            uuid = uuid,
            labelAction = component.link?.run { NavigateToTarget(target, params as Map<String, String>?) },
            NavigationAction.NavigateDefault,
            NavigationAction.NavigateToSportsGuide(component.content.query.url, component.content.query.params),
            null,
            emptyList(),
        )
    }

    /**
     * Mirrors buildPagedListRow, including the single-emission fallback, but builds a
     * TvGuideContainerData with only a title, label, data and label action.
     */
    private fun buildPagedGridRow(
        component: CapiV2Component,
        items: Flow<PagingData<CapiV2ContentClass>>?,
    ): TvGuideContainerData? {
        val componentItems = items ?: flow { emit(PagingData.from(component.content.items)) }
        val uuid = component.uuid

        return TvGuideContainerData(
            title = component.label?.text ?: "",
            label = component.label,
            data = componentItems.map { pagingData ->
                pagingData.map { item -> buildItemByType(item as CapiV2Item, null) }
            },
            uuid = uuid,
            labelAction = component.link?.run { NavigateToTarget(target, params as Map<String, String>?) },
        )
    }

    /**
     * Each child becomes a SportsGuideRow inside runCatching. A child that throws while being
     * mapped is logged and dropped, so the rest of the card still renders. A row's action opens
     * the player at its link target, or is null when the row has no link.
     */
    private fun buildSportsGuideRow(
        item: CapiV2Item,
        take: Int?,
    ): SportsGuideCardViewHolderData {
        val rows = item.items.mapNotNull { row ->
            runCatching {
                SportsGuideRow(
                    uuid = row.uuid,
                    startTime = row.titleTime ?: "",
                    title = row.title ?: "",
                    subtitle = row.subtitle ?: "",
                    progress = adjustLiveTimebar(row.timebar),
                    icons = row.icons?.list?.filterIsInstance<Icon.Normal>() ?: listOf(),
                    id = row.id,
                    action = row.link?.target
                        ?.let { path -> NavigateToPlayer(path) },
                )
            }.onFailure {
                Log2.e(it, "Mapping SportsGuideRow failed.")
            }.getOrNull()
        }.run {
            when {
                // The limit is applied after failed rows are dropped. With take = 3 and five
                // children of which one fails, the card shows the first three of the remaining
                // four. A limit larger than the list keeps every row.
                take != null -> take(take)
                else -> this
            }
        }

        return SportsGuideCardViewHolderData(
            uuid = item.uuid,
            title = item.label ?: "",
            rows = rows,
        )
    }

    // A live timebar without a position gets the current time as its position while the broadcast is on air.
    private fun adjustLiveTimebar(timebar: Timebar?): Timebar? = timebar?.let { tb ->
        if (tb.type == "live" && tb.position == 0) {
            // Timebar start and end are epoch seconds; multiplying by 1000L makes the arithmetic
            // Long, because Int epoch seconds times 1000 would overflow Int. The time zone does
            // not change the millisecond values.
            val now = DateTime.now(DateTimeZone.getDefault())
                .millis
            val end = DateTime(tb.end * 1000L, DateTimeZone.getDefault())
                .millis
            val start = DateTime(tb.start * 1000L, DateTimeZone.getDefault())
                .millis

            // The range is exclusive at both ends: now must be strictly after start and strictly
            // before end, so a broadcast that has just started or already ended keeps its original
            // timebar.
            when (now in ((start + 1) until end)) {
                // The position becomes the current epoch second, not an offset from start. With
                // start 1000, end 4600 and now at 2000.5 s, position is 2000, and start and end
                // convert back unchanged.
                true -> tb.copy(position = (now / 1000).toInt(), start = (start / 1000).toInt(), end = (end / 1000).toInt())
                else -> tb
            }
        } else {
            tb
        }
    }

    /**
     * Returns null when the component has no items; otherwise the first item is cast to
     * CapiV2Item. The row's uuid comes from the component, while the texts and images come from
     * that item.
     */
    private fun buildMarceRow(component: CapiV2Component): ListItem? {
        val cvcc = component.content.items.firstOrNull() ?: return null
        val item = cvcc as CapiV2Item

        return MarceViewHolderData(
            uuid = component.uuid,
            label = item.label ?: "",
            title = item.title ?: "",
            bgImageUrls = when (item.bgImage) {
                // Background images are used only when the item's bgImage flag is exactly true;
                // false or null gives an empty map.
                true -> item.bgImages
                else -> mapOf()
            },
            imageUrls = item.images,
            description = item.body?.clean ?: "",
            data = item.items.takeIf { it.isNotEmpty() }?.let {
                // With no children, data stays null. Otherwise each child is mapped with its own
                // type as the card style and the component's label text as the analytics container
                // name.
                flow {
                    emit(
                        PagingData.from(
                            item.items.map { child ->
                                mapCardByStyle(child.type, child, component.label?.text ?: "")
                            }
                        )
                    )
                }
            },
            action = item.link?.run { NavigateToTarget(target, params as Map<String, String>?) },
            type = cvcc.type,
        )
    }

    /**
     * Every item becomes a card chosen by its own type string. The view event carries the content
     * of the response context entry named "recommendation_id", or null when there is no such
     * entry.
     */
    private fun buildCarouselRow(component: CapiV2Component): CarouselViewHolderData =
        CarouselViewHolderData(
            uuid = component.uuid,
            title = component.label?.text ?: "",
            label = component.label,
            data = flow {
                emit(
                    PagingData.from(
                        component.content.items.map { item ->
                            mapCardByStyle(item.type, item as CapiV2Item, component.label?.text ?: "")
                        }
                    )
                )
            },
            action = component.link?.run { NavigateToTarget(target, params as Map<String, String>?) },
            showEvent = AnalyticsListener.ViewEvent.Grid(
                title = component.label?.text.orEmpty(),
                surfRecommendationId = component.content.responseContext
                    ?.find { c -> c.name == "recommendation_id" }?.content,
            ),
            style = component.content.defaultItemStyle,
        )

    /**
     * Same fields as buildCarouselRow, but cards are mapped lazily for each page as the given flow
     * is collected.
     */
    private fun buildPagedCarouselRow(
        component: CapiV2Component,
        cards: Flow<PagingData<CapiV2ContentClass>>
    ): CarouselViewHolderData =
        CarouselViewHolderData(
            uuid = component.uuid,
            title = component.label?.text ?: "",
            label = component.label,
            data = cards.map { pagingData ->
                pagingData.map { item ->
                    mapCardByStyle(item.type, item as CapiV2Item, component.label?.text ?: "")
                }
            },
            action = component.link?.run { NavigateToTarget(target, params as Map<String, String>?) },
            showEvent = AnalyticsListener.ViewEvent.Grid(
                title = component.label?.text.orEmpty(),
                surfRecommendationId = component.content.responseContext
                    ?.find { c -> c.name == "recommendation_id" }?.content,
            ),
            style = component.content.defaultItemStyle,
        )

    /**
     * Each item becomes a PromoData card through buildCardItem, all emitted as one page.
     */
    private fun buildMainPromoRow(component: CapiV2Component): PromoCarouselData =
        PromoCarouselData(
            uuid = component.uuid,
            data = flow {
                emit(PagingData.from(component.content.items.map { item -> buildCardItem(item as CapiV2Item) }))
            },
        )

    private fun buildPagedMainPromoRow(
        component: CapiV2Component,
        items: Flow<PagingData<CapiV2ContentClass>>,
    ): PromoCarouselData =
        PromoCarouselData(
            uuid = component.uuid,
            data = items.map { pagingData ->
                pagingData.map { item -> buildCardItem(item as CapiV2Item) }
            },
        )

    /**
     * Keeps only sport icons from the first item. No items, or no icons, gives an empty sports
     * list, never null.
     */
    private fun buildSportIconsRow(component: CapiV2Component): SportIconsViewHolderData {
        val uuid = component.uuid
        val contentItem = component.content.items.firstOrNull() as CapiV2Item?
        val sports = contentItem?.icons?.list?.filterIsInstance<Icon.Sport>() ?: listOf()
        return SportIconsViewHolderData(uuid, sports)
    }

    /**
     * The first child's type picks the card: "ListItem" gives a sports guide card limited by take,
     * "ListGroupContainer" gives a TV guide card. Anything else, including no children, gives
     * EmptyListItem.
     */
    fun buildItemByType(
        item: CapiV2Item,
        take: Int?,
    ): ListItem =
        when (item.items.firstOrNull()?.type) {
            "ListItem" -> buildSportsGuideRow(item, take)
            "ListGroupContainer" -> buildTvGuideRow(item)
            else -> EmptyListItem()
        }

    /**
     * Both analytics titles fall back from title to label to an empty string. The recommendation
     * id is always null for promo cards.
     */
    fun buildCardItem(item: CapiV2Item): ListItem = PromoData(
        id = item.id,
        description = item.description ?: "",
        buttons = item.buttons,
        images = item.images,
        stickerUrl = item.sticker?.getStickerUrl(),
        action = item.link?.run { NavigateToTarget(target, params as Map<String, String>?) },
        showEvent = AnalyticsListener.ViewEvent.Promo(
            title = item.title ?: item.label ?: "",
            surfRecommendationId = null,
        ),
        clickEvent = AnalyticsListener.ClickEvent.Promo(
            title = item.title ?: item.label ?: "",
            itemType = item.sourceItemType,
            surfRecommendationId = null,
        ),
        previewVideoUrl = item.media
            ?.preview
            ?.takeIf { it.enabled }
            ?.url,
    )

    /**
     * Only "CardDefault" gets a default card; every other style gets a hover card whose title is
     * hidden unless persistentTitle is true.
     */
    fun mapCardByStyle(
        style: String,
        item: CapiV2Item,
        filterName: String,
    ): ListItem = when (style) {
        "CardDefault" -> buildDefaultCard(item, filterName)
        "CardHoverbox" -> buildHoverCard(item, filterName, false)
        else -> buildHoverCard(item, filterName, false)
    }

    /**
     * Each child is a group that becomes a section, and each grandchild becomes a row. A group
     * that throws is logged and dropped whole, while the other sections remain. The title action
     * opens the player at the label link target.
     */
    private fun buildTvGuideRow(item: CapiV2Item) = TvGuideCardData(
        uuid = item.uuid,
        title = item.label ?: "",
        images = item.labelImages,
        sections = item.items.mapNotNull { group ->
            runCatching {
                // A missing upcoming flag counts as not upcoming for a row.
                TvGuideSection(
                    sectionTitle = group.label ?: "",
                    rows = group.items.map { row ->
                        TvGuideRow(
                            startTime = row.titleTime ?: "",
                            title = row.title ?: "",
                            subtitle = row.subtitle ?: "",
                            description = row.description ?: "",
                            progress = adjustLiveTimebar(row.timebar),
                            isUpcoming = row.upcoming ?: false,
                            buttons = row.buttons,
                        )
                    }
                )
            }.onFailure { Log2.e(it, "Mapping TvGuideSection failed.") }
                .getOrNull()
        },
        titleAction = item.labelLink?.run { target }?.let { path ->
            NavigateToPlayer(path)
        }
    )

    /**
     * Builds a default card, or falls back to a hover card.
     */
    fun buildDefaultCard(
        item: CapiV2Item,
        filterName: String,
    ): ListItem = when {
        // An item with both title and description null or blank falls back to a hover card with no
        // heading.
        item.title.isNullOrBlank() && item.description.isNullOrBlank() ->
            buildHoverCard(item, filterName, false)
        else -> {
            // This flag is true only when the item's upcoming field is exactly false; null gives
            // false. It is passed on as isLive, while isUpcoming gets the raw field.
            val upcoming = item.upcoming == false
            CardDefaultViewHolderData(
                uuid = item.uuid,
                contentId = item.id,
                images = item.normalImages,
                sticker = item.sticker?.getStickerUrl(),
                closable = item.closable,
                timebar = item.timebar,
                titleTime = when (upcoming) {
                    true -> ""
                    else -> item.titleTime ?: ""
                },
                titleDate = when {
                    // For example, upcoming = false blanks both titleTime and titleDate. Upcoming
                    // = null with isBroadcast = false keeps titleTime and takes titleDate from
                    // titleTimeDetail, then titleDetail.
                    upcoming || item.isBroadcast -> ""
                    else -> item.titleTimeDetail ?: item.titleDetail ?: ""
                },
                title = item.title,
                description = item.description,
                footer = when {
                    // Broadcast items show titleDetail in the footer, and their titleDate above is
                    // blank.
                    item.isBroadcast -> item.titleDetail ?: ""
                    else -> item.footer ?: ""
                },
                isLive = upcoming,
                isUpcoming = item.upcoming,
                icons = item.icons?.list?.filterIsInstance<Icon.Normal>() ?: listOf(),
                action = item.buildRightsAction(),
                clickEvent = AnalyticsListener.ClickEvent.Grid(
                    title = item.title ?: "",
                    containerLabel = filterName,
                    itemType = item.sourceItemType,
                    surfRecommendationId = null,
                ),
            )
        }
    }

    /**
     * Duration is taken from the timebar's end value, and ageLimit and warning symbols come from
     * the TV ratings.
     */
    private fun buildHoverCard(
        item: CapiV2Item,
        filterName: String,
        heading: Boolean,
    ) = CardHoverboxViewHolderData(
        uuid = item.uuid,
        contentId = item.id,
        images = item.normalImages,
        sticker = item.sticker?.getStickerUrl(),
        timebar = item.timebar,
        title = when (item.persistentTitle ?: heading) {
            // The item's persistentTitle wins when it is set. For example, persistentTitle = false
            // hides the title even in a grid, and when it is null the heading argument decides.
            true -> item.title
            else -> null
        },
        action = item.buildRightsAction(),
        description = item.description,
        isUpcoming = item.upcoming ?: false,
        duration = item.timebar?.end,
        ageLimit = item.tvRatings?.agelimit,
        warningSymbols = WarningSymbols(item.tvRatings?.warnings),
        clickEvent = AnalyticsListener.ClickEvent.Grid(
            title = item.title ?: "",
            containerLabel = filterName,
            itemType = item.sourceItemType,
            surfRecommendationId = null,
        ),
    )

    /**
     * A tab whose component has no label text yields null and is left out of the container. It is
     * marked default only when the active option is exactly true. Its items flow is mapped through
     * buildGridItem for each page.
     */
    private fun buildTabItem(subRow: Row.RowWithTabs.Tab): TabViewHolderData? {
        val component = subRow.component
        return component.label?.text?.let { label ->
            TabViewHolderData(
                uuid = component.uuid,
                id = component.id,
                label = label,
                default = component.capiV2Options.active == true,
                items = subRow.data.map { pagingData ->
                    pagingData.map { item -> buildGridItem(item) }
                },
            )
        }
    }

    /**
     * Tabs keep the order of subRows, minus those without a label.
     */
    private fun buildTabContainerRow(
        component: CapiV2Component,
        subRows: List<Row.RowWithTabs.Tab>,
    ): TabContainerViewHolderData {
        return TabContainerViewHolderData(
            id = component.id,
            uuid = component.uuid,
            tabs = subRows.mapNotNull { subRow -> buildTabItem(subRow) }
        )
    }

    // Upcoming items without a link open a dialog about their rights instead of navigating.
    private fun CapiV2Item.buildRightsAction(): TargetNavigationAction? = when {
        // An upcoming item without rights gets no action at all. An upcoming item with a link
        // navigates like any other item.
        upcoming == true && link == null -> rights?.let { rights ->
            NavigateToUpComingDialog(
                dialogTitle = title ?: "",
                freeRights = selectFreeRights(rights),
                paidRights = selectPaidRights(rights),
            )
        }
        else -> link?.run { NavigateToTarget(target, params as Map<String, String>?) }
    }

    /**
     * Among free rights, prefers a valid right with the earliest end, else the right that started
     * most recently; null when neither exists.
     */
    private fun selectFreeRights(rights: List<Rights>): Rights? {
        val filtered = rights
            .filter { it.isFree() }
        return selectActiveRights(filtered) ?: selectStartedRights(filtered)
    }

    /**
     * Same selection as selectFreeRights, applied to paid rights.
     */
    private fun selectPaidRights(rights: List<Rights>): Rights? {
        val filtered = rights
            .filter { it.isPaid() }
        return selectActiveRights(filtered) ?: selectStartedRights(filtered)
    }

    /**
     * Rights without an end are skipped. The rest are sorted by end, so if rights ending at 10 and
     * at 20 are both valid, the one ending at 10 wins.
     */
    private fun selectActiveRights(filtered: List<Rights>): Rights? =
        filtered
            .filter { it.end != null }
            .sortedWith(compareBy { it.end })
            .find { it.isValid() }

    /**
     * Rights without a start are skipped. The rest are ordered newest first, and the first one
     * that started before now is returned, so a right that starts later is passed over for an
     * earlier one.
     */
    private fun selectStartedRights(filtered: List<Rights>): Rights? =
        filtered
            .filter { it.start != null }
            .sortedWith(compareByDescending { it.start })
            .find { it.start?.isBeforeNow() == true }
}
