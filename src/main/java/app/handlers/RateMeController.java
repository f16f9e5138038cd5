package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import lorsadex.app.RateMeMaybeFragment;

/**
 * Counts launches and days since the first launch and asks the user to rate the app once both
 * thresholds are reached; after a prompt the remind thresholds apply until the user rates or
 * declines.
 */
public class RateMeController implements RateMeMaybeFragment.RateMeListener {

	/**
	 * Told which choice the user made in the rating dialog.
	 */
	public interface RateMeCallback {
		void onRateClicked();

		void onRemindLater();

		void onRateDeclined();
	}

	public final FragmentActivity context;
	public final SharedPreferences preferences;
	public RateMeCallback callback;
	/**
	 * Whether dismissing the dialog counts as "later" rather than "never"
	 */
	public boolean handleCancelAsLater = true;
	public int launchesThreshold, daysThreshold, remindLaunches, remindDays;
	public boolean storeChecking;
	public String message, title, yesText, laterText, neverText;

	public RateMeController(FragmentActivity activity) {
		context = activity;
		preferences = activity.getSharedPreferences("rate_me", Context.MODE_PRIVATE);
	}

	public RateMeController setLaunchesThreshold(int launches) {
		launchesThreshold = launches;
		return this;
	}

	public RateMeController setDaysThreshold(int days) {
		daysThreshold = days;
		return this;
	}

	public RateMeController setRemindLaunches(int launches) {
		remindLaunches = launches;
		return this;
	}

	public RateMeController setRemindDays(int days) {
		remindDays = days;
		return this;
	}

	/**
	 * @param checking when true, the dialog is only shown if a store app can open the app's page
	 */
	public RateMeController setStoreChecking(boolean checking) {
		storeChecking = checking;
		return this;
	}

	public RateMeController setCallback(RateMeCallback callback) {
		this.callback = callback;
		return this;
	}

	public RateMeController setMessage(String message) {
		this.message = message;
		return this;
	}

	public RateMeController setTitle(String title) {
		this.title = title;
		return this;
	}

	public RateMeController setYesText(String text) {
		yesText = text;
		return this;
	}

	public RateMeController setLaterText(String text) {
		laterText = text;
		return this;
	}

	public RateMeController setNeverText(String text) {
		neverText = text;
		return this;
	}

	/**
	 * Counts this launch and shows the rating dialog when the launches and days since the first
	 * launch (or since the last prompt) reach their thresholds.
	 */
	public void monitor() {
		if (preferences.getBoolean("PREF_DONT_SHOW_AGAIN", false) || (storeChecking && context.getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), 0).isEmpty())) {
			return;
		}
		long now = System.currentTimeMillis();
		int launches = preferences.getInt("PREF_LAUNCHES", 0) + 1;
		long since = preferences.getLong("PREF_SINCE", now);
		boolean prompted = preferences.getBoolean("PREF_PROMPTED", false);
		if (launches >= (prompted ? remindLaunches : launchesThreshold)
				&& now - since >= (prompted ? remindDays : daysThreshold) * DateUtils.DAY_IN_MILLIS) {
			// The counts start again from this prompt, so "later" waits for the remind thresholds.
			launches = 0;
			since = now;
			prompted = true;
			RateMeMaybeFragment fragment = new RateMeMaybeFragment();
			fragment.setup(0, title, message, yesText, laterText, neverText, this);
			fragment.show(context.getSupportFragmentManager(), "rate_me");
		}
		preferences.edit().putInt("PREF_LAUNCHES", launches).putLong("PREF_SINCE", since)
				.putBoolean("PREF_PROMPTED", prompted).apply();
	}

	/**
	 * The user will not rate: the dialog is never shown again.
	 */
	public void handleNegative() {
		preferences.edit().putBoolean("PREF_DONT_SHOW_AGAIN", true).apply();
		if (callback != null) {
			callback.onRateDeclined();
		}
	}

	/**
	 * The user may rate later: the remind thresholds already set at the prompt apply.
	 */
	public void handleLater() {
		if (callback != null) {
			callback.onRemindLater();
		}
	}
}
