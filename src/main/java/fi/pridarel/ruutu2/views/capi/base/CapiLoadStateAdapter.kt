/*
 * Supplies the paging load-state item, building each view holder with the adapter's fixed
 * direction and rebinding it whenever the load state changes.
 */
package fi.pridarel.ruutu2.views.capi.base

import android.view.ViewGroup

import androidx.paging.LoadState

class CapiLoadStateAdapter(private val direction: Int = 1) :
    androidx.paging.LoadStateAdapter<LoadingViewHolder>() {

    override fun onBindViewHolder(holder: LoadingViewHolder, loadState: LoadState) {
        holder.bindLoadState(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadingViewHolder {
        return LoadingViewHolder(parent, direction)
    }
}
