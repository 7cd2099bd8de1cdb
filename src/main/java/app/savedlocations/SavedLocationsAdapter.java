/*
 * Binds a list of SavedLocation entries to RecyclerView rows, formatting each timestamp, choosing
 * an icon by provider, and attaching delete and map click handlers. The list, context, empty view
 * and recycler view are public fields that DeleteLocationListener reads and changes directly. The
 * list must therefore stay the same instance that getItemCount counts. showOnMap opens a geo URI
 * in one maps package, and only when an activity resolves for it.
 */
package app.savedlocations;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.simpleapi.altimeter.R;

import java.util.List;

public class SavedLocationsAdapter extends RecyclerView.Adapter<SavedLocationsAdapter.LocationViewHolder> {
    public List<SavedLocation> locations;

    public Context context;

    public View emptyView;

    public RecyclerView recyclerView;

    /**
     * emptyView arrives as a TextView but is stored as a plain View, since only its visibility is
     * toggled.
     */
    public SavedLocationsAdapter(Context context, List<SavedLocation> locations,
            TextView emptyView, RecyclerView recyclerView) {
        this.locations = locations;
        this.context = context;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        SavedLocation location = locations.get(position);
        holder.titleText.setText(location.title);
        holder.descriptionText.setText(location.description);
        // The timestamp text is parsed as epoch milliseconds, so non-numeric text throws
        // NumberFormatException. The pattern gives a two-digit day and month, a four-digit year
        // and 24-hour time.
        holder.dateText.setText(DateFormat.format("dd.MM.yyyy HH:mm", Long.parseLong(location.timestamp)).toString());
        // The "network" provider shows its own icon, every other the satellite one, also in a
        // reused row. A null provider throws here.
        if (location.provider.equals("network")) {
            holder.providerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_network));
        } else {
            holder.providerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_satellite));
        }
        // The current position is captured per bind, so the delete handler removes the row at that
        // index.
        holder.deleteButton.setOnClickListener(new DeleteLocationListener(this, location, position));
        holder.mapButton.setOnClickListener(new MapLocationListener(this, location));
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.saved_list_item, viewGroup, false);
        return new LocationViewHolder(itemView);
    }

    public void showOnMap(String geoUri) {
        // MapLocationListener hands in the whole "geo:" URI.
        Uri gmmIntentUri = Uri.parse(geoUri);
        Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri);
        // Restricting the intent to one package means no chooser appears.
        mapIntent.setPackage("com.google.android.apps.maps");
        // If that package is not installed, resolveActivity returns null and the click does
        // nothing, instead of startActivity throwing ActivityNotFoundException.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        }
    }

    /**
     * Looks up a row's views once when the row is created, so each rebind only sets their contents
     * and listeners.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TextView descriptionText;

        public TextView dateText;

        public ImageView deleteButton;

        public LinearLayout mapButton;

        public ImageView providerIcon;

        public LocationViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textViewHead);
            descriptionText = itemView.findViewById(R.id.textViewDesc);
            dateText = itemView.findViewById(R.id.textViewDate);
            mapButton = itemView.findViewById(R.id.mapBtn);
            deleteButton = itemView.findViewById(R.id.deleteBtn);
            providerIcon = itemView.findViewById(R.id.providerIcon);
        }
    }
}
