/*
 * Shows the stored server address, port and database name in editable fields and saves them to the
 * "shared" preferences file when they pass a length check. The fields are filled from BaseActivity
 * getters in initViews, and saveOptions writes all three keys before leaving the screen.
 */
package com.galvador.mdocdemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class OptionsActivity extends AppCompatActivity {

    public TextInputEditText dbInput, urlInput, portInput;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        initViews();
    }

    public void initViews() {
        portInput = findViewById(R.id.port);
        dbInput = findViewById(R.id.db);
        urlInput = findViewById(R.id.url);
        saveButton = findViewById(R.id.options);

        urlInput.setText(BaseActivity.getUrl(this));
        portInput.setText(BaseActivity.getPort(this));
        dbInput.setText(BaseActivity.getDb(this));

        saveButton.setOnClickListener(v -> {
            final String port = Objects.requireNonNull(portInput.getText()).toString().trim();
            final String db  = Objects.requireNonNull(dbInput.getText()).toString().trim();
            final String url  = Objects.requireNonNull(urlInput.getText()).toString().trim();

            // Port is not checked; after trimming, db needs at least 2 characters and url at least
            // 6, so a db of "x" is rejected.
            if(db.length() > 1 && url.length() > 5){
                saveOptions();
            } else {
                Toast.makeText(this, "Błędny port, adres lub nazwa bazy", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void saveOptions(){
        SharedPreferences sharedPref = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("port", portInput.getText().toString().trim());
        editor.putString("db", dbInput.getText().toString().trim());
        editor.putString("url", urlInput.getText().toString().trim());

        Toast.makeText(this, "Poprawnie zapisano!", Toast.LENGTH_SHORT).show();

       // apply updates the in-memory preferences at once and writes to disk in the background.
       editor.apply();

        // Leaves the screen the same way the back key would.
        onBackPressed();
    }
}
