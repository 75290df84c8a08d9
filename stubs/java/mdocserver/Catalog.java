// Part of the stand-in for the mDoc REST server: the product catalogue ("products" in data.json).
package mdocserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Products by GUID, symbol or barcode, and the product search the screens' search boxes use. */
public class Catalog {

    static void register(MdocServer server) {
        server.on("getTowarNew", (path, body, user) -> search(server, MdocServer.str(body, "name")));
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

    /** The product with this GUID, symbol or barcode, or null. */
    static JsonObject find(MdocServer server, String code) {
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
