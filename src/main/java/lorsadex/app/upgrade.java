/*
 * Upgrade screen where the user picks a plan and billing period and goes to checkout. onCreate
 * sets up the toolbar with an up arrow, reports a screen view, reads the subscription id resource
 * and looks up every view into public fields. It then hands this activity to the click listeners
 * for the two period buttons, the four plan images and the sign button. The listeners receive the
 * activity itself, so they can read and change its public fields and views; this class holds no
 * selection logic of its own.
 */
package lorsadex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.PriceMonthListener;
import app.handlers.PriceYearListener;
import app.handlers.BasicPlanListener;
import app.handlers.ProPlanListener;
import app.handlers.UnlimitedPlanListener;
import app.handlers.StudioPlanListener;
import app.handlers.CheckoutClickListener;

import com.crashlytics.android.Crashlytics;

/**
 * Activity class for upgrade interface
 */
public class upgrade extends AppCompatActivity {

    /* Views Begin */
    public TextView tvPriceBasic;

    public TextView tvPricePro;

    public TextView tvPriceUnlimited;

    public TextView tvPriceStudio;

    public ImageView ivOne;

    public ImageView ivTwo;

    public ImageView ivThree;

    public ImageView ivFour;

    public LinearLayout llBasic;

    public LinearLayout llPro;

    public LinearLayout llUnlimited;

    public LinearLayout llStudio;

    public Button bSign;

    public RadioButton rbMonth;

    public RadioButton rbYear;
    /* Views End */

    public int variationId;

    public String checkoutUrl;

    /**
     * Selection state starts as the unlimited plan billed yearly; these fields are public so the
     * listeners holding this activity can read or change them.
     */
    public String subscriptionType="unlimited",
            period="year",
        yearPeriod,
        monthPeriod;

    /**
     * Filled from the subscription_id integer resource in onCreate, so it is unset before that.
     */
    public int subscriptionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() can return null when there is no action bar; that case is caught
        // and reported through Crashlytics instead of crashing.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException npe){
            npe.printStackTrace();
            Crashlytics.logException(npe);
        }

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();

        mTracker.set("&cd",getResources().getString(R.string.title_activity_upgrade));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        subscriptionId = getResources().getInteger(R.integer.subscription_id);

        // Set only here, so yearPeriod and monthPeriod stay null until onCreate has run.
        yearPeriod = "year";
        monthPeriod = "month";

        // All views are looked up before any listener is attached, so a listener fired by a click
        // finds these fields already set.
        bSign = (Button) findViewById(R.id.bSign);
        ivOne = (ImageView) findViewById(R.id.ivOne);
        ivTwo = (ImageView) findViewById(R.id.ivTwo);
        ivThree = (ImageView) findViewById(R.id.ivThree);
        ivFour = (ImageView) findViewById(R.id.ivFour);
        llBasic = (LinearLayout) findViewById(R.id.llBasic);
        llPro = (LinearLayout) findViewById(R.id.llPro);
        llUnlimited = (LinearLayout) findViewById(R.id.llUnlimited);
        llStudio = (LinearLayout) findViewById(R.id.llStudio);
        rbMonth = (RadioButton) findViewById(R.id.rbMonth);
        rbYear = (RadioButton) findViewById(R.id.rbYear);
        // The radio group is only kept locally; the month and year buttons get their own click
        // listeners instead of a group change listener.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tvPriceBasic = (TextView) findViewById(R.id.tvPriceBasic);
        tvPricePro = (TextView) findViewById(R.id.tvPricePro);
        tvPriceUnlimited = (TextView) findViewById(R.id.tvPriceUnlimited);
        tvPriceStudio = (TextView) findViewById(R.id.tvPriceStudio);

        rbMonth.setOnClickListener(new PriceMonthListener(this));

        rbYear.setOnClickListener(new PriceYearListener(this));

        ivOne.setOnClickListener(new BasicPlanListener(this));

        ivTwo.setOnClickListener(new ProPlanListener(this));

        ivThree.setOnClickListener(new UnlimitedPlanListener(this));

        ivFour.setOnClickListener(new StudioPlanListener(this));

        bSign.setOnClickListener(new CheckoutClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen; the item is still passed to the base class
        // afterward.
        if(item.getItemId()== android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
