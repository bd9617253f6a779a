// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The fixed reference data from stubs/server/reference-data.json: options, car brands with
 * their models, regions with their cities, event categories and the geocoder's place list.
 */
final class ReferenceData {

    static final String FILE = "stubs/server/reference-data.json";

    static final class Item {
        final long id;
        final String name;
        final String code;
        final int priority;
        final long parentId;

        Item(long id, String name, String code, int priority, long parentId) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.priority = priority;
            this.parentId = parentId;
        }
    }

    static final class Place {
        final String name;
        final String alias;
        final String description;
        final double lat;
        final double lng;

        Place(String name, String alias, String description, double lat, double lng) {
            this.name = name;
            this.alias = alias;
            this.description = description;
            this.lat = lat;
            this.lng = lng;
        }
    }

    final List<Item> options = new ArrayList<Item>();
    final List<Item> brands = new ArrayList<Item>();
    final List<Item> models = new ArrayList<Item>();
    final List<Item> regions = new ArrayList<Item>();
    final List<Item> cities = new ArrayList<Item>();
    final List<Item> categories = new ArrayList<Item>();
    final List<Place> places = new ArrayList<Place>();

    /** Reads the file named by "stub.server.data", else stubs/server/reference-data.json. */
    static ReferenceData load() throws IOException {
        String prop = System.getProperty("stub.server.data");
        File file = prop != null ? new File(prop) : findFile(FILE);
        if (file == null || !file.isFile()) {
            throw new IOException("Reference data not found: " + (prop != null ? prop : FILE)
                    + " (run from the project directory or set -Dstub.server.data)");
        }
        String text = new String(Files.readAllBytes(file.toPath()), Call.UTF8);
        return new ReferenceData(new JsonParser().parse(text).getAsJsonObject());
    }

    /** Looks for a project-relative path in the working directory and its parents. */
    static File findFile(String relative) {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (int i = 0; dir != null && i < 6; i++, dir = dir.getParentFile()) {
            File f = new File(dir, relative);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private ReferenceData(JsonObject root) {
        for (JsonElement e : array(root, "options")) {
            JsonObject o = e.getAsJsonObject();
            options.add(new Item(J.lng(o, "id"), J.str(o, "name"), J.str(o, "code"), 0, 0));
        }
        for (JsonElement e : array(root, "brands")) {
            JsonObject o = e.getAsJsonObject();
            long brandId = J.lng(o, "id");
            brands.add(new Item(brandId, J.str(o, "name"), null, (int) J.lng(o, 0, "priority"), 0));
            for (JsonElement m : array(o, "models")) {
                JsonObject mo = m.getAsJsonObject();
                models.add(new Item(J.lng(mo, "id"), J.str(mo, "name"), null, 0, brandId));
            }
        }
        for (JsonElement e : array(root, "regions")) {
            JsonObject o = e.getAsJsonObject();
            long regionId = J.lng(o, "id");
            regions.add(new Item(regionId, J.str(o, "name"), null, 0, 0));
            for (JsonElement c : array(o, "cities")) {
                JsonObject co = c.getAsJsonObject();
                cities.add(new Item(J.lng(co, "id"), J.str(co, "name"), null, 0, regionId));
            }
        }
        for (JsonElement e : array(root, "event_categories")) {
            JsonObject o = e.getAsJsonObject();
            categories.add(new Item(J.lng(o, "id"), J.str(o, "name"), null, 0, 0));
        }
        for (JsonElement e : array(root, "places")) {
            JsonObject o = e.getAsJsonObject();
            places.add(new Place(J.str(o, "name"), J.str(o, "alias"), J.str(o, "description"),
                    J.dbl(o, "lat"), J.dbl(o, "lng")));
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static Item find(List<Item> items, long id) {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** "Region, City" for a city id, the region's name for a region id, else null. */
    String locationName(long id) {
        Item city = find(cities, id);
        if (city != null) {
            Item region = find(regions, city.parentId);
            return region == null ? city.name : region.name + ", " + city.name;
        }
        Item region = find(regions, id);
        return region == null ? null : region.name;
    }
}
