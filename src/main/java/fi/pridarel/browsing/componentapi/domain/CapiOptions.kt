/*
 * Carries an item's variant string; the companion constants name the known variants, such as full,
 * single, list and their background forms.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiOptions(
        val variant: String) {

        companion object {
                const val FULL_CMS_ITEM = "full";
                const val SINGLE_CMS_ITEM = "single";
                const val LIST_CMS_ITEM = "list";
                const val SINGLE_CMS_ITEM_WITH_BACKGROUND = "single_with_bg";
                const val FULL_CMS_ITEM_WITH_BACKGROUND = "full_with_bg";
        }
}
