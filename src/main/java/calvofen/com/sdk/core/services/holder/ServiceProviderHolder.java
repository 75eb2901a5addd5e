package calvofen.com.sdk.core.services.holder;

import retrofit2.Retrofit;

/**
 * Gives the Retrofit service of a REST interface, created once on the SDK's Retrofit.
 */
public class ServiceProviderHolder<T> {
    private final Retrofit retrofit;
    private final Class<T> serviceClass;
    private T service;

    public ServiceProviderHolder(Retrofit retrofit, Class<T> serviceClass) {
        this.retrofit = retrofit;
        this.serviceClass = serviceClass;
    }

    public synchronized T getService() {
        if (null == service) {
            service = retrofit.create(serviceClass);
        }
        return service;
    }
}
