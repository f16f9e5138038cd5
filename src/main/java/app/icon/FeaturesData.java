package app.icon;

/**
 * The features section of SettingsData; the app reads none of its settings.
 */
public class FeaturesData {
}
