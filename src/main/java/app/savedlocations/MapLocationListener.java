/*
 * Click handler for a row's map button. It builds a geo URI that uses the saved address both as
 * the location and as the query, for example "geo:X?q=X", and passes it to the adapter.
 */
package app.savedlocations;

import android.view.View;

public class MapLocationListener implements View.OnClickListener {
    public final SavedLocationsAdapter adapter;

    public final SavedLocation location;

    public MapLocationListener(SavedLocationsAdapter adapter, SavedLocation location) {
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        String addr = location.address;
        adapter.showOnMap("geo:" + addr + "?q=" + addr);
    }
}
