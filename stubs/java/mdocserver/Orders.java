// Part of the stand-in for the mDoc REST server: orders from customers ("OO") and to suppliers
// ("DD"), production orders (kinds "13", listed by "ZLEC.PW", and "11", by "ZLEC.RW") with their
// lines ("orders" in data.json), and the documents that fulfil them.
package mdocserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * An order's "Rodzaj_Realizacji" is its kind; its "Pozycje" are its lines (IdnTowr, Ilosc ordered).
 * getOrdersNew lists orders by their "method", which is their kind where they have none.
 * A menu row of "MOB.MENU->Realizacja.Zam->Rodzaje" (or "...Zlec->Rodzaje" for production orders)
 * with a "Rodzaj_Realizacji" fulfils only orders of that kind. A document made from an order holds one position a line: IloscDo the ordered
 * quantity, Spakowano what the document has picked of it, Status_Poz 100 once that is all.
 */
public class Orders {

    static void register(MdocServer server) {
        server.on("getOrdersNew", (path, body, user) -> search(server, MdocServer.str(body, "method")));
    }

    /** getOrdersNew: the orders of a method ("OO", "DD", "ZLEC.PW"...), or for "#" + a number the order with that number. */
    static JsonArray search(MdocServer server, String method) {
        JsonArray found = new JsonArray();
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (method.startsWith("#") ? order.get("Nrzamw").getAsString().equalsIgnoreCase(method.substring(1).trim())
                    : order.get(order.has("method") ? "method" : "Rodzaj_Realizacji").getAsString().equals(method)) {
                found.add(order);
            }
        }
        return found;
    }

    /** The order with this GUID, or null. */
    static JsonObject find(MdocServer server, String guid) {
        for (JsonElement e : server.table("orders")) {
            if (e.getAsJsonObject().get("GUID").getAsString().equals(guid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** getMenu for an order (guid): the kinds that fulfil orders of its kind; other calls get all rows. */
    static JsonArray kinds(MdocServer server, String guid, JsonArray rows) {
        JsonObject order = find(server, guid);
        if (order == null) {
            return rows;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : rows) {
            JsonElement kind = e.getAsJsonObject().get("Rodzaj_Realizacji");
            if (kind == null || kind.equals(order.get("Rodzaj_Realizacji"))) {
                found.add(e);
            }
        }
        return found;
    }

    /** getDoc with idnOper an order: the new document (reply ERR 0, Last_Id) gets the order's lines. */
    static JsonArray fromOrder(MdocServer server, String idnOper, JsonArray reply) {
        JsonObject order = find(server, idnOper), status = reply.get(0).getAsJsonObject();
        if (order == null || status.get("ERR").getAsInt() != 0) {
            return reply;
        }
        JsonObject doc = Documents.find(server, status.get("Last_Id").getAsString());
        doc.addProperty("Descr_Long", doc.get("Descr_Long").getAsString()
                + (order.has("method") ? ", zlecenie " : ", zamówienie ") + order.get("Nrzamw").getAsString());
        doc.addProperty("Is_ZM_to_MAG_Scan", 1);
        for (JsonElement e : order.getAsJsonArray("Pozycje")) {
            JsonObject pos = new JsonObject();
            pos.addProperty("GUID", UUID.randomUUID().toString());
            pos.addProperty("DocGUID", doc.get("GUID").getAsString());
            pos.addProperty("IdnTowr", e.getAsJsonObject().get("IdnTowr").getAsString());
            pos.addProperty("GUID_dostawy", "");
            pos.addProperty("Ilosc", 0.0);
            pos.addProperty("IloscDo", e.getAsJsonObject().get("Ilosc").getAsDouble());
            pos.addProperty("LocalTime", Documents.now());
            server.table("positions").add(pos);
        }
        return reply;
    }

    /** A position row of an order's line: picked (Spakowano) is its quantity, complete (100) at IloscDo. */
    static void line(JsonObject row) {
        if (row.has("IloscDo")) {
            double picked = row.get("Ilosc").getAsDouble();
            row.addProperty("Spakowano", picked);
            row.addProperty("Status_Poz", picked >= row.get("IloscDo").getAsDouble() ? 100 : 0);
        }
    }
}
