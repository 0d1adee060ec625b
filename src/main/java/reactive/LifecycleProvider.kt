package reactive

import io.reactivex.Observable as p_2

interface LifecycleProvider {

    enum class LifecycleEvent {
        CREATE,
        START,
        RESUME,
        PAUSE,
        STOP,
        /**
         * Emitted on return from the stopped state, ahead of the following START.
         */
        RESTART,
        DESTROY
    }

    /**
     * `observeLifecycle` is an Observable which emits lifecycle events, starting with the latest one when subscribed.
     */
    fun observeLifecycle(): p_2<LifecycleProvider.LifecycleEvent>
}
