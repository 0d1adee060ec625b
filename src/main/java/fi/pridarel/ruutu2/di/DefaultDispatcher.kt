package fi.pridarel.ruutu2.di

import javax.inject.Qualifier

/** Qualifies the coroutine dispatcher that the data enrichers run on. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DefaultDispatcher
