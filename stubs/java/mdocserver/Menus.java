// Part of the stand-in for the mDoc REST server: the document kinds of each menu mode ("menus"),
// cost orders ("costOrders"), warehouses ("warehouses") and clients ("clients") in data.json.
package mdocserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A kind's warehouse levels are its lists "Magazyny_1".."Magazyny_3" of warehouse numbers; the
 * screens ask for them with the kind's mode plus "->Magazyn.N".
 */
public class Menus {

    static void register(MdocServer server) {
        server.on("getMenu", (path, body, user) ->
                Orders.kinds(server, MdocServer.str(body, "guid"), menu(server, MdocServer.str(body, "mode"))));
        server.on("getZlecKosztowe", (path, body, user) -> server.table("costOrders"));
        server.on("getWarehouses", (path, body, user) -> warehouses(server, body));
        server.on("getKontrahNew", (path, body, user) -> clients(server, MdocServer.str(body, "name")));
    }

    /** getMenu: the kinds of this mode. */
    static JsonArray menu(MdocServer server, String mode) {
        JsonArray found = new JsonArray();
        for (JsonElement e : server.table("menus")) {
            if (e.getAsJsonObject().get("mode").getAsString().equals(mode)) {
                found.add(e);
            }
        }
        return found;
    }

    /** getWarehouses(mode "...->Magazyn.N", rodzaj, selectedMag): level N's warehouses of that kind. */
    static JsonArray warehouses(MdocServer server, JsonObject body) {
        String mode = MdocServer.str(body, "mode");
        int dot = mode.lastIndexOf('.');
        String kindMode = mode.substring(0, Math.max(mode.lastIndexOf("->Magazyn"), 0));
        String level = "Magazyny_" + mode.substring(dot + 1);
        JsonArray found = new JsonArray();
        for (JsonElement e : menu(server, kindMode)) {
            JsonObject kind = e.getAsJsonObject();
            if (kind.get("Rodzaj").getAsString().equals(MdocServer.str(body, "rodzaj")) && kind.has(level)) {
                for (JsonElement number : kind.getAsJsonArray(level)) {
                    for (JsonElement w : server.table("warehouses")) {
                        if (w.getAsJsonObject().get("Magazyn").equals(number)) {
                            JsonObject warehouse = w.getAsJsonObject().deepCopy();
                            warehouse.addProperty("selected", number.getAsString().equals(MdocServer.str(body, "selectedMag")));
                            found.add(warehouse);
                        }
                    }
                }
            }
        }
        return found;
    }

    /** getKontrahNew: the clients whose text holds the name. */
    static JsonArray clients(MdocServer server, String name) {
        JsonArray found = new JsonArray();
        for (JsonElement e : server.table("clients")) {
            if (e.getAsJsonObject().get("LK_Text").getAsString().toLowerCase().contains(name.trim().toLowerCase())) {
                found.add(e);
            }
        }
        return found;
    }
}
