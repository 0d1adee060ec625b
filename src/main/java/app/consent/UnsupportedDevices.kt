/*
 * Decides whether the running device's model name is one of a fixed set of model strings, checked
 * against Build.MODEL on each call.
 */
package app.consent

import android.os.Build

// Whether the current device model is on the list of unsupported models
fun isUnsupportedDevice(): Boolean {
    // Matching is exact and case-sensitive on the whole Build.MODEL string, so "BRAVIA 4K GB ATV3"
    // does not match the shorter "BRAVIA 4K GB" entry; each call builds a new list.
    return listOf(
        "G-2PW4100",
        "G-2PW4200",
        "GT-P5210",
        "M2-A01W",
        "PAR-LX1",
        "FRD-L09",
        "DNA Android TV",
        "SM-A505FN",
        "SM-A600FN",
        "SM-A715F",
        "SM-A202F",
        "SM-A415F",
        "SM-A520F",
        "SM-A515F",
        "SM-A600F",
        "SM-T585",
        "SM-T515",
        "SM-T580",
        "SM-T815",
        "SM-T819",
        "SM-T800",
        "SM-T805",
        "SM-T555",
        "SM-N770F",
        "BRAVIA 4K GB ATV3",
        "BRAVIA 4K GB",
        "BRAVIA 4K UR2",
        "BRAVIA 4K UR3",
        "BRAVIA VH1",
        "BRAVIA 2015",
        "BRAVIA 4K 2015",
        "QM163E",
        "Android TV",
        "AQUOS_TVE19A",
        "MIBOX4",
        "Redmi Note 8 Pro",
        "S70CDS",
        "BAH2-W19",
        "B3-A32",
        "Lenovo TAB 2 A10-70L",
        "BAH2-L09"
    ).contains(Build.MODEL)
}
