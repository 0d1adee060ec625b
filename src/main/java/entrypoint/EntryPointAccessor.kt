package entrypoint

import android.content.Context
import component.ComponentProvider
import locator.ServiceLocator

object EntryPointAccessor {
    @JvmStatic
    operator fun <T : Any> get(context: Context, entryPoint: Class<T>): T {
        // The application context lets any Context resolve the same application-wide component.
        val application = context.applicationContext
        val componentProvider = ComponentProvider.get(application)
        return ServiceLocator.get(componentProvider, entryPoint)
    }
}
