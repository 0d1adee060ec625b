/*
 * Holds an ad context's preroll, midroll and postroll slots in three lists and hands them out in
 * order. The secondary constructor fills the lists once. After that, nextSlot reads or removes the
 * head of the preroll or postroll list, or the first midroll slot due at the current position.
 * Midroll slots double as AdBreak values whose start time is the slot's o0() value times 1000, so
 * removing slots changes getAdBreaks and the counts.
 */
package ads

import ad.context.c_2
import playback.AdState
import qv.a_2
import qv.d_2
import qv.k_2

class AdBreakQueue() {

    private val preRollSlots = mutableListOf<k_2>()
    private val midRollSlots = mutableListOf<k_2>()
    private val postRollSlots = mutableListOf<k_2>()

    /**
     * Snapshot of the midroll breaks taken at construction and never updated afterwards, so
     * getRemainingAdBreaks can compare it against the shrinking list; it is empty for the
     * no-argument constructor.
     */
    private var adBreaks: List<AdBreak> = midRollSlots.map { AdBreak(it.o0().toLong() * 1000) }

    /**
     * The lists stay empty unless the context is a c_2 with a non-null t4.
     */
    constructor(adContext: a_2) : this() {
        // Get all list
        if (adContext is c_2 && adContext.t4 != null) {
            preRollSlots.addAll(adContext.s(d_2.j_2.PREROLL))
            midRollSlots.addAll(adContext.s(d_2.j_2.MIDROLL))
            postRollSlots.addAll(adContext.s(d_2.j_2.POSTROLL))
        }
        adBreaks = midRollSlots.map { AdBreak(it.o0().toLong() * 1000) }
    }

    val midRollCount
        get() = midRollSlots.size
    val postRollCount
        get() = postRollSlots.size
    val preRollCount
        get() = preRollSlots.size

    fun hasNoPreRolls() = preRollSlots.isEmpty()

    fun getAdBreaks(): List<AdBreak> {
        return midRollSlots.map { AdBreak(it.o0().toLong() * 1000) }
    }

    // Initial breaks whose midroll slot is no longer queued
    fun getRemainingAdBreaks(): List<AdBreak> {
        val currentBreaks = getAdBreaks()
        // Example: with initial breaks at 30000 and 60000 ms, once the 30000 slot has been removed
        // this returns only the 30000 break.
        return adBreaks.filter { oldBreak -> currentBreaks.none { it.startTimeMs == oldBreak.startTimeMs } }
    }

    fun removeBreaks(breaks: List<AdBreak>) {
        val breaksToRemove = midRollSlots.filter { adSlot -> breaks.any { it.startTimeMs == adSlot.o0().toLong() * 1000 } }
        if (breaksToRemove.isNotEmpty()) {
            midRollSlots.removeAll(breaksToRemove)
        }
    }


    fun nextSlot(
        type: AdState.Position,
        midrollTriggerPoint: Long,
        currentContentPosition: Long,
        removeFromList: Boolean
    ): k_2? {
        return when (type) {
            AdState.Position.preroll -> if (preRollSlots.isEmpty()) null else {
                if (removeFromList) preRollSlots.removeAt(0) else preRollSlots[0]
            }
            AdState.Position.postroll -> if (postRollSlots.isEmpty())null else {
                if (removeFromList) postRollSlots.removeAt(0) else postRollSlots[0]
            }
            AdState.Position.midroll -> pollMidRoll(midrollTriggerPoint, currentContentPosition, removeFromList)
            else -> null
        }
    }

    private fun pollMidRoll(
        midrollTriggerPoint: Long,
        currentContentPosition: Long,
        removeFromList: Boolean
    ): k_2? {
        if (midRollSlots.isNotEmpty()) {
            // A slot is due when its o0() times 1000 lies between the trigger point and the
            // current position, inclusive; for example, trigger 25000 and position 31000 pick a
            // slot at 30 (30000) but not one at 40.
            val list = midRollSlots.filter {
                it.o0() * 1000 >= midrollTriggerPoint
            }.filter {
                it.o0() * 1000 <= currentContentPosition
            }

            val k = list.firstOrNull()
            if (k != null && removeFromList) {
                midRollSlots.remove(k)
            }
            return k
        }
        return null
    }

    companion object {
        fun create(): AdBreakQueue {
            return AdBreakQueue()
        }
    }
}
