package kz.garravan.server;

/** Test support: reads the events and invites the stand-in server holds. */
public final class EventLook {

    private EventLook() {
    }

    /**
     * The event with the title as one line: "title|public|category id|place|description|photo
     * count|index of the main photo", or null when the server has no such event.
     */
    public static String event(String title) {
        synchronized (StubServer.store()) {
            for (Store.EventRec e : StubServer.store().events.values()) {
                if (e.title.equals(title)) {
                    int main = -1;
                    for (int i = 0; i < e.photos.size(); i++) {
                        main = e.photos.get(i).main ? i : main;
                    }
                    return e.title + "|" + e.common + "|" + e.categoryId + "|" + e.pointName + "|" + e.description
                            + "|" + e.photos.size() + "|" + main;
                }
            }
            return null;
        }
    }

    /** The state (SEND, OK, REJECT, CANCEL) of the member's invite to the event, or null. */
    public static String invite(String title, String email) {
        synchronized (StubServer.store()) {
            Store store = StubServer.store();
            for (Store.EventRec e : store.events.values()) {
                if (e.title.equals(title)) {
                    Store.InviteRec i = store.invite(e.id, store.memberByEmail(email).id);
                    return i == null ? null : i.state;
                }
            }
            return null;
        }
    }

    /** True when the member has the other member among their friends. */
    public static boolean friends(String email, String friendEmail) {
        synchronized (StubServer.store()) {
            Store store = StubServer.store();
            return store.memberByEmail(email).friends.contains(store.memberByEmail(friendEmail).id);
        }
    }
}
