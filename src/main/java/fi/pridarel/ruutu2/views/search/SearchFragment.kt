/*
 * Runs a search screen whose search field sits in the toolbar menu. Results and the query live in
 * the fragment-scoped SearchViewModel, and taps on results that target a destination go to the
 * activity-scoped NavViewModel. The lifecycle order matters: onCreateView pads the list,
 * onViewCreated registers the menu provider, and onCreateMenu then fills the searchView field.
 * onPrepareMenu and setupDropDownWidth read that field, so they only act once it is set. The focus
 * and query listeners hide the keyboard and copy each edit into the view model, and onCreateMenu
 * puts that text back when the menu is rebuilt.
 */
package fi.pridarel.ruutu2.views.search

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import app.analytics.Analytics.logEvent
import app.browsing.SearchScreen
import app.browsing.carousel.NavigationAction
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import logging.Log2

/**
 * Fragment for searching content. The search bar is set up in the options menu.
 */
class SearchFragment : HiltSearchFragment(), MenuProvider {

    /**
     * Scoped to this fragment, so the query text survives view and menu rebuilds but not removal
     * of the fragment. navViewModel is scoped to the activity and is shared with other fragments
     * of that activity.
     */
    private val searchViewModel by viewModels<SearchViewModel>()
    private val navViewModel by activityViewModels<NavViewModel>()
    /**
     * Hands the same instance to the base class, which works through this property.
     */
    override val viewModel: SearchViewModel
        get() = searchViewModel

    /**
     * Null until onCreateMenu runs, and never set when SearchActivity builds the menu itself, so
     * every use goes through a safe call.
     */
    private var searchView: SearchView? = null

    /**
     * The flag 0 means no extra hide conditions. Without an attached context the lookup gives null
     * and nothing happens.
     */
    private fun hideKeyboardOnFocusLost(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Must run after onCreateMenu has assigned searchView; otherwise the let block is skipped.
     */
    private fun setupDropDownWidth() {
        searchView?.let { view ->
            val searchEditText = view.findViewById<View>(R.id.search_src_text) as AutoCompleteTextView
            // dropDownAnchor holds a view id, and if no view with that id exists the lookup gives
            // null and no listener is added.
            val anchor = view.findViewById<View>(searchEditText.dropDownAnchor)

            anchor?.addOnLayoutChangeListener { layoutView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                adjustDropDownWidth(anchor, searchEditText, layoutView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
            }
        }
    }

    private fun adjustDropDownWidth(
        anchor: View,
        searchEditText: AutoCompleteTextView,
        layoutView: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The width ignores the anchor's bounds and always uses the full display width from system
        // resources, so on a 1080-pixel-wide screen the suggestion list is 1080 pixels wide.
        searchEditText.setDropDownWidth(Resources.getSystem().displayMetrics.widthPixels)
    }

    private fun registerMenuProvider() {
        // Tying the provider to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view doesn't add the menu twice. This needs the view to exist, hence the call
        // from onViewCreated. SearchActivity builds the same menu itself (onCreateOptionsMenu), so
        // there none is added.
        if (activity !is SearchActivity) requireActivity().addMenuProvider(this, viewLifecycleOwner)
    }

    /**
     * Runs each time the menu is prepared, so focus returns to the field whenever the menu is
     * refreshed.
     */
    override fun onPrepareMenu(menu: Menu) {
        super<MenuProvider>.onPrepareMenu(menu)
        searchView?.requestFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reports the search screen once per fragment creation, not once per view creation.
        screenTracker.onActivityReady(activity, SearchScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Keeps the base layout and only raises the list's top padding to the action bar height,
        // so the first results are not covered by the toolbar. For example, a 56dp dimension at
        // density 3 gives 168 pixels.
        return super.onCreateView(inflater, container, savedInstanceState).also { view ->
            view.findViewById<View?>(R.id.content_recycler_view)?.let { contentRecycleView ->
                val actionBarHeight = contentRecycleView.context.resources.getDimensionPixelSize(R.dimen.action_bar_height)
                contentRecycleView.setPadding(
                    contentRecycleView.paddingLeft,
                    actionBarHeight,
                    contentRecycleView.paddingRight,
                    contentRecycleView.paddingBottom,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerMenuProvider()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The up button logs the close event and then goes back. Returning false for other items
        // leaves them to other menu handlers.
        return if (menuItem.itemId == android.R.id.home) {
            logEvent(category = "Etusivu", action = "search", label = "close")
            requireActivity().onBackPressed()
            true
        } else {
            false
        }
    }

    override fun onNavigate(action: NavigationAction) {
        // Only TargetNavigationAction is forwarded; any other action is just logged.
        when (action) {
            is NavigationAction.TargetNavigationAction -> {
                navViewModel.handleOnClickAction(action)
            }
            else -> {
                Log2.log("SearchFragment: onItemClick not handled: $action")
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu)
        RuutuApplication.getEnv().googleCastManager.prepareOptionsMenu(menu, R.id.media_route_menu_item)

        val searchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.menu_item_search).actionView as SearchView
        // Ties submits to the searchable configuration of the host activity's component.
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        // Keeps the field expanded instead of collapsed to an icon, and the unlimited maxWidth
        // below lets it span the toolbar.
        searchView?.setIconifiedByDefault(false)
        searchView?.setPadding(0, 0, 0, 0)

        searchView?.queryHint = getString(R.string.search)
        searchView?.requestFocus()
        searchView?.maxWidth = Int.MAX_VALUE
        searchView?.setBackgroundResource(R.drawable.search_background)
        searchView?.findViewById<TextView>(R.id.search_src_text)?.let { textView ->

            textView.setTextColor(Color.WHITE)
            textView.setHintTextColor(Color.WHITE)
            // Loads the font from assets again on each menu creation.
            textView.typeface = Typeface.createFromAsset(requireContext().assets, "Poppins-Regular.ttf")

            val paint = textView.paint
            paint?.isUnderlineText = false
        }

        searchView?.setOnQueryTextFocusChangeListener { v, hasFocus -> hideKeyboardOnFocusLost(v, hasFocus) }
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the submit to SearchView's default handling, which uses the
            // searchable info set above.
            // Clearing focus fires the focus listener with hasFocus false, which hides the soft keyboard.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView?.clearFocus()
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Storing every keystroke keeps the query in the view model, so it can be restored
                // when the menu is rebuilt.
                viewModel.setSearchText(query)
                return false
            }
        })

        // Placed after searchView is set, since setupDropDownWidth reads it.
        setupDropDownWidth()

        // Restores the saved query. Passing false shows the text without submitting it.
        viewModel.currentSearchText?.let { searchText ->
            searchView?.setQuery(searchText, false)
        }

        // The magnifying glass icon is hidden by giving it a zero size.
        searchView?.findViewById<ImageView>(R.id.search_mag_icon)?.layoutParams = LinearLayout.LayoutParams(0, 0)
    }
}
