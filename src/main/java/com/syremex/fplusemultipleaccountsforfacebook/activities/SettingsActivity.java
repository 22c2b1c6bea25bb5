/*
 * Shows the settings layout with its toolbar set as the action bar.
 */
package com.syremex.fplusemultipleaccountsforfacebook.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syremex.fplusemultipleaccountsforfacebook.R;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // Setup toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
