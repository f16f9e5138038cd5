package app.icon;

/**
 * The app section of SettingsData; the app reads none of its settings.
 */
public class AppData {
}
