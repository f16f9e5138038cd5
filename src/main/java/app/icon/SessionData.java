package app.icon;

/**
 * The session section of SettingsData; the app reads none of its settings.
 */
public class SessionData {
}
