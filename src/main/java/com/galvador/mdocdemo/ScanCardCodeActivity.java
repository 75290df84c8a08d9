/*
 * Collects a card code typed into a text field, stores it with every '#' removed in the app's
 * private preferences, and then opens the warehouse chooser. It passes along the three string
 * extras this screen was started with, which are read in onResume and forwarded unchanged from
 * saveOptions.
 */
package com.galvador.mdocdemo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

public class ScanCardCodeActivity extends AppCompatActivity {
    TextInputEditText cardCode;
    Button saveButton;
    String activity = null;
    String ware = null;
    String selectedWare = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_scan);
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // getStringExtra yields null for an absent extra, so any of these three fields, including
        // selectedWare's empty default, can become null and is then forwarded as null.
        ware = intent.getStringExtra("ware");
        activity = intent.getStringExtra("activity");
        selectedWare = intent.getStringExtra("selectedWare");
    }

    void initComponents() {
        cardCode = findViewById(R.id.cardCode);
        saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(v -> saveOptions());
    }

    void saveOptions() {
        SharedPreferences sharedPref = getSharedPreferences("shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Every '#' is stripped, so an entry of "#AB#12" is saved as "AB12".
        editor.putString("technicalCardCode", cardCode.getText().toString().replace("#", ""));

        editor.apply();
        Intent intent = new Intent(ScanCardCodeActivity.this, WarehouseChooseActivity.class);
        intent.putExtra("activity", activity);
        intent.putExtra("ware", ware);
        intent.putExtra("selectedWare", selectedWare);

        startActivity(intent);
    }

}
