package reactive

import io.reactivex.Observable as p_2
import io.reactivex.subjects.BehaviorSubject as a_2

/**
 * Stores a value and also publishes changes to it.
 */
class CurrentValue<T : Any>
/**
 * Private so instances come only from [of].
 */
private constructor(defaultValue: T) {

    private val subject: a_2<T> = a_2.createDefault(defaultValue)

    /**
     * Every assignment publishes, even when the new value equals the old one.
     */
    var value: T = defaultValue
        set(newValue) {
            // Stored before publishing, so a subscriber reading [value] in its callback sees the
            // new one.
            field = newValue
            subject.onNext(newValue)
        }

    fun asObservable(): p_2<T> = subject

    /**
     * Current value send last into the observable, or [value].
     */
    val currentValue : T
        get() = subject.value ?: value

    companion object {
        /**
         * Example: `private val currentValue = CurrentValue.of(100) `
         */
        fun <T : Any> of(defaultValue: T): CurrentValue<T> {
            return CurrentValue(defaultValue)
        }
    }
}
