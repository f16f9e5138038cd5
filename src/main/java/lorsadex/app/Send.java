package lorsadex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Result screen after sending a master, ordering one or ordering a plan. Opened with the extras
 * "status" (boolean) and "action" (master, master_order or subscription); tells the result and
 * leads on to My masters, or to the upload screen after a plan.
 *
 * @see lorsadex.app.Preview.SendMasterTask
 * @see app.handlers.PayPalWebViewClient
 */
public class Send extends AppCompatActivity implements View.OnClickListener {

    public boolean subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        boolean status = getIntent().getBooleanExtra("status", false);
        String action = getIntent().getStringExtra("action");
        subscription = "subscription".equals(action);
        int message;
        if (subscription) {
            message = status ? R.string.send_subscription_ok : R.string.send_subscription_failed;
        } else if ("master_order".equals(action)) {
            message = status ? R.string.send_order_ok : R.string.send_order_failed;
        } else {
            message = status ? R.string.send_master_ok : R.string.send_master_failed;
        }
        ((TextView) findViewById(R.id.tvResult)).setText(message);
        Button next = (Button) findViewById(R.id.bContinue);
        next.setText(subscription ? R.string.title_activity_upload_to_server : R.string.title_activity_my_masters);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, subscription ? UploadToServer.class : MyMasters.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
