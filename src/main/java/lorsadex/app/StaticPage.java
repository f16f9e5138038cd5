package lorsadex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.crashlytics.android.Crashlytics;

/**
 * A static page in the manner of TermsOfService: its layout, with a toolbar and an up arrow, and a
 * screen-view hit under its title. Faq, DataPolicy and CookiesPolicy are such pages.
 */
public abstract class StaticPage extends AppCompatActivity
{
    /** The page's layout and title */
    public final int layout, title;

    protected StaticPage(int layout, int title)
    {
        this.layout = layout;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try
        {
            // Caught so a missing action bar only loses the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getTracker();

        tracker.set("&cd", getResources().getString(title));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow just closes the screen.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
