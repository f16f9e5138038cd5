package app.icon;

/**
 * The analytics section of SettingsData; the app reads none of its settings.
 */
public class AnalyticsSettingsData {
}
