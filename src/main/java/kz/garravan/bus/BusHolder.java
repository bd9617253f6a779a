package kz.garravan.bus;

import com.b.a.m;

public class BusHolder {

    /**
     * One process-wide bus, created when this class is first loaded.
     */
    private static final MainThreadBus bus = new MainThreadBus(m.a);

    public static MainThreadBus getBus() {
        return bus;
    }

}
