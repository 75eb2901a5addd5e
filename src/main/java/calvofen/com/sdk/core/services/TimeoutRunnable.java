/*
 * When run while not canceled, it marks itself triggered, logs the timeout and calls leave on the
 * service. Canceling has an effect only if it is set before run; isTriggered then tells whether
 * that leave was started.
 */
package calvofen.com.sdk.core.services;

import org.greenrobot.eventbus.EventBus;

import calvofen.com.sdk.core.abs.AbstractConferenceSdkService;
import calvofen.com.sdk.utils.Twig;

/**
 * Leaves the conference when nobody joined it within the timeout, unless canceled before.
 */
public class TimeoutRunnable implements Runnable {
    private final AbstractConferenceSdkService service;
    private final Twig twig;
    private final long timeout;
    private boolean canceled;
    private boolean triggered;

    public TimeoutRunnable(AbstractConferenceSdkService service, Twig twig, EventBus eventBus, long timeout) {
        this.service = service;
        this.twig = twig;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        if (!canceled) {
            triggered = true;
            // timeout is used only in this log line; the class schedules nothing itself.
            twig.i("Nobody joined within " + timeout + " ms, leaving the conference");
            service.leave();
        }
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isTriggered() {
        return triggered;
    }
}
