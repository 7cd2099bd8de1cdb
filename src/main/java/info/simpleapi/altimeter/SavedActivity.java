/*
 * Lists the locations saved in the saved-locations preferences file. onCreate reads every entry,
 * turns its '#'-separated value into a SavedLocation and hands the list to SavedLocationsAdapter,
 * together with the empty view and list. When the file has no entries, no adapter is set and the
 * visibility of the list and the empty view is left as the layout defines it.
 */
package info.simpleapi.altimeter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.savedlocations.SavedLocationsAdapter;
import app.savedlocations.SavedLocation;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SavedActivity extends AppCompatActivity {
	
	public RecyclerView recyclerView;
	public SharedPreferences prefs;
	public TextView emptyView;
	
	public RecyclerView.Adapter adapter;
	public List<SavedLocation> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved);
		
		setTitle("ჩემი შენახული");
        
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        prefs = getSharedPreferences("saved-locations", MODE_PRIVATE);
        
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        
        items = new ArrayList<>();
        
        Map<String,?> keys = prefs.getAll();
        if( keys.size()>0 ) {
			
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			for(Map.Entry<String,?> savedLoc : keys.entrySet()){
				
				// stored value is '#'-separated; the title part is Base64-encoded
				String[] strVals = savedLoc.getValue().toString().split("#");
				String locTitle = decodeBase64(strVals[2]);
				
				SavedLocation newLoc = new SavedLocation(
					savedLoc.getKey(), locTitle,
					formatDistance(Float.valueOf(strVals[0])) + " მეტრი ზღვის დონიდან",
					savedLoc.getKey(),
					strVals[1],
					strVals[3]
				);
				
				items.add(newLoc);
				
			}
			
			adapter = new SavedLocationsAdapter(this, items, emptyView, recyclerView);
			recyclerView.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Keeps at most one decimal and drops a trailing zero, rounding half-even by default: 1234.56
	 * gives "1234.6", 12.0 gives "12". The decimal separator follows the default locale.
	 */
	public String formatDistance(double fDistance) {
		DecimalFormat ft = new DecimalFormat("#.#");
		return ft.format(fDistance);
	}
	
	/**
	 * Base64.DEFAULT accepts padded input with line breaks; the bytes are read as UTF-8 so
	 * non-ASCII titles survive. Malformed input throws IllegalArgumentException.
	 */
	public String decodeBase64(String input) {
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		return new String(decodedBytes, StandardCharsets.UTF_8);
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
