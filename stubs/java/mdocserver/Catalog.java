// Part of the stand-in for the mDoc REST server: the product catalogue ("products" in data.json).
package mdocserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Products by GUID, symbol or barcode, the product search the screens' search boxes use, a product
 * by code (scan), its info and stock (getTowarByIdn), and its barcodes (checkBarcode, confirmBarcode).
 */
public class Catalog {

    static void register(MdocServer server) {
        server.on("getTowarNew", (path, body, user) -> search(server, MdocServer.str(body, "name")));
        server.on("scan", (path, body, user) -> scan(server, MdocServer.str(body, "scan")));
        server.on("getTowarByIdn", (path, body, user) -> towarInfo(find(server, MdocServer.str(body, "idn"))));
        server.on("checkBarcode", (path, body, user) -> barcode(server, body, false));
        server.on("confirmBarcode", (path, body, user) -> barcode(server, body, true));
    }

    /** scan: the product of a code (GUID, symbol or barcode) as a Status row, or ERR 1 with MSG. */
    static JsonArray scan(MdocServer server, String code) {
        JsonObject product = find(server, code);
        JsonObject status = new JsonObject();
        if (product == null) {
            status.addProperty("ERR", 1);
            status.addProperty("MSG", "Nie znaleziono towaru o kodzie " + plain(code));
        } else {
            status.addProperty("ERR", 0);
            status.addProperty("IdnTowr", product.get("GUID").getAsString());
        }
        JsonArray reply = new JsonArray();
        reply.add(status);
        return reply;
    }

    /** getTowarByIdn: one TowarInfo, info[] with descriptions and prices, stan[] with stock per warehouse. */
    static JsonObject towarInfo(JsonObject product) {
        JsonArray info = new JsonArray(), stan = new JsonArray();
        if (product != null) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"Symbol", "Nazwa", "Descr_Short", "Descr_Long", "CenaNet", "CenaBrt"}) {
                row.add(key, product.get(key));
            }
            info.add(row);
            for (JsonElement e : product.getAsJsonArray("Stan")) {
                JsonObject stock = e.getAsJsonObject(), item = new JsonObject();
                item.addProperty("MagazynStr", stock.get("Magazyn").getAsString());
                item.addProperty("lokalizacja1", MdocServer.str(stock, "Lokacja"));
                item.addProperty("lokalizacja2", MdocServer.str(stock, "Lokacja2"));
                item.add("Ilosc", stock.get("Ilosc"));
                stan.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("info", info);
        reply.add("stan", stan);
        return reply;
    }

    /**
     * checkBarcode / confirmBarcode (code, guid): a barcode belongs to one product at a time. Check
     * gives it to the product unless another holds it (Status 0 and Msg); confirm moves it.
     */
    static JsonArray barcode(MdocServer server, JsonObject body, boolean move) {
        String code = plain(MdocServer.str(body, "code"));
        JsonObject product = find(server, MdocServer.str(body, "guid")), holder = null;
        for (JsonElement e : server.table("products")) {
            if (e.getAsJsonObject().getAsJsonArray("Barcodes").contains(new JsonPrimitive(code))) {
                holder = e.getAsJsonObject();
            }
        }
        JsonObject status = new JsonObject();
        if (product == null) {
            status.addProperty("Status", 2);
            status.addProperty("Msg", "Nie znaleziono towaru");
        } else if (holder != null && holder != product && !move) {
            status.addProperty("Status", 0);
            status.addProperty("Msg", "Kod " + code + " jest przypisany do towaru " + holder.get("Symbol").getAsString()
                    + ". Przenieść go do " + product.get("Symbol").getAsString() + "?");
        } else {
            if (holder != product) {
                if (holder != null) {
                    holder.getAsJsonArray("Barcodes").remove(new JsonPrimitive(code));
                }
                product.getAsJsonArray("Barcodes").add(code);
            }
            status.addProperty("Status", 1);
            status.addProperty("Msg", "Kod " + code + " przypisano do towaru " + product.get("Symbol").getAsString());
        }
        JsonArray reply = new JsonArray();
        reply.add(status);
        return reply;
    }

    /** getTowarNew: the products whose symbol or name holds the text, as Towar rows. */
    static JsonArray search(MdocServer server, String text) {
        JsonArray found = new JsonArray();
        String query = text.trim().toLowerCase();
        for (JsonElement e : server.table("products")) {
            JsonObject product = e.getAsJsonObject();
            String symbol = product.get("Symbol").getAsString(), name = product.get("Nazwa").getAsString();
            if ((symbol + " " + name).toLowerCase().contains(query)) {
                JsonObject towar = new JsonObject();
                towar.addProperty("TowrGUID", product.get("GUID").getAsString());
                towar.addProperty("Towar", symbol + " " + name);
                towar.addProperty("LabelSearch", symbol);
                found.add(towar);
            }
        }
        return found;
    }

    /** A code without the leading '#' that marks a scanned or typed code. */
    static String plain(String code) {
        return code.startsWith("#") ? code.substring(1) : code;
    }

    /** The product with this GUID, symbol or barcode (a leading '#' is the code's marker), or null. */
    static JsonObject find(MdocServer server, String code) {
        code = plain(code);
        for (JsonElement e : server.table("products")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("GUID").getAsString().equals(code) || product.get("Symbol").getAsString().equals(code)
                    || product.getAsJsonArray("Barcodes").contains(new JsonPrimitive(code))) {
                return product;
            }
        }
        return null;
    }
}
