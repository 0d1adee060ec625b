/*
 * Checks that CarouselViewHolderFactory creates the holder that matches a card's type, binds the
 * card into it and passes its click to the ClickListener. The listener adds each NavigationAction
 * to navigated, so the click can be compared with the action the card was built with. Its other
 * two callbacks do nothing.
 */
package fi.pridarel.ruutu2.views.viewholder.carousel

import analytics2.AnalyticsListener
import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.browsing.carousel.CardDefaultViewHolderData
import app.browsing.carousel.NavigationAction
import app.browsing2.ViewType
import app.carditems.CardDefaultViewHolder
import app.empty.EmptyViewHolder
import com.google.android.exoplayer2.Player
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import listeners.ClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarouselViewHolderFactoryTest {
    private val navigated = mutableListOf<NavigationAction>()
    private val listener = object : ClickListener {
        override fun onNavigate(action: NavigationAction) { navigated += action }
        override fun setPlayerRef(weakReference: WeakReference<Player>) {}
        override fun refresh() {}
    }

    @Test
    fun picksTheHolderForEachCardTypeAndBindsTheCard() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val adapter = CarouselViewHolderFactory(listener)
        val action = NavigationAction.NavigateToTarget(CapiV2Target(CapiItemType.SERIES, "s1"), null)
        // The ninth argument, "Uutiset", is the text the title view is expected to show. The
        // SERIES action is the one the click must pass on.
        val card = CardDefaultViewHolderData("u1", "s1", emptyMap(), null, null, null, "", "", "Uutiset", "Päivän uutiset",
            "", false, false, emptyList(), action, AnalyticsListener.ClickEvent.Grid("Uutiset", "Uutuudet", "series", null))

        // The view type comes from the card's own status, so the factory is asked for exactly the
        // type this card reports.
        val holder = adapter.onCreateViewHolder(parent, card.getStatus().type)
        holder.bind(card)
        holder.itemView.performClick()

        assertTrue(holder is CardDefaultViewHolder)
        assertEquals("Uutiset", holder.itemView.findViewById<TextView>(R.id.title).text.toString())
        // Exactly one navigation, equal to the card's action.
        assertEquals(listOf<NavigationAction>(action), navigated)
        // The HEADER type is expected to get an EmptyViewHolder rather than a card holder.
        assertTrue(adapter.onCreateViewHolder(parent, ViewType.HEADER.type) is EmptyViewHolder)
    }
}
