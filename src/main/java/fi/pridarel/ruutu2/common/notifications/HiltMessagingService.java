/*
 * Base class for a Firebase messaging service whose dependencies come from a Hilt service
 * component. componentManager() builds the ServiceComponentManager on first use under
 * double-checked locking, and generatedComponent() reads the component from it. onCreate() calls
 * injectService() before the superclass onCreate, so the injected fields are set before Firebase
 * service setup runs.
 */
package fi.pridarel.ruutu2.common.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

abstract public class HiltMessagingService extends FirebaseMessagingService implements dagger.hilt.internal.GeneratedComponentManager {
    private final Object componentLock = new Object();
    /**
     * Volatile, so the unlocked first null check in componentManager() sees a manager that another
     * thread has fully built. It stays null until the first call.
     */
    private volatile ServiceComponentManager componentManagerCache;
    private boolean injected = false;

    /**
     * Package-private, so only classes in this package can extend this class.
     */
    HiltMessagingService() {}

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        injectService();
        super.onCreate();
    }

    public final ServiceComponentManager componentManager() {
        if (componentManagerCache == null) {
            synchronized (componentLock) {
                if (componentManagerCache == null) {
                    componentManagerCache = createComponentManager();
                }
            }
        }

        return componentManagerCache;
    }

    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    protected void injectService() {
        // The flag makes repeat calls do nothing. generatedComponent() must return a ServiceInjector and
        // dagger.hilt.internal.UnsafeCasts.unsafeCast(this) a TNTHandlerService, or the casts throw.
        if (!injected) {
            injected = true;
            // Injects the dependencies of this service only once.
            ((ServiceInjector) this.generatedComponent()).inject(
                    (TNTHandlerService) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
