/*
 * Immutable holder of one int, switchSorting, tagged with the c_2 name "switch_sorting"; because
 * it is a primitive, it can never be null.
 */
package fi.telbetra.network.capi;

import j9.c_2;

public final class CapiV2Params {
    @c_2("switch_sorting")
    private final int switchSorting;

    public CapiV2Params(int switchSorting) {
        this.switchSorting = switchSorting;
    }
    public final int getSwitchSorting() {
        return this.switchSorting;
    }
}
