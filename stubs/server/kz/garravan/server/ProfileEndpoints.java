// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static kz.garravan.server.Call.Dates;

/**
 * Profiles (own, another member's, save, online state), the dictionaries (options, car brands
 * and models, regions and cities), counters, push registrations, member photos (list, upload,
 * delete, avatar crop) and the uploaded files under base_uri.
 */
final class ProfileEndpoints {

    private final Store store;
    private final Views views;

    ProfileEndpoints(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StubServer server) {
        // api_profile_get: own profile (the token may also come as the "identifier")
        server.on("GET", "/api/profile", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(views.profile(call.member()), Dates.DAY);
            }
        });

        // api_user_profile_get
        server.on("GET", "/api/users/(\\d+)/profile", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.Member m = store.member(call.groupLong(1));
                call.json(views.profile(m), Dates.DAY);
            }
        });

        // UserDataClient.saveProfile: api_base_uri + "/user?token=" with the whole Profile
        server.on("POST", "/api/user", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                applyProfile(call.member(), call.object());
                call.text("saved");
            }
        });

        // api_dialogs_state_get: UserState {user_id, is_online, last_visit}
        server.on("GET", "/api/users/(\\d+)/state", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.Member m = store.member(call.groupLong(1));
                call.json(J.obj().put("user_id", m.id).put("is_online", m.online()).put("last_visit", m.lastVisit),
                        Dates.MINUTES);
            }
        });

        // api_options_all
        server.on("GET", "/api/options", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (ReferenceData.Item o : store.ref.options) {
                    list.add(views.option(o));
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_brands_all
        server.on("GET", "/api/brands", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (ReferenceData.Item b : store.ref.brands) {
                    list.add(J.obj().put("car_brand_id", b.id).put("car_brand_name", b.name).put("priority", b.priority));
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_models_all: the models of one brand
        server.on("GET", "/api/brands/(\\d+)/models", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long brandId = call.groupLong(1);
                if (ReferenceData.find(store.ref.brands, brandId) == null) {
                    throw StubServer.notFound("Brand " + brandId);
                }
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (ReferenceData.Item m : store.ref.models) {
                    if (m.parentId == brandId) {
                        list.add(J.obj().put("car_model_id", m.id).put("car_model_name", m.name));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_regions_all: region 0 gives the regions, a region id gives its cities
        server.on("GET", "/api/regions/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long parent = call.groupLong(1);
                List<J.Obj> list = new ArrayList<J.Obj>();
                if (parent == 0) {
                    for (ReferenceData.Item r : store.ref.regions) {
                        list.add(J.obj().put("region_id", r.id).put("region_name", r.name));
                    }
                } else {
                    if (ReferenceData.find(store.ref.regions, parent) == null) {
                        throw StubServer.notFound("Region " + parent);
                    }
                    for (ReferenceData.Item c : store.ref.cities) {
                        if (c.parentId == parent) {
                            list.add(J.obj().put("region_id", c.id).put("region_name", c.name));
                        }
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_counter_get: unread messages, open incoming requests, open event invites
        server.on("GET", "/api/counter", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                int openRequests = 0;
                for (Store.RequestRec r : store.requests.values()) {
                    if (r.recipientId == me && r.statusId == Store.REQUEST_SENT) {
                        openRequests++;
                    }
                }
                int openInvites = 0;
                for (Store.InviteRec i : store.invites.values()) {
                    if (i.userId == me && Store.INVITE_SEND.equals(i.state)) {
                        openInvites++;
                    }
                }
                call.json(J.obj().put("messages", store.unreadMessages(me)).put("requests", openRequests)
                        .put("events", openInvites), Dates.MINUTES);
            }
        });

        // api_push_register: Push {registration_id, system_version, device_model}
        server.on("POST", "/api/push/register", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                String regId = J.str(body, "registration_id");
                if (regId == null || regId.length() == 0) {
                    throw StubServer.badRequest("registration_id expected");
                }
                removePush(regId);
                Store.PushRegistration p = new Store.PushRegistration();
                p.memberId = call.member().id;
                p.registrationId = regId;
                store.pushes.add(p);
                call.text("registered");
            }
        });

        // api_push_unregister: Push {registration_id}
        server.on("POST", "/api/push/unregister", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String regId = J.str(call.object(), "registration_id");
                if (!removePush(regId)) {
                    throw StubServer.notFound("Push registration");
                }
                call.text("unregistered");
            }
        });

        // api_user_photos_all: /users/{id}/photos?album=car|user
        server.on("GET", "/api/users/(\\d+)/photos", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long userId = call.groupLong(1);
                store.member(userId);
                String album = album(call);
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.Photo p : store.photos.values()) {
                    if (p.ownerId == userId && p.album.equals(album)) {
                        list.add(views.photo(p));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_photos_upload: multipart part "uploadfile" -> Photo
        server.on("POST", "/api/photos/upload", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String album = album(call);
                Multipart part = Multipart.part(call, "uploadfile");
                Store.Photo p = new Store.Photo();
                p.id = store.newId();
                p.ownerId = call.member().id;
                p.album = album;
                p.name = part.fileName;
                String[] contents = Images.save(store, part);
                p.content1 = contents[0];
                p.content2 = contents[1];
                p.content3 = contents[2];
                store.photos.put(p.id, p);
                call.json(views.photo(p), Dates.MINUTES);
            }
        });

        // api_photos_delete: DELETE /photos/{id}?album=car|user
        server.on("DELETE", "/api/photos/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.Photo p = store.photos.get(call.groupLong(1));
                if (p == null || !p.album.equals(album(call))) {
                    throw StubServer.notFound("Photo " + call.group(1) + " in album " + album(call));
                }
                if (p.ownerId != call.member().id) {
                    throw StubServer.forbidden("Not your photo");
                }
                store.photos.remove(p.id);
                call.empty();
            }
        });

        // api_photos_avatar_upload: CropPhoto {photo_id, x1, y1, x2, y2} in percent -> {url}
        server.on("POST", "/api/photos/avatar", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                long photoId = J.lng(body, 0, "photo_id");
                Store.Photo p = store.photos.get(photoId);
                if (p == null || p.ownerId != call.member().id) {
                    throw StubServer.notFound("Photo " + photoId);
                }
                Store.StoredFile original = store.files.get(p.content1);
                BufferedImage image = original == null ? null : Images.read(original.data);
                Store.Member m = call.member();
                if (image != null) {
                    BufferedImage cropped = Images.crop(image, dbl(body, "x1", 0), dbl(body, "y1", 0),
                            dbl(body, "x2", 100), dbl(body, "y2", 100));
                    m.photo1 = store.saveFile("avatar.png", "image/png", Images.png(Images.scaleDown(cropped, 600)));
                    m.photo2 = store.saveFile("avatar.png", "image/png", Images.png(Images.scaleDown(cropped, 200)));
                    m.photo3 = store.saveFile("avatar.png", "image/png", Images.png(Images.scaleDown(cropped, 100)));
                } else {
                    m.photo1 = p.content1;
                    m.photo2 = p.content2;
                    m.photo3 = p.content3;
                }
                for (Store.Photo other : store.photos.values()) {
                    if (other.ownerId == m.id) {
                        other.main = other.id == p.id;
                    }
                }
                call.json(J.obj().put("url", m.photo3), Dates.MINUTES);
            }
        });

        // base_uri + stored path: the uploaded and made images
        server.open("GET", "/(files/[^/]+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.StoredFile f = store.files.get(call.group(1));
                if (f == null) {
                    throw StubServer.notFound("File");
                }
                call.bytes(f.contentType, f.data);
            }
        });
    }

    private static double dbl(JsonObject o, String key, double fallback) {
        Double v = J.dbl(o, key);
        return v == null ? fallback : v;
    }

    private String album(Call call) {
        String album = call.query("album");
        if (!"car".equals(album) && !"user".equals(album)) {
            throw StubServer.badRequest("album must be car or user");
        }
        return album;
    }

    private boolean removePush(String regId) {
        boolean removed = false;
        for (Iterator<Store.PushRegistration> it = store.pushes.iterator(); it.hasNext(); ) {
            if (it.next().registrationId.equals(regId)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Takes over the fields the client sent; what it left out stays as it was. */
    void applyProfile(Store.Member m, JsonObject p) {
        if (J.has(p, "email")) {
            String email = J.str(p, "email").trim();
            Store.Member holder = store.memberByEmail(email);
            if (!AccountEndpoints.validEmail(email) || (holder != null && holder != m)) {
                throw StubServer.badRequest("The e-mail is not valid or taken");
            }
            m.email = email;
        }
        if (J.has(p, "name")) {
            String name = J.str(p, "name").trim();
            if (name.length() == 0) {
                throw StubServer.badRequest("The name must not be empty");
            }
            m.name = name;
        }
        if (J.has(p, "surname")) {
            m.surname = J.str(p, "surname");
        }
        if (J.has(p, "gender")) {
            m.gender = J.integer(p, "gender");
        }
        if (J.has(p, "phone")) {
            m.phone = J.str(p, "phone");
        }
        if (J.has(p, "birth_date")) {
            m.birthDate = J.date(p, "birth_date");
        }
        JsonObject location = object(p, "location");
        if (location != null || J.has(p, "region_id")) {
            JsonObject src = location != null ? location : p;
            Long regionId = J.lng(src, "region_id");
            m.regionId = regionId;
            String known = regionId == null ? null : store.ref.locationName(regionId);
            String sent = J.str(src, "region_name");
            m.regionName = sent != null && sent.length() > 0 ? sent : known;
        }
        JsonObject car = object(p, "car");
        if (car != null) {
            m.carNumber = J.str(car, "number");
            m.carModelId = J.lng(car, "model_id");
            m.carModelName = J.str(car, "model_name");
            if (m.carModelId != null && (m.carModelName == null || m.carModelName.length() == 0)) {
                ReferenceData.Item model = ReferenceData.find(store.ref.models, m.carModelId);
                m.carModelName = model == null ? null : model.name;
            }
            m.carYear = J.integer(car, "year");
            m.carSeats = J.integer(car, "place_cnt");
        }
        if (J.has(p, "is_driver")) {
            m.driver = J.bool(p, false, "is_driver");
        }
        if (J.has(p, "is_passenger")) {
            m.passenger = J.bool(p, false, "is_passenger");
        }
        if (J.has(p, "driver_begin_year")) {
            m.driverBeginYear = J.integer(p, "driver_begin_year");
        }
        if (J.has(p, "drive_license")) {
            m.driveLicense = J.str(p, "drive_license");
        }
        if (J.has(p, "add_info")) {
            m.addInfo = J.str(p, "add_info");
        }
        JsonElement options = J.get(p, "options");
        if (options != null && options.isJsonArray()) {
            m.optionIds.clear();
            for (JsonElement e : options.getAsJsonArray()) {
                Long id = null;
                if (e.isJsonObject()) {
                    id = J.lng(e.getAsJsonObject(), "option_id");
                    String code = J.str(e.getAsJsonObject(), "code");
                    if (id == null && code != null) {
                        for (ReferenceData.Item o : store.ref.options) {
                            if (o.code.equals(code)) {
                                id = o.id;
                            }
                        }
                    }
                } else if (e.isJsonPrimitive()) {
                    id = e.getAsLong();
                }
                if (id != null && ReferenceData.find(store.ref.options, id) != null && !m.optionIds.contains(id)) {
                    m.optionIds.add(id);
                }
            }
        }
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
