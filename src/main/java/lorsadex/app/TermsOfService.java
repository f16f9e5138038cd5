package lorsadex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import b.d.a.a.b.e;
import b.d.a.a.b.g;

/**
 * Static terms screen with an up arrow and a screen-view hit.
 */
public class TermsOfService extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);

        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);

        try
        {
            // Caught so a missing action bar only loses the up arrow.
            k().c(true);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            b.b.a.a_2.a(e);
        }
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        g tracker = application.getTracker();

        tracker.c("&cd", getResources().getString(R.string.title_activity_terms_of_service));
        tracker.a(new e().a());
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
