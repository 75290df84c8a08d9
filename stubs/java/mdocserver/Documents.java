// Part of the stand-in for the mDoc REST server: warehouse documents and their positions
// ("documents", "positions" and "kinds" in data.json).
package mdocserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A document is open ("State" "open") until saveDoc closes it ("saved"; it then counts among the
 * recent ones) or cancelDoc drops it with its positions. A document with Is_Lock 1 is held
 * elsewhere: it can't be opened, saved or cancelled. Positions are kept per document (DocGUID);
 * adding a product the document already holds adds to that position.
 */
public class Documents {

    static void register(MdocServer server) {
        server.on("getDoc", (path, body, user) ->
                Orders.fromOrder(server, MdocServer.str(body, "idnOper"), create(server, user, params(MdocServer.str(body, "params")))));
        server.on("getDocPos", (path, body, user) -> "INW".equals(MdocServer.str(body, "mode"))
                ? Inventory.document(server, MdocServer.str(body, "idnOper")) : docRows(server, find(server, MdocServer.str(body, "idnOper"))));
        server.on("getDocPositions", (path, body, user) -> rows(server, positions(server, path[0], null)));
        server.on("getDocs", (path, body, user) -> docRows(server, list(server, user, "open")));
        server.on("getLastDocs", (path, body, user) -> docRows(server, list(server, user, "saved")));
        server.on("editDoc", (path, body, user) -> edit(find(server, MdocServer.str(body, "idnOper"))));
        server.on("saveDoc", (path, body, user) -> Inventory.holds(server, body) ? Inventory.finish(server, user, body, true)
                : save(find(server, MdocServer.str(body, "idnOper"))));
        server.on("cancelDoc", (path, body, user) -> Inventory.holds(server, body) ? Inventory.finish(server, user, body, false)
                : cancel(server, find(server, MdocServer.str(body, "idnOper"))));
        server.on("orderScan", (path, body, user) -> scan(server, MdocServer.str(body, "scan")));
        server.on("checkIdntowr", (path, body, user) -> path[0].startsWith("INW") ? Inventory.check(server, body) : check(server, body));
        server.on("getPositionsForBarcode", (path, body, user) -> Inventory.holds(server, body) ? Inventory.productPositions(server, body) :
                rows(server, positions(server, MdocServer.str(body, "idnOper"), MdocServer.str(body, "idnTowr"))));
        server.on("documentPosition", (path, body, user) -> path[1].startsWith("INW")
                ? Inventory.position(server, user, path[0], path[1], body) : position(server, path[0], body));
    }

    /** "&Rodzaj=1&zmagazynu=1..." as a map. */
    static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** getDoc: a new open document of the kind Rodzaj names; Last_Id is its IDN. */
    static JsonArray create(MdocServer server, JsonObject user, Map<String, String> params) {
        JsonObject kind = null;
        for (JsonElement e : server.table("kinds")) {
            if (e.getAsJsonObject().get("Rodzaj").getAsString().equals(params.get("Rodzaj"))) {
                kind = e.getAsJsonObject();
            }
        }
        if (kind == null) {
            return status(1, "Nieznany rodzaj dokumentu: " + params.get("Rodzaj"));
        }
        JsonObject doc = newDocument(server, user, kind, params);
        JsonArray reply = status(0, "");
        reply.get(0).getAsJsonObject().addProperty("Last_Id", doc.get("IDN").getAsString());
        return reply;
    }

