/*
 * Callback through which the browsing menu hands a tapped menu item to its owner.
 */
package fi.pridarel.ruutu2.views.browsing

import app.menu.MenuItem2 as MenuItem

interface BrowsingActionHandler {
    fun onItemSelected(item: MenuItem)
}
