package app.debug

import java.io.PrintWriter

interface Dumpable {
    /**
     * Prints debug output. You can print your results to the writer as you see fit.
     *
     * @param prefix Something you can add in front of your output.
     * @param writer Print to this.
     * @param args Combinations of these may affect your output
     * @return Return `true` if the args matched commands and then printed stuff, return `false`
     * if you returned early without printing anything.
     */
    fun dump(prefix: String, writer: PrintWriter, args: Array<String>): Boolean

    companion object {
        /**
         * Null until assigned; the private setter blocks assignment from outside the companion.
         */
        var instance: Dumpable? = null
            private set
    }
}
