// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static kz.garravan.server.Call.Dates;

/** Dialogs and messages (send, page, mark read, delete, dialog delete) and friends. */
final class MessageEndpoints {

    private final Store store;
    private final Views views;

    MessageEndpoints(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StubServer server) {
        // api_messages_new: MessagePost {recipient_user_id, message_text} -> MessageResponse
        server.on("POST", "/api/messages/new", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                long to = J.lng(body, 0, "recipient_user_id");
                String text = J.str(body, "message_text");
                if (to == call.member().id) {
                    throw StubServer.badRequest("A message to yourself");
                }
                store.member(to);
                if (text == null || text.length() == 0) {
                    throw StubServer.badRequest("The message is empty");
                }
                Store.MessageRec m = new Store.MessageRec();
                m.id = store.newId();
                m.fromId = call.member().id;
                m.toId = to;
                m.text = text;
                store.messages.put(m.id, m);
                call.json(J.obj().put("message_id", m.id).put("message_date", m.date), Dates.SECONDS);
            }
        });

        // api_messages_all: /messages/{other member}?offset=&limit= -> Message[], newest first;
        // offset = how many of the newest to skip, limit = how many to give. The caller has read
        // the dialog: its messages to the caller are marked read.
        server.on("GET", "/api/messages/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                long other = store.member(call.groupLong(1)).id;
                List<Store.MessageRec> all = store.conversation(me, other);
                for (Store.MessageRec m : all) {
                    m.read |= m.toId == me;
                }
                Collections.reverse(all);
                int offset = Math.max(0, call.queryInt("offset", 0));
                int limit = call.queryInt("limit", 20);
                List<J.Obj> page = new ArrayList<J.Obj>();
                for (int i = offset; i < all.size() && i < offset + limit; i++) {
                    page.add(views.message(all.get(i), me));
                }
                call.json(page, Dates.SECONDS);
            }
        });

        // api_messages_readed: /messages/readed/{id}. A message id marks that message and the
        // earlier ones of its dialog read; a member id marks the whole dialog with that member.
        server.on("POST", "/api/messages/readed/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                long id = call.groupLong(1);
                Store.MessageRec target = store.messages.get(id);
                long other;
                long upTo;
                if (target != null && target.involves(me)) {
                    other = target.other(me);
                    upTo = target.id;
                } else if (store.members.containsKey(id)) {
                    other = id;
                    upTo = Long.MAX_VALUE;
                } else {
                    throw StubServer.notFound("Message or dialog " + id);
                }
                int marked = 0;
                for (Store.MessageRec m : store.conversation(me, other)) {
                    if (m.toId == me && m.id <= upTo && !m.read) {
                        m.read = true;
                        marked++;
                    }
                }
                call.text(marked + " read");
            }
        });

        // api_messages_delete: a JSON array of message ids, deleted for the caller
        server.on("POST", "/api/messages/delete", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                int deleted = 0;
                for (Long id : J.longs(call.json())) {
                    Store.MessageRec m = store.messages.get(id);
                    if (m != null && m.involves(me)) {
                        m.deletedFor.add(me);
                        deleted++;
                    }
                }
                call.text(deleted + " deleted");
            }
        });

        // api_dialogs_delete: DELETE /dialogs/{other member}, the whole dialog for the caller
        server.on("DELETE", "/api/dialogs/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                for (Store.MessageRec m : store.conversation(me, call.groupLong(1))) {
                    m.deletedFor.add(me);
                }
                call.empty();
            }
        });

        // api_dialogs_all: one Dialog per member the caller has messages with, newest first
        server.on("GET", "/api/dialogs", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                List<Long> others = new ArrayList<Long>();
                for (Store.MessageRec m : store.messages.values()) {
                    if (m.involves(me) && !m.deletedFor.contains(me) && !others.contains(m.other(me))) {
                        others.add(m.other(me));
                    }
                }
                final List<Store.MessageRec> lasts = new ArrayList<Store.MessageRec>();
                for (Long other : others) {
                    List<Store.MessageRec> conv = store.conversation(me, other);
                    lasts.add(conv.get(conv.size() - 1));
                }
                Collections.sort(lasts, new Comparator<Store.MessageRec>() {
                    @Override
                    public int compare(Store.MessageRec a, Store.MessageRec b) {
                        return Long.compare(b.id, a.id);
                    }
                });
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.MessageRec last : lasts) {
                    long other = last.other(me);
                    boolean unread = false;
                    for (Store.MessageRec m : store.conversation(me, other)) {
                        unread |= m.toId == me && !m.read;
                    }
                    list.add(views.dialog(store.member(other), last, unread));
                }
                call.json(list, Dates.SECONDS);
            }
        });

        // api_friends_all
        server.on("GET", "/api/friends", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Long id : call.member().friends) {
                    Store.Member f = store.members.get(id);
                    if (f != null) {
                        list.add(views.friend(f, call.member().id));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_friends_add: UserID {user_id} -> State
        server.on("POST", "/api/friends/add", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long id = J.lng(call.object(), 0, "user_id");
                if (id == call.member().id) {
                    throw StubServer.badRequest("You cannot befriend yourself");
                }
                store.member(id);
                boolean added = call.member().friends.add(id);
                call.json(J.obj().put("status", true).put("message", added ? "added" : "already a friend"), Dates.MINUTES);
            }
        });

        // api_friends_remove: UserID {user_id}
        server.on("POST", "/api/friends/remove", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long id = J.lng(call.object(), 0, "user_id");
                if (!call.member().friends.remove(id)) {
                    throw StubServer.notFound("Friend " + id);
                }
                call.text("removed");
            }
        });

        // api_friends_search: FriendSearchReq {query} -> Friend[] whose name, surname or e-mail
        // contains every word of the query
        server.on("POST", "/api/friends/search", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String query = J.str(call.object(), "query");
                String[] words = query == null ? new String[0] : query.trim().toLowerCase().split("\\s+");
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.Member m : store.members.values()) {
                    if (m.id == call.member().id || query == null || query.trim().length() == 0) {
                        continue;
                    }
                    String hay = (m.name + " " + m.surname + " " + m.email).toLowerCase();
                    boolean all = true;
                    for (String w : words) {
                        all &= hay.contains(w);
                    }
                    if (all && list.size() < 50) {
                        list.add(views.friend(m, call.member().id));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });
    }
}
