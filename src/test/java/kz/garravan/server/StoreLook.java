package kz.garravan.server;

import java.util.ArrayList;
import java.util.List;

/** Test support: reads what the stand-in server holds (its fields are package-private). */
public final class StoreLook {

    private StoreLook() {
    }

    /** The member's id, or -1 when no member has the e-mail. */
    public static long memberId(String email) {
        synchronized (StubServer.store()) {
            Store.Member m = StubServer.store().memberByEmail(email);
            return m == null ? -1 : m.id;
        }
    }

    public static String password(String email) {
        synchronized (StubServer.store()) {
            return StubServer.store().memberByEmail(email).password;
        }
    }

    /** The social network ("vk", "facebook") of the member with the id, or null. */
    public static String socialName(long memberId) {
        synchronized (StubServer.store()) {
            Store.Member m = StubServer.store().members.get(memberId);
            return m == null ? null : m.socialName;
        }
    }

    /** The push registration ids the server keeps for the member. */
    public static List<String> pushes(long memberId) {
        synchronized (StubServer.store()) {
            List<String> ids = new ArrayList<String>();
            for (Store.PushRegistration p : StubServer.store().pushes) {
                if (p.memberId == memberId) {
                    ids.add(p.registrationId);
                }
            }
            return ids;
        }
    }

    /**
     * The ride requests the member sent, oldest first, each as "route id:status id:note"
     * (status 1 sent, 2 accepted, 3 cancelled, 4 rejected, 5 terminated).
     */
    public static List<String> requestsSent(long memberId) {
        synchronized (StubServer.store()) {
            List<String> list = new ArrayList<String>();
            for (Store.RequestRec q : StubServer.store().requests.values()) {
                if (q.senderId == memberId) {
                    list.add(q.recipientRouteId + ":" + q.statusId + ":" + q.note);
                }
            }
            return list;
        }
    }
}
