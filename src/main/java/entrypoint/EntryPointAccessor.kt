/*
 * Fetches a Hilt entry point from any Context by taking its application, reading the generated
 * component and asking Hilt for the requested interface.
 */
package entrypoint

import android.content.Context
import dagger.hilt.EntryPoints as ServiceLocator
import dagger.hilt.internal.GeneratedComponentManager

object EntryPointAccessor {
    @JvmStatic
    operator fun <T : Any> get(context: Context, entryPoint: Class<T>): T {
        val application = context.applicationContext
        // The cast throws ClassCastException if the application is not a Hilt-generated component
        // manager.
        val componentProvider = (application as GeneratedComponentManager<*>).generatedComponent()
        return ServiceLocator.get(componentProvider, entryPoint)
    }
}
