package lorsadex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import b.b.a.a_2;
import b.d.a.a.b.e;
import b.d.a.a.b.g;

public class About extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        try {
            this.k().c(true);
        } catch (NullPointerException ex){ ex.printStackTrace(); a_2.a(ex);}
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        g mTracker = application.getTracker();
        mTracker.c("&cd", getResources().getString(R.string.title_activity_about));
        mTracker.a(new e().a());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
