package app.icon;

/**
 * The beta section of SettingsData; the app reads none of its settings.
 */
public class BetaSettingsData {
}
