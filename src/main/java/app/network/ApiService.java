/*
 * Declares the Retrofit endpoints of the document server, each a POST whose body is a Gson
 * JsonObject or, for login, a User. Every call after login sends the session string as a raw
 * Cookie header, so callers must keep that value and pass it to each request. Many calls answer
 * with a list of Status objects; the callbacks in this code read the outcome from its first entry.
 * Paths start with a slash, so Retrofit resolves them from the host root and ignores any path in
 * the base URL.
 */
package app.network;

import com.galvador.mdocdemo.Data.BarcodeStatus;
import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Document;
import com.galvador.mdocdemo.Data.Invent;
import com.galvador.mdocdemo.Data.Login;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.Data.TowarInfo;
import com.galvador.mdocdemo.Data.User;
import com.galvador.mdocdemo.Data.Warehouse;
import com.galvador.mdocdemo.Data.ZlecenieKosztowe;

import com.google.gson.JsonObject;

import retrofit2.http.POST;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Path;

import java.util.ArrayList;
import java.util.List;

public interface ApiService {

    @POST("/login")
    Call<Login> login(@Body User user);

    @POST("/logout")
    Call<Login> logout(@Header("Cookie") String session,
                          @Body JsonObject body);
    @POST("/getLastDocs")
    Call<List<Document>> getLastDocs(@Header("Cookie") String session,
                                       @Body JsonObject body);

    /**
     * Replies with Status objects, not Document data.
     */
    @POST("/getDoc")
    Call<List<Status>> getDoc(@Header("Cookie") String session,
            @Body JsonObject body);

    @POST("/getKontrahNew")
    Call<List<Client>> getClients(@Header("Cookie") String session,
            @Body JsonObject body);

    @POST("/getTowarNew")
    Call<List<Towar>> getTowar(@Header("Cookie") String session,
            @Body JsonObject body);

    /**
     * With encoded=true, mode is inserted into the URL unescaped, so the caller must pass a value
     * already valid as a path segment, for example with no raw space.
     */
    @POST("/checkIdntowr/{mode}")
    Call<List<Status>> checkIdntowr(@Header("Cookie") String cookie,
                                        @Path(value="mode",encoded=true) String mode,
                                        @Body JsonObject params);

    @POST("/saveDoc")
    Call<List<Status>> saveDoc(@Header("Cookie") String session,
            @Body JsonObject body);
    @POST("/editDoc")
    Call<List<Status>> editDoc(@Header("Cookie") String session,
                                       @Body JsonObject body);

    @POST("/editInvent")
    Call<List<Status>> editInvent(@Header("Cookie") String session,
                                         @Body JsonObject body);
    @POST("/cancelDoc")
    Call<List<Status>> cancelDoc(@Header("Cookie") String session,
                                  @Body JsonObject body);

    @POST("/orderScan/{mode}")
    Call<List<Status>> orderScan(@Header("Cookie") String session,
            @Path(value="mode",encoded=true) String mode,
            @Body JsonObject body);

    /**
     * idn goes into the path unescaped, as with the other encoded path parameters below.
     */
    @POST("/getDocPositions/{idn}")
    Call<List<Pozycja>> getDocPositions(@Header("Cookie") String session, @Path(value="idn",encoded=true) String idn,
                                      @Body JsonObject body);


    /**
     * Declared as ArrayList rather than List; Gson builds that concrete type directly.
     */
    @POST("/getWarehouses")
    Call<ArrayList<Warehouse>> getWarehouses(@Header("Cookie") String session,
            @Body JsonObject body);

    @POST("/getMenu")
    Call<ArrayList<Menu>> getMenu(@Header("Cookie") String session,
            @Body JsonObject body);
    /**
     * Returns a single TowarInfo object, not a list, unlike the other lookups.
     */
    @POST("/getTowarByIdn")
    Call<TowarInfo> getTowarByIdn(@Header("Cookie") String session,
                                      @Body JsonObject body);

    @POST("/getOrdersNew")
    Call<ArrayList<Order>> getOrders(@Header("Cookie") String session,
            @Body JsonObject body);

    /**
     * confirmBarcode and checkBarcode both answer with BarcodeStatus lists rather than Status.
     */
    @POST("/confirmBarcode")
    Call<List<BarcodeStatus>> confirmBarcode(@Header("Cookie") String session,
            @Body JsonObject body);


    /**
     * This method and getDocumentPositions below target the same URL with the same parameters and
     * return type, so either can be used; mode and submode are both inserted unescaped.
     */
    @POST("/documentPosition/{mode}/{submode}")
    Call<List<Pozycja>> loadDocumentPositions(@Header("Cookie") String session,
                                                  @Path(value="mode",encoded=true) String mode,
                                                  @Path(value="submode",encoded=true) String submode,
                                                  @Body JsonObject body);

    @POST("/documentPosition/{mode}/{submode}")
    Call<List<Pozycja>> getDocumentPositions(@Header("Cookie") String session,
                                                  @Path(value="mode",encoded=true) String mode,
                                                  @Path(value="submode",encoded=true) String submode,
                                                  @Body JsonObject body);

    @POST("/scan")
    Call<List<Status>> scan(@Header("Cookie") String session,
            @Body JsonObject body);

    @POST("/checkBarcode")
    Call<List<BarcodeStatus>> checkBarcode(@Header("Cookie") String session,
            @Body JsonObject body);

    @POST("/getOrderPositions/{idn}")
    Call<List<Pozycja>> getOrderPositions(@Header("Cookie") String session,
            @Path(value="idn",encoded=true) String idn,
            @Body JsonObject body);

    @POST("/getDocs")
    Call<List<Document>> getDocs(@Header("Cookie") String session,
             @Body JsonObject body);

    @POST("/getPositionsForBarcode")
    Call<List<Pozycja>> getPositionsForBarcode(
            @Header("Cookie") String session,
             @Body JsonObject body);

    @POST("/getZlecKosztowe")
    Call<List<ZlecenieKosztowe>> getCostOrders(@Header("Cookie") String session,
            @Body JsonObject body);


    @POST("/getDocPos")
    Call<List<Document>> getDocPos(@Header("Cookie") String session,
                                        @Body JsonObject body);

    /**
     * Answers with Pozycja positions rather than a Status list.
     */
    @POST( "/inventAddNew")
    Call<List<Pozycja>> addInvent(@Header("Cookie") String session,
                                          @Body JsonObject body);


    @POST( "/getInvents")
    Call<List<Invent>> getInvents(@Header("Cookie") String session,
                                      @Body JsonObject body);


    /**
     * idnOper is placed in the path; endInvent and resetInvent share this shape and differ only in
     * the endpoint.
     */
    @POST( "/endInvent/{idnOper}")
    Call<List<Status>> endInvent(@Header("Cookie") String session, @Path(value="idnOper",encoded=true) String idnOper,
                                              @Body JsonObject body);

    @POST( "/getInventPositions/{idn}")
    Call<List<Pozycja>> getInventPositions(@Header("Cookie") String session, @Path(value="idn",encoded=true) String idn,
                                            @Body JsonObject body);

    @POST( "/resetInvent/{idnOper}")
    Call<List<Status>> resetInvent(@Header("Cookie") String session, @Path(value="idnOper",encoded=true) String idnOper,
                                              @Body JsonObject body);
}
