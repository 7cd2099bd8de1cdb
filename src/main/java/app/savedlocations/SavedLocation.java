/*
 * Plain mutable record for one saved location. key names its preferences entry, timestamp holds
 * epoch milliseconds as text, and provider chooses the row icon.
 */
package app.savedlocations;

public class SavedLocation {

    public String key;

    public String title;

    public String description;

    public String timestamp;

    public String address;

    public String provider;

    public SavedLocation(String key, String title, String description,
            String timestamp, String address, String provider) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.timestamp = timestamp;
        this.address = address;
        this.provider = provider;
    }
}
