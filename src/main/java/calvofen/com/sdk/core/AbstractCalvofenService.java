package calvofen.com.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;

/**
 * Base of the SDK's services: the application context, the main thread, the Retrofit service T
 * and the event bus.
 */
public abstract class AbstractCalvofenService<T> {
    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final ServiceProviderHolder<T> holder;

    protected AbstractCalvofenService(CalvofenSdkTemplate instance, ServiceProviderHolder<T> holder) {
        this.context = instance.getApplicationContext();
        this.holder = holder;
    }

    protected T getService() {
        return holder.getService();
    }

    protected void postOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /** The message of the events that report the error. */
    protected String handleError(Throwable error) {
        return null != error.getMessage() ? error.getMessage() : error.getClass().getSimpleName();
    }

    protected abstract EventBus getEventBus();

    protected void registerEventBus() {
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }
    }

    protected void unRegisterEventBus() {
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }
    }
}
