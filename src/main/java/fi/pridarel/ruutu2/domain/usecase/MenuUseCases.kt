package fi.pridarel.ruutu2.domain.usecase

import app.menu.DefaultMenuItem
import app.menu.MenuItem2
import app.menu.MenuState
import app.menu.Separator
import fi.pridarel.browsing.structure.StructureApiRepository
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.common.notifications.MessagesState
import fk.BaseAnalyticsTracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.rx2.asFlow
import timber.log.Timber

class MenuUseCases(
    private val structureApiRepository: StructureApiRepository,
    private val deviceRegistration: DeviceRegistration,
    private val pridarelEnv: BaseAnalyticsTracker,
) {
    /** A failed load gives Loading, which enrichMenu turns into the reload row. */
    suspend fun getMenu(): MenuState = try {
        MenuState.Success(structureApiRepository.getMenu("android"))
    } catch (t: Throwable) {
        Timber.e(t, "Failed to load menu")
        MenuState.Loading
    }

    /**
     * The sections in one list, only items for the user's role, the profile item carrying the
     * user's name and the unread notification count; updated on role or notification changes.
     */
    fun enrichMenu(state: MenuState): Flow<List<MenuItem2>> = when (state) {
        MenuState.Loading -> flowOf(listOf(Separator))
        is MenuState.Success -> combine(
            pridarelEnv.getAccount().getUserRole().asFlow(),
            deviceRegistration.pushNotifications.notificationsStream().asFlow()
        ) { role, messages ->
            val unread = (messages as? MessagesState.MessagesLoaded)?.items?.count { it.status == "UNREAD" } ?: 0
            val name = pridarelEnv.getAccount().status.name
            with(state.menus) { primary + content + tools }.forRole(role).map { item ->
                if (item is DefaultMenuItem && item.target == "profile_menu") {
                    item.copy(_fullName = name, indicatorText = if (unread > 0) unread.toString() else null)
                } else item
            }
        }
    }

    /** Items without roles are shown to everyone. */
    private fun List<MenuItem2>.forRole(role: String): List<MenuItem2> = mapNotNull { item ->
        when {
            item !is DefaultMenuItem -> item
            item.userroles.isNotEmpty() && role !in item.userroles -> null
            else -> item.copy(children = item.children.forRole(role))
        }
    }
}