    /** Adds an open document of that kind, its warehouses, client and cost order taken from params. */
    static JsonObject newDocument(MdocServer server, JsonObject user, JsonObject kind, Map<String, String> params) {
        int idn = 1;
        for (JsonElement e : server.table("documents")) {
            idn = Math.max(idn, e.getAsJsonObject().get("IDN").getAsInt() + 1);
        }
        String from = params.getOrDefault("zmagazynu", ""), to = params.getOrDefault("domagazynu", "");
        String number = kind.get("Symbol").getAsString() + " " + idn + "/" + Calendar.getInstance().get(Calendar.YEAR);
        JsonObject doc = new JsonObject();
        doc.addProperty("GUID", UUID.randomUUID().toString());
        doc.addProperty("IDN", idn);
        doc.addProperty("NrDokMag", number);
        doc.addProperty("Descr_Short", number);
        doc.addProperty("Descr_Long", kind.get("Nazwa").getAsString() + (from.isEmpty() ? "" : ", z magazynu " + from)
                + (to.isEmpty() ? "" : ", do magazynu " + to));
        doc.addProperty("Rodzaj", kind.get("Rodzaj").getAsInt());
        doc.addProperty("Rodzaj_Typ", Integer.parseInt(params.getOrDefault("Rodzaj_typ", "0")));
        doc.addProperty("KontrGUID", params.getOrDefault("KontrGUID", ""));
        doc.addProperty("ZMagazynu", from);
        doc.addProperty("DoMagazynu", to);
        doc.addProperty("zlecenieGUID", params.getOrDefault("zlecenieGUID", ""));
        doc.addProperty("Tymczasowa", Integer.parseInt(params.getOrDefault("Tymczasowa", "0")));
        doc.addProperty("CreatorGUID", user.get("USER_GUID").getAsString());
        doc.addProperty("Create_AT", now());
        doc.addProperty("Is_Lock", 0);
        doc.addProperty("Is_ZM_to_MAG_Scan", 0);
        doc.addProperty("State", "open");
        server.table("documents").add(doc);
        return doc;
    }

    /** The document with this GUID or IDN, or null. */
    static JsonObject find(MdocServer server, String id) {
        for (JsonElement e : server.table("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("GUID").getAsString().equals(id) || doc.get("IDN").getAsString().equals(id)) {
                return doc;
            }
        }
        return null;
    }

