/*
 * Lets the user pick the altitude source, stored as "gps" or "network" under the key
 * altitude-provider in the settings preferences file. onCreate checks the radio button that
 * matches the stored value. Saving writes the choice, shows a toast and, half a second later,
 * starts MainActivity in a fresh task and ends the process.
 */
package info.simpleapi.altimeter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {
	
	public RadioGroup providerGroup;
	public RadioButton satelliteRadio, networkRadio;
	
	public SharedPreferences prefs;
	public Button saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		setTitle("პარამეტრები");
        
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        
        satelliteRadio = findViewById(R.id.settingsRadioSatellite);
        networkRadio = findViewById(R.id.settingsRadioNetwork);
        providerGroup = findViewById(R.id.settingsProviderGroup);
        saveButton = findViewById(R.id.saveBtn);
        
        // A missing value counts as "gps"; any stored value other than the two known ones leaves
        // both buttons unchecked.
        String providerName = prefs.getString("altitude-provider", "gps");
        if( providerName.equals("gps") ) {
			satelliteRadio.setChecked(true);
		}
		else if( providerName.equals("network") ) {
			networkRadio.setChecked(true);
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String selectedProvider = "gps";
				
				SharedPreferences.Editor editor = prefs.edit();
				
				// If no button is checked, neither case matches and nothing is written, but the
				// toast and restart still happen.
				switch(providerGroup.getCheckedRadioButtonId()) {
					case R.id.settingsRadioNetwork: {
						selectedProvider = "network";
						editor.putString("altitude-provider", selectedProvider);
						break;
					}
					case R.id.settingsRadioSatellite: {
						selectedProvider = "gps";
						editor.putString("altitude-provider", selectedProvider);
						break;
					}
				}
				
				// apply updates the in-memory preferences at once and writes to disk in the
				// background.
				editor.apply();
				
				Toast toast = Toast.makeText(SettingsActivity.this, "შენახულია", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 50);
				toast.show();
				
				// restart the app so the new provider takes effect
				final Handler redirectRestart = new Handler();
				redirectRestart.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent restartIntent = new Intent(SettingsActivity.this, MainActivity.class);
						// NEW_TASK together with CLEAR_TASK replaces the existing activity stack
						// with a single MainActivity. Ending the process next means the stored
						// provider is read again from a fresh start.
						restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(restartIntent);
						Runtime.getRuntime().exit(0);
					}
				}, 500);
				
			}
		});
		
	}
	
	/**
	 * Treats the action-bar up arrow as the back button.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
