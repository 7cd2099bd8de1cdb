/*
 * Click handler for a row's delete button. It removes the location's entry from the
 * "saved-locations" preferences, drops it from the adapter's list and updates the RecyclerView,
 * switching to the empty view once no rows remain.
 */
package app.savedlocations;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class DeleteLocationListener implements View.OnClickListener {
    public final SavedLocationsAdapter adapter;

    public final SavedLocation location;

    public final int position;

    public DeleteLocationListener(SavedLocationsAdapter adapter, SavedLocation location, int position) {
        this.adapter = adapter;
        this.location = location;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences savedLocations = adapter.context.getSharedPreferences("saved-locations", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = savedLocations.edit();
        prefsEditor.remove(location.key);
        // apply writes to disk asynchronously and does not report failure.
        prefsEditor.apply();

        adapter.locations.remove(position);
        adapter.notifyItemRemoved(position);

        // Rows after the removed one shift down by one index. Rebinding them from this position
        // gives their delete handlers the new positions they captured at bind time.
        adapter.notifyItemRangeChanged(position, adapter.locations.size());

        if (adapter.getItemCount() == 0) {
            // show the empty view when no saved locations are left
            adapter.recyclerView.setVisibility(View.GONE);
            adapter.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
