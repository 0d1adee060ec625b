/*
 * Holds one boolean per consent purpose tracked by the app, with value equality and hashing over
 * all six flags, so two instances with the same choices are equal.
 */
package fi.pridarel.core.cmp

class ConsentData(
    val sppd: Boolean,
    val spcx: Boolean,
    val spam: Boolean,
    val spma: Boolean,
    val spad: Boolean,
    val purpose1: Boolean,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsentData) return false

        if (sppd != other.sppd) return false
        if (spcx != other.spcx) return false
        if (spam != other.spam) return false
        if (spma != other.spma) return false
        if (spad != other.spad) return false
        if (purpose1 != other.purpose1) return false

        return true
    }

    override fun hashCode(): Int {
        // Each flag counts 1 or 0 in order with multiplier 31; all true gives 1, 32, 993, 30784,
        // 954305, 29583456.
        var result = if (sppd) 1 else 0
        result = 31 * result + (if (spcx) 1 else 0)
        result = 31 * result + (if (spam) 1 else 0)
        result = 31 * result + (if (spma) 1 else 0)
        result = 31 * result + (if (spad) 1 else 0)
        result = 31 * result + (if (purpose1) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ConsentData(sppd=$sppd, spcx=$spcx, spam=$spam, spma=$spma, spad=$spad, purpose1=$purpose1)"
    }
}