    /** The user's documents in that state, the latest created (open) or saved first. */
    static List<JsonObject> list(MdocServer server, JsonObject user, String state) {
        String time = state.equals("saved") ? "Saved_AT" : "Create_AT";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.table("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("CreatorGUID").getAsString().equals(user.get("USER_GUID").getAsString())
                    && doc.get("State").getAsString().equals(state)) {
                found.add(doc);
            }
        }
        found.sort((a, b) -> b.get(time).getAsString().compareTo(a.get(time).getAsString()));
        return found;
    }

    static boolean isOpen(JsonObject doc) {
        return doc != null && doc.get("State").getAsString().equals("open");
    }

    /** Why the document can't be changed, or null when it can. */
    static String refusal(JsonObject doc) {
        if (!isOpen(doc)) {
            return "Dokument nie istnieje lub został już zamknięty";
        }
        return doc.get("Is_Lock").getAsInt() == 1 ? "Dokument jest zablokowany przez innego użytkownika" : null;
    }

    static JsonArray edit(JsonObject doc) {
        String refusal = refusal(doc);
        return refusal == null ? status(0, "") : status(1, refusal);
    }

    static JsonArray save(JsonObject doc) {
        String refusal = refusal(doc);
        if (refusal != null) {
            return status(1, refusal);
        }
        doc.addProperty("State", "saved");
        doc.addProperty("Saved_AT", now());
        return status(0, "Zapisano dokument " + doc.get("Descr_Short").getAsString());
    }

    static JsonArray cancel(MdocServer server, JsonObject doc) {
        String refusal = refusal(doc);
        if (refusal != null) {
            return status(1, refusal);
        }
        for (JsonObject pos : positions(server, doc.get("GUID").getAsString(), null)) {
            server.table("positions").remove(pos);
        }
        server.table("documents").remove(doc);
        return status(0, "");
    }

    /** orderScan: the product of a code (typed codes come with a leading '#'). */
    static JsonArray scan(MdocServer server, String code) {
        String plain = Catalog.plain(code);
        JsonObject product = Catalog.find(server, plain);
        if (product == null) {
            return status(1, "Nie znaleziono towaru o kodzie " + plain);
        }
        JsonArray reply = status(0, "");
        JsonObject status = reply.get(0).getAsJsonObject();
        status.addProperty("IdnTowr", product.get("GUID").getAsString());
        status.addProperty("GUID_dostawy", "");
        status.addProperty("towrsymb", product.get("Symbol").getAsString());
        status.addProperty("towrnazwa", product.get("Nazwa").getAsString());
        return reply;
    }

    /** checkIdntowr: how many positions of the product the document holds, and the quantity in base units. */
    static JsonArray check(MdocServer server, JsonObject body) {
        JsonObject product = Catalog.find(server, MdocServer.str(body, "idnTowr"));
        if (product == null) {
            return status(1, "Nie znaleziono towaru");
        }
        List<JsonObject> held = positions(server, MdocServer.str(body, "idnOper"), product.get("GUID").getAsString());
        JsonArray reply = status(0, held.isEmpty() ? "Towaru nie ma na dokumencie. Dodać?" : "");
        JsonObject status = reply.get(0).getAsJsonObject();
        status.addProperty("IdnTowr", product.get("GUID").getAsString());
        status.addProperty("Ile_Poz", held.size());
        status.addProperty("oppo_GUID", held.isEmpty() ? "" : held.get(0).get("GUID").getAsString());
        String quantity = String.valueOf(baseQuantity(product, number(body, "ilosc"), MdocServer.str(body, "jednostkaZb")));
        status.addProperty("Ilosc_Fakt", quantity);
        status.addProperty("Ilosc", quantity);
        status.addProperty("GUID_dostawy", MdocServer.str(body, "dostGuid"));
        return reply;
    }

    /** The quantity in the product's base unit: a collective unit (jednostkaZb 1) holds Przelicznik of them. */
    static double baseQuantity(JsonObject product, double ilosc, String jednostkaZb) {
        return "1".equals(jednostkaZb) ? ilosc * product.get("Przelicznik").getAsDouble() : ilosc;
    }

    /** documentPosition/{mode}/{submode}: the changed position, nothing when it was deleted. */
    static JsonArray position(MdocServer server, String mode, JsonObject body) {
        JsonObject doc = find(server, MdocServer.str(body, "idnOper"));
        String refusal = refusal(doc);
        if (refusal != null) {
            return status(1, refusal);
        }
        String guid = doc.get("GUID").getAsString();
        JsonObject pos = null;
        for (JsonObject p : positions(server, guid, null)) {
            if (p.get("GUID").getAsString().equals(MdocServer.str(body, "guidPoz"))) {
                pos = p;
            }
        }
        double ilosc = number(body, "ilosc");
        JsonArray reply = new JsonArray();
        switch (mode) {
            case "WEB.MOB.DOC.P.INS":
                JsonObject product = Catalog.find(server, MdocServer.str(body, "idnTowr"));
                if (product == null || ilosc <= 0) {
                    return status(1, product == null ? "Nie znaleziono towaru" : "Ilość musi być większa od 0");
                }
                reply.add(row(server, insert(server, doc, pos, product, baseQuantity(product, ilosc, MdocServer.str(body, "jednostkaZb")),
                        MdocServer.str(body, "dostGuid"))));
                return reply;
            case "WEB.MOB.DOC.P.EDIT":
                if (pos == null) {
                    return status(1, "Nie znaleziono pozycji");
                }
                pos.addProperty("Ilosc", ilosc);
                reply.add(row(server, pos));
                return reply;
            case "WEB.MOB.DOC.P.DELETE":
                if (pos == null) {
                    return status(1, "Nie znaleziono pozycji");
                }
                server.table("positions").remove(pos);
                return reply;
            default:
                return status(1, "Nieznana procedura " + mode);
        }
    }

    /**
     * Adds ilosc to the given position, else to the document's position of that product and
     * delivery, else as a new position. The position counts as just changed.
     */
    static JsonObject insert(MdocServer server, JsonObject doc, JsonObject pos, JsonObject product, double ilosc, String dostGuid) {
        String guid = doc.get("GUID").getAsString();
        if (pos == null) {
            for (JsonObject p : positions(server, guid, product.get("GUID").getAsString())) {
                if (p.get("GUID_dostawy").getAsString().equals(dostGuid)) {
                    pos = p;
                }
            }
        }
        if (pos == null) {
            pos = new JsonObject();
            pos.addProperty("GUID", UUID.randomUUID().toString());
            pos.addProperty("DocGUID", guid);
            pos.addProperty("IdnTowr", product.get("GUID").getAsString());
            pos.addProperty("GUID_dostawy", dostGuid);
            pos.addProperty("Ilosc", 0.0);
            server.table("positions").add(pos);
        }
        pos.addProperty("Ilosc", pos.get("Ilosc").getAsDouble() + ilosc);
        pos.addProperty("LocalTime", now());
        return pos;
    }

    /** The document's positions, of one product when idnTowr is given. */
    static List<JsonObject> positions(MdocServer server, String docGuid, String idnTowr) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.table("positions")) {
            JsonObject pos = e.getAsJsonObject();
            if (pos.get("DocGUID").getAsString().equals(docGuid)
                    && (idnTowr == null || pos.get("IdnTowr").getAsString().equals(idnTowr))) {
                found.add(pos);
            }
        }
        return found;
    }

    /** A position as a Pozycja row: its own fields and its product's (stock over all warehouses, first location). */
    static JsonObject row(MdocServer server, JsonObject pos) {
        JsonObject row = pos.deepCopy();
        JsonObject product = Catalog.find(server, pos.get("IdnTowr").getAsString());
        DecimalFormat format = new DecimalFormat("##0.##");
        String unit = product.get("Jednostka").getAsString(), location = "";
        double ilosc = pos.get("Ilosc").getAsDouble(), stock = 0;
        for (JsonElement e : product.getAsJsonArray("Stan")) {
            JsonObject stan = e.getAsJsonObject();
            location = location.isEmpty() ? stan.get("Lokacja").getAsString() : location;
            stock += stan.get("Ilosc").getAsDouble();
        }
        row.addProperty("TowrSymb", product.get("Symbol").getAsString());
        row.addProperty("TowrNazwa", product.get("Nazwa").getAsString());
        row.addProperty("JednostkaStr", unit);
        row.addProperty("Ilosc_str", format.format(ilosc) + " " + unit);
        row.addProperty("WartNet", Math.round(ilosc * product.get("CenaNet").getAsDouble() * 100) / 100.0);
        row.addProperty("lokalizacja1", location);
        row.addProperty("Ilosc_w_Mag_Str", format.format(stock) + " " + unit);
        Orders.line(row);
        return row;
    }

    static JsonArray rows(MdocServer server, List<JsonObject> positions) {
        JsonArray rows = new JsonArray();
        for (JsonObject pos : positions) {
            rows.add(row(server, pos));
        }
        return rows;
    }

    /** Documents as Document rows, with their number of positions. */
    static JsonArray docRows(MdocServer server, JsonObject doc) {
        List<JsonObject> docs = new ArrayList<>();
        if (doc != null) {
            docs.add(doc);
        }
        return docRows(server, docs);
    }

    static JsonArray docRows(MdocServer server, List<JsonObject> docs) {
        JsonArray rows = new JsonArray();
        for (JsonObject doc : docs) {
            JsonObject row = doc.deepCopy();
            row.addProperty("IlePoz", positions(server, doc.get("GUID").getAsString(), null).size());
            rows.add(row);
        }
        return rows;
    }

    /** A Status (or refused Pozycja) reply: ERR and MSG. */
    static JsonArray status(int err, String msg) {
        JsonObject status = new JsonObject();
        status.addProperty("ERR", err);
        status.addProperty("MSG", msg);
        JsonArray reply = new JsonArray();
        reply.add(status);
        return reply;
    }

    static double number(JsonObject body, String key) {
        try {
            return Double.parseDouble(MdocServer.str(body, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
