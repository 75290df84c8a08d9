// Part of the stand-in for the mDoc REST server: inventories (stocktaking) and their counted
// positions ("invents" in data.json).
package mdocserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An inventory of one warehouse (Magazyn) belongs to an Owner and is listed to that owner's users
 * while its State is "open". Its Positions are the products to count: Ilosc is the counted
 * quantity, Status_Poz 100 once counted (an added or edited quantity, or a closed position), 0
 * while still to count. World "R" is the saved inventory; the first change (or opening it for
 * counting) makes it "M", changed by its Editor, with the positions as they were kept in Saved:
 * saveDoc keeps the changes, cancelDoc restores Saved; either makes it "R" again. Only an "R"
 * inventory is reset (every count back to 0) or confirmed (endInvent: it is closed, and needs every
 * position counted). Documents hands its calls here when idnOper names an inventory.
 */
public class Inventory {
    static final String MISSING = "Inwentaryzacja nie istnieje lub została już zatwierdzona";

    static void register(MdocServer server) {
        server.on("getInvents", (path, body, user) -> list(server, user));
        server.on("editInvent", (path, body, user) -> edit(user, find(server, MdocServer.str(body, "idnOper"))));
        server.on("getInventPositions", (path, body, user) -> rows(server, find(server, path[0]), null));
        server.on("inventAddNew", (path, body, user) -> addNew(server, user, body));
        server.on("resetInvent", (path, body, user) -> resetOrEnd(server, find(server, path[0]), false));
        server.on("endInvent", (path, body, user) -> resetOrEnd(server, find(server, path[0]), true));
    }

    /** The open inventory with this GUID, or null. */
    static JsonObject find(MdocServer server, String guid) {
        for (JsonElement e : server.table("invents")) {
            JsonObject inv = e.getAsJsonObject();
            if (inv.get("GUID").getAsString().equals(guid) && inv.get("State").getAsString().equals("open")) {
                return inv;
            }
        }
        return null;
    }

    /** Whether the body's idnOper names an open inventory. */
    static boolean holds(MdocServer server, JsonObject body) {
        return find(server, MdocServer.str(body, "idnOper")) != null;
    }

