/*
 * Holds one shared MainThreadBus whose ANY enforcer accepts posts from any thread.
 */
package kz.garravan.bus;

import com.squareup.otto.ThreadEnforcer;

public class BusHolder {

    private static final MainThreadBus bus = new MainThreadBus(ThreadEnforcer.ANY);

    public static MainThreadBus getBus() {
        return bus;
    }

}
