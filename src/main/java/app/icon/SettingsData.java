/*
 * Holds one set of settings: an expiry time in milliseconds plus app, prompt, session, analytics,
 * beta and feature sections, each fixed at construction. All fields are public and final, so
 * readers use them directly and a change needs a new instance.
 */
package app.icon;

public class SettingsData {
    public final long expiresAtMillis;
    public final AppData appData;
    public final PromptData promptData;
    public final SessionData sessionData;
    public final AnalyticsSettingsData analyticsSettingsData;
    public final BetaSettingsData betaSettingsData;
    public final FeaturesData featuresData;

    public SettingsData(long expiresAtMillis, AppData appData, PromptData promptData, SessionData sessionData, AnalyticsSettingsData analyticsSettingsData, BetaSettingsData betaSettingsData, FeaturesData featuresData, int bufferSize, int flushOnSummaryEventCount) {
        this.expiresAtMillis = expiresAtMillis;
        this.appData = appData;
        this.promptData = promptData;
        this.sessionData = sessionData;
        this.analyticsSettingsData = analyticsSettingsData;
        this.betaSettingsData = betaSettingsData;
        this.featuresData = featuresData;
    }
}
