/*
 * Shows the order sub-menu entries as coloured rows, stores the tapped entry in Menu's static
 * selection, and routes onward based on the "activity" extra the caller passed. For "prod_search",
 * the entry's getMA_Magzyny and getMA_Kontrahenta flags pick the next screen directly. For
 * "order_search", openNextScreen reads the Is_Mag and Is_Kontrah flags and either opens a screen
 * or calls loadWarehouses. loadWarehouses posts a JSON request through Retrofit and may call
 * itself for the next flagged level (1, then 2, then 3) before OrderActivity opens. State passes
 * between steps through Menu, Order and Warehouse statics and the three count fields.
 */
package com.galvador.mdocdemo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Warehouse;

import app.network.ApiService;
import app.network.RetrofitFactory;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import retrofit2.Call;

public class OrdersSubMenuActivity extends AppCompatActivity {

    public static final String TAG = OrdersSubMenuActivity.class.getSimpleName();
    public static String getLogTag() { return TAG; }

    public ProgressBar loadingBar;

    public ApiService apiService;

    public ArrayAdapter<Menu> menuAdapter;
    public ListView subMenuList;

    /**
     * Each field holds the size of the last warehouse list returned for level 1, 2 or 3. They are
     * written only inside the callback's catch branch and drive the choice between the chooser
     * screen and automatic selection.
     */
    public int warehouse1Count, warehouse2Count, warehouse3Count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_sub_menu);
        // Built once per creation; loadWarehouses relies on this instance being set.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        // Order matters: the views must be bound and the adapter created before
        // setupItemClickListener attaches that adapter to subMenuList.
        bindViews();
        setupMenuAdapter();
        setupItemClickListener();
        setTitle("Wybierz tworzony dokument");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar's up button just closes this screen, returning to whichever activity started
        // it.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void bindViews(){
        subMenuList = (ListView)findViewById(R.id.ordersSubMenu);
        loadingBar = (ProgressBar)findViewById(R.id.loading);
    }

    public void setupMenuAdapter(){
        // Resource id 0 is passed because getView below inflates its own layout and never uses the
        // default row.
        menuAdapter = new ArrayAdapter<Menu>(this, 0, Menu.getOrderSubMenu()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row data is re-read from Menu.getOrderSubMenu() rather than getItem, so
                // positions match only while that list keeps the contents given to the
                // constructor.
                Menu m = Menu.getOrderSubMenu().get(position);

                if(convertView == null) {
                    // Inflation happens only when there is no recycled row; a reused row is fully
                    // overwritten below, so no stale colours or text remain.
                    convertView = getLayoutInflater().inflate(R.layout.item_one_tv, null);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.tvWarez);
                TextView tvSmall = (TextView) convertView.findViewById(R.id.tvWarezSmall);
                RelativeLayout layoutMenu =  (RelativeLayout) convertView.findViewById(R.id.layoutMenu);

                // mutate() keeps this row's colour change from spreading to other rows built from
                // the same drawable resource. The cast requires layoutMenu's background to be a
                // GradientDrawable, and Color.parseColor requires valid colour strings from Menu.
                GradientDrawable bgShape = (GradientDrawable)layoutMenu.getBackground().mutate();
                bgShape.setColor(Color.parseColor(m.getColor_BG()));
                tv.setTextColor(Color.parseColor(m.getColor_FG()));
                tv.setText(m.getDescr_Short());
                tvSmall.setText(m.getDescr_Long());
                tvSmall.setTextColor(Color.parseColor(m.getColor_FG()));

                return convertView;
            }
        };
    }

    public void setupItemClickListener(){
        subMenuList.setAdapter(menuAdapter);
        subMenuList.setOnItemClickListener((parent, view, position, id) -> {
            // The selection is stored statically before navigating, so openNextScreen and the
            // screens started here can read it.
            Menu.setSelectedOrderSumMenu(Menu.getOrderSubMenu().get(position));

            Intent intent;
            Intent i = getIntent();
            // The caller must supply an "activity" extra, because equals is called on it directly.
            // Values other than the two checked here do nothing on tap.
            if(i.getStringExtra("activity").equals("prod_search")){
                // The warehouse flag is tested before the contractor flag. With a flag value other
                // than 0 or 1 (for example getMA_Magzyny() == 2 and getMA_Kontrahenta() == 0), no
                // branch matches and nothing starts.
                if(Menu.getSelectedOrderSumMenu().getMA_Magzyny() == 1){
                    intent = new Intent(OrdersSubMenuActivity.this, WarehouseChooseActivity.class);
                    intent.putExtra("activity", "prod_search");
                    intent.putExtra("ware", "1");
                    startActivity(intent);
                }else if(Menu.getSelectedOrderSumMenu().getMA_Kontrahenta() == 1){
                    intent = new Intent(OrdersSubMenuActivity.this, ClientsSearchActivity.class);
                    intent.putExtra("activity", "prod_search");
                    startActivity(intent);
                }else if(Menu.getSelectedOrderSumMenu().getMA_Magzyny() == 0 && Menu.getSelectedOrderSumMenu().getMA_Kontrahenta() == 0) {
                    intent = new Intent(OrdersSubMenuActivity.this, ProdOrderActivity.class);
                    intent.putExtra("activity", "prod_search");
                    startActivity(intent);
                }
            }else if(i.getStringExtra("activity").equals("order_search")){
                openNextScreen();
            }
        });
    }

    public void openNextScreen(){
        Menu m = Menu.getSelectedOrderSumMenu();
        // When all four flags sum to 0 (for example, all are 0), no warehouse or contractor step
        // is needed, and the order screen opens at once.
        if((m.getIs_Mag_1() + m.getIs_Mag_2() + m.getIs_Mag_3() + m.getIs_Kontrah()) == 0) {
            Intent intent = new Intent(OrdersSubMenuActivity.this, OrderActivity.class);
            intent.putExtra("activity", "order_search");
            startActivity(intent);
        }else{
            String mode;
            ///MOB.MENU->Realizacja.Zam->Rodzaje->Magazyn
            mode = "MOB.MENU->Realizacja.Zam->Rodzaje->Magazyn";
            // The contractor flag takes precedence. Otherwise the chain starts at the lowest
            // flagged warehouse level, and loadWarehouses carries it upward from there.
            if (m.getIs_Kontrah() == 1) {
                Intent intent = new Intent(OrdersSubMenuActivity.this, ClientsSearchActivity.class);
                intent.putExtra("activity", "order_search_sub");
                startActivity(intent);
            }else if (m.getIs_Mag_1() == 1) {
                // An empty selectedMag is sent because no earlier level has chosen a warehouse
                // yet.
                loadWarehouses(mode, 1, "");
            }else if (m.getIs_Mag_2() == 1) {
                loadWarehouses(mode, 2, "");
            }else if (m.getIs_Mag_3() == 1) {
                loadWarehouses(mode, 3, "");
            }
        }
    }




    public void loadWarehouses(final String mode, final int wareID, final String selectedMag){
        // Captured once so the decisions about which level follows use the entry that was selected
        // when this call began.
        final Menu selM = Menu.getSelectedOrderSumMenu();

        loadingBar.setVisibility(View.VISIBLE);

        // The request needs Order.getSelectedOrder() to be set, since getGUID is called on it
        // directly. For "rodzaj", the main menu's value is used unless it is 0, in which case the
        // sub-menu's value is sent: a main value of 0 and a sub value of 5 sends 5.
        JsonObject params = new JsonObject();
        params.addProperty("db", BaseActivity.getDb(this));
        params.addProperty("port", BaseActivity.getPort(OrdersSubMenuActivity.this));
        params.addProperty("mode", mode+"."+String.valueOf(wareID));
        params.addProperty("ware", wareID);
        params.addProperty("guid", Order.getSelectedOrder().getGUID());

        ///RODZAJ ENTERÓW
        params.addProperty("rodzaj", Menu.getSelectedMenu().getRodzaj() == 0 ? Menu.getSelectedOrderSumMenu().getRodzaj() : Menu.getSelectedMenu().getRodzaj());
        params.addProperty("selectedMag", selectedMag);

        // The call is asynchronous, and Retrofit on Android delivers these callbacks on the main
        // thread, so the views and startActivity can be touched directly.
        apiService.getWarehouses(BaseActivity.getSession(OrdersSubMenuActivity.this), params)
                .enqueue(new Callback<ArrayList<Warehouse>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Warehouse>> call, Response<ArrayList<Warehouse>> response) {
                        Log.i(getLogTag(), "onResponse: " + response.body());
                        // A null body is routed to onFailure with the HTTP message, which also
                        // hides the progress bar. The return stops the code below from using the
                        // missing list.
                        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                        loadingBar.setVisibility(View.GONE);
                        // An empty list only shows a toast; no screen opens and the chain stops at
                        // this level.
                        if (response.body().isEmpty()) { Toast.makeText(OrdersSubMenuActivity.this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show(); return; }

                        try {
                            // Error codes 2 and 3 close this activity. If the code reads without
                            // throwing and is neither value, the callback ends here without
                            // navigating.
                            if (response.body().get(0).getErrorCode() ==2
                                    || response.body().get(0).getErrorCode() ==3) {
                                Log.i("BRAK SESJI ","LUB WYGAS\u0141A, FINISH");
                                finish();
                            }

                        }catch (Exception e) {
                            // Reached when the first entry's error code cannot be read


                            switch (wareID) {
                                // Level 1: if more than one warehouse is returned, the user
                                // chooses on WarehouseChooseActivity. If exactly one is returned,
                                // it is stored and its getMagazyn value is passed as selectedMag
                                // to the next flagged level. Level 2 is tried before 3, so flags
                                // Is_Mag_2 = 0 and Is_Mag_3 = 1 jump straight to level 3.
                                case 1:
                                    // The count field keeps the previous call's value when the
                                    // body is null, which onResponse hands to onFailure first.
                                    if(response.body()!=null) warehouse1Count = response.body().size();


                                    if (warehouse1Count > 1) {
                                        Intent intent2 = new Intent(OrdersSubMenuActivity.this, WarehouseChooseActivity.class);
                                        intent2.putExtra("activity", "order_search_sub");
                                        intent2.putExtra("ware", "1");
                                        // This forwards the previous level's warehouse value,
                                        // which is empty when this is the first level requested.
                                        intent2.putExtra("selectedWare", selectedMag);
                                        startActivity(intent2);
                                    } else {
                                        // With a count of zero this get(0) throws from inside the
                                        // catch block; an empty list is turned away before the try.
                                        Warehouse.setWarehouse1(response.body().get(0));
                                        if (warehouse1Count == 1 && (selM.getIs_Mag_2() == 1)) {
                                            loadWarehouses(mode, 2, String.valueOf(response.body().get(0).getMagazyn()));
                                        } else if (warehouse1Count == 1 && (selM.getIs_Mag_3() == 1)) {
                                            loadWarehouses(mode, 3, String.valueOf(response.body().get(0).getMagazyn()));
                                        } else {
                                            // No further level is flagged, so the order screen
                                            // opens with the single warehouse stored.
                                            Intent intent2 = new Intent(OrdersSubMenuActivity.this, OrderActivity.class);
                                            intent2.putExtra("activity", "order_search_sub");
                                            startActivity(intent2);
                                        }
                                    }
                                    break;
                                // Level 2 follows the same rules as level 1, but only level 3 can
                                // follow it.
                                case 2:
                                    if(response.body()!=null) warehouse2Count = response.body().size();

                                    if (warehouse2Count > 1) {
                                        Intent intent2 = new Intent(OrdersSubMenuActivity.this, WarehouseChooseActivity.class);
                                        intent2.putExtra("activity", "order_search_sub");
                                        intent2.putExtra("ware", "2");
                                        intent2.putExtra("selectedWare", selectedMag);
                                        startActivity(intent2);
                                    } else {
                                        Warehouse.setWarehouse2(response.body().get(0));
                                        if (warehouse2Count == 1 && (selM.getIs_Mag_3() == 1)) {
                                            loadWarehouses(mode, 3, String.valueOf(response.body().get(0).getMagazyn()));
                                        } else {
                                            Intent intent2 = new Intent(OrdersSubMenuActivity.this, OrderActivity.class);
                                            intent2.putExtra("activity", "order_search_sub");
                                            startActivity(intent2);
                                        }
                                    }
                                    break;
                                // Level 3 is the last level: a single warehouse is stored and the
                                // order screen opens; several warehouses open the chooser with
                                // ware "3".
                                case 3:
                                    if(response.body()!=null) warehouse3Count = response.body().size();

                                    if (warehouse3Count > 1) {
                                        Intent intent2 = new Intent(OrdersSubMenuActivity.this, WarehouseChooseActivity.class);
                                        intent2.putExtra("activity", "order_search_sub");
                                        intent2.putExtra("ware", "3");
                                        intent2.putExtra("selectedWare", selectedMag);
                                        startActivity(intent2);
                                    } else {
                                        Warehouse.setWarehouse3(response.body().get(0));
                                        if (warehouse3Count == 1) {
                                            Intent intent2 = new Intent(OrdersSubMenuActivity.this, OrderActivity.class);
                                            intent2.putExtra("activity", "order_search_sub");
                                            startActivity(intent2);
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Warehouse>> call, Throwable t) {
                        // This shows the throwable's localized message; for a null body, that is
                        // the HTTP response message passed from onResponse.
                        loadingBar.setVisibility(View.GONE);
                        Toast.makeText(OrdersSubMenuActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
