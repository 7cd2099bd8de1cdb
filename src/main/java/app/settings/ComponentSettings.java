package app.settings;

/**
 * Settings a caller hands to DataCollectionConfig; nothing is read from them yet.
 */
public class ComponentSettings {
}
