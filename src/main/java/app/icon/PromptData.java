package app.icon;

/**
 * The prompt section of SettingsData; the app reads none of its settings.
 */
public class PromptData {
}