    /** getInvents: the open inventories of the user's owner, as Invent rows. */
    static JsonArray list(MdocServer server, JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.table("invents")) {
            JsonObject inv = e.getAsJsonObject(), row = new JsonObject();
            if (inv.get("State").getAsString().equals("open") && inv.get("Owner").equals(user.get("Owner"))) {
                for (String key : new String[]{"GUID", "IDN", "Descr_Long", "Magazyn", "World", "Datawplywu"}) {
                    row.add(key, inv.get(key));
                }
                row.addProperty("C_Pozycji", inv.getAsJsonArray("Positions").size());
                row.addProperty("C_Spakowano", positions(inv, null, 100).size());
                rows.add(row);
            }
        }
        return rows;
    }

    /** Why the user can't change the inventory, or null when they can. */
    static String refusal(JsonObject user, JsonObject inv) {
        if (inv == null) {
            return MISSING;
        }
        boolean other = inv.get("World").getAsString().equals("M") && !inv.get("Editor").equals(user.get("USER_GUID"));
        return other ? "Inwentaryzacja jest zmieniana przez innego użytkownika" : null;
    }

    /** Starts the user's changes of an "R" inventory: keeps its positions in Saved. */
    static void change(JsonObject user, JsonObject inv) {
        if (inv.get("World").getAsString().equals("R")) {
            inv.add("Saved", inv.getAsJsonArray("Positions").deepCopy());
            inv.addProperty("World", "M");
            inv.add("Editor", user.get("USER_GUID"));
        }
    }

    /** editInvent: opens the inventory for counting by this user. */
    static JsonArray edit(JsonObject user, JsonObject inv) {
        String refusal = refusal(user, inv);
        if (refusal != null) {
            return Documents.status(1, refusal);
        }
        change(user, inv);
        return Documents.status(0, "");
    }

    /** saveDoc (keep) or cancelDoc (drop) of the inventory's changes. */
    static JsonArray finish(MdocServer server, JsonObject user, JsonObject body, boolean keep) {
        JsonObject inv = find(server, MdocServer.str(body, "idnOper"));
        String refusal = refusal(user, inv);
        if (refusal != null) {
            return Documents.status(1, refusal);
        }
        if (inv.get("World").getAsString().equals("M") && !keep) {
            inv.add("Positions", inv.get("Saved"));
        }
        inv.remove("Saved");
        inv.addProperty("World", "R");
        return Documents.status(0, keep ? "Zapisano inwentaryzację" : "Anulowano zmiany");
    }

    /** resetInvent (every count back to 0) or endInvent (confirms and closes it) of an "R" inventory. */
    static JsonArray resetOrEnd(MdocServer server, JsonObject inv, boolean end) {
        if (inv == null || inv.get("World").getAsString().equals("M")) {
            return Documents.status(1, inv == null ? MISSING : "Inwentaryzacja ma niezapisane zmiany");
        }
        int open = positions(inv, null, 0).size();
        if (end && open > 0) {
            return Documents.status(1, "Nie policzono wszystkich pozycji (" + open + ")");
        } else if (end) {
            inv.addProperty("State", "confirmed");
        } else {
            for (JsonObject pos : positions(inv, null, null)) {
                count(pos, 0, 0);
            }
        }
        return Documents.status(0, "");
    }

    /** getDocPos (mode "INW"): the inventory as the Document its positions are counted on. */
    static JsonArray document(MdocServer server, String guid) {
        JsonObject inv = find(server, guid);
        JsonArray rows = new JsonArray();
        if (inv != null) {
            JsonObject row = new JsonObject();
            row.add("GUID", inv.get("GUID"));
            row.add("IDN", inv.get("IDN"));
            row.add("Descr_Short", inv.get("Descr_Long"));
            row.add("Descr_Long", inv.get("Descr_Long"));
            row.addProperty("IlePoz", inv.getAsJsonArray("Positions").size());
            rows.add(row);
        }
        return rows;
    }

    /** The inventory's positions, of one product when idnTowr is given, of one Status_Poz when status is. */
    static List<JsonObject> positions(JsonObject inv, String idnTowr, Integer status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : inv.getAsJsonArray("Positions")) {
            JsonObject pos = e.getAsJsonObject();
            if ((idnTowr == null || pos.get("IdnTowr").getAsString().equals(idnTowr))
                    && (status == null || pos.get("Status_Poz").getAsInt() == status)) {
                found.add(pos);
            }
        }
        return found;
    }

    /** A position as a Pozycja row (its own location, if it has one, over its product's first). */
    static JsonObject row(MdocServer server, JsonObject pos) {
        JsonObject row = Documents.row(server, pos);
        if (pos.has("lokalizacja1")) {
            row.add("lokalizacja1", pos.get("lokalizacja1"));
        }
        return row;
    }

    static JsonArray rows(MdocServer server, JsonObject inv, String idnTowr) {
        JsonArray rows = new JsonArray();
        for (JsonObject pos : inv == null ? new ArrayList<JsonObject>() : positions(inv, idnTowr, null)) {
            rows.add(row(server, pos));
        }
        return rows;
    }

    /** getPositionsForBarcode: the inventory's positions of the product. */
    static JsonArray productPositions(MdocServer server, JsonObject body) {
        return rows(server, find(server, MdocServer.str(body, "idnOper")), MdocServer.str(body, "idnTowr"));
    }

    /** checkIdntowr (mode "INW", "INW,select"): as for documents; Ilosc is the quantity in base units too. */
    static JsonArray check(MdocServer server, JsonObject body) {
        JsonObject inv = find(server, MdocServer.str(body, "idnOper"));
        JsonObject product = Catalog.find(server, MdocServer.str(body, "idnTowr"));
        if (inv == null || product == null) {
            return Documents.status(1, inv == null ? MISSING : "Nie znaleziono towaru");
        }
        List<JsonObject> held = positions(inv, product.get("GUID").getAsString(), null);
        JsonArray reply = Documents.status(0, held.isEmpty() ? "Towaru " + product.get("Symbol").getAsString()
                + " nie ma w inwentaryzacji. Dodać go?" : "");
        String ilosc = String.valueOf(Documents.baseQuantity(product, Documents.number(body, "ilosc"), MdocServer.str(body, "jednostkaZb")));
        JsonObject status = reply.get(0).getAsJsonObject();
        status.addProperty("IdnTowr", product.get("GUID").getAsString());
        status.addProperty("Ile_Poz", held.size());
        status.addProperty("oppo_GUID", held.isEmpty() ? "" : held.get(0).get("GUID").getAsString());
        status.addProperty("Ilosc_Fakt", ilosc);
        status.addProperty("Ilosc", ilosc);
        status.addProperty("GUID_dostawy", MdocServer.str(body, "dostGuid"));
        return reply;
    }

    /** inventAddNew: a new, not yet counted position of the product (nothing when it can't be added). */
    static JsonArray addNew(MdocServer server, JsonObject user, JsonObject body) {
        JsonObject inv = find(server, MdocServer.str(body, "idnOper"));
        JsonObject product = Catalog.find(server, MdocServer.str(body, "idnTowr"));
        JsonArray reply = new JsonArray();
        if (refusal(user, inv) == null && product != null) {
            change(user, inv);
            JsonObject pos = new JsonObject();
            pos.addProperty("GUID", UUID.randomUUID().toString());
            pos.add("IdnTowr", product.get("GUID"));
            pos.addProperty("GUID_dostawy", "");
            count(pos, 0, 0);
            inv.getAsJsonArray("Positions").add(pos);
            reply.add(row(server, pos));
        }
        return reply;
    }

    /**
     * documentPosition/{mode}/{submode} with an inventory submode: P.INS "INW,select" counts ilosc
     * more, P.EDIT "INW,select" sets the count, "INW.POZ.Open,select" / "INW.POZ.Close,select" mark
     * the position to count or counted, "INW.Reset.Towar,select" sets every position of the product
     * back to 0, not counted. The reply is the changed positions.
     */
    static JsonArray position(MdocServer server, JsonObject user, String mode, String submode, JsonObject body) {
        JsonObject inv = find(server, MdocServer.str(body, "idnOper"));
        String refusal = refusal(user, inv);
        if (refusal != null) {
            return Documents.status(1, refusal);
        }
        List<JsonObject> changed = positions(inv, MdocServer.str(body, "idnTowr"), null);
        if (!submode.startsWith("INW.Reset.Towar")) {
            changed.removeIf(pos -> !pos.get("GUID").getAsString().equals(MdocServer.str(body, "guidPoz")));
        }
        double ilosc = Documents.number(body, "ilosc");
        JsonObject product = Catalog.find(server, MdocServer.str(body, "idnTowr"));
        if (changed.isEmpty() || product == null) {
            return Documents.status(1, "Nie znaleziono pozycji");
        }
        if (mode.equals("WEB.MOB.DOC.P.INS") && ilosc <= 0) {
            return Documents.status(1, "Ilość musi być większa od 0");
        }
        change(user, inv);
        for (JsonObject pos : changed) {
            if (mode.equals("WEB.MOB.DOC.P.INS")) {
                count(pos, pos.get("Ilosc").getAsDouble() + Documents.baseQuantity(product, ilosc, MdocServer.str(body, "jednostkaZb")), 100);
            } else if (submode.startsWith("INW,")) {
                count(pos, ilosc, 100);
            } else if (submode.startsWith("INW.POZ.")) {
                count(pos, pos.get("Ilosc").getAsDouble(), submode.startsWith("INW.POZ.Close") ? 100 : 0);
            } else {
                count(pos, 0, 0);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject pos : changed) {
            rows.add(row(server, pos));
        }
        return rows;
    }

    /** Sets a position's count and status; it counts as just changed. */
    static void count(JsonObject pos, double ilosc, int status) {
        pos.addProperty("Ilosc", ilosc);
        pos.addProperty("Status_Poz", status);
        pos.addProperty("LocalTime", Documents.now());
    }
}
