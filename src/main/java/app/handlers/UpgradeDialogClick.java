package app.handlers;

import android.content.Intent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import lorsadex.app.R;
import lorsadex.app.upgrade;

public class UpgradeDialogClick implements View.OnClickListener {


    public final PreviewSendClick dialogs;

    public UpgradeDialogClick(PreviewSendClick dialogs) {

        this.dialogs = dialogs;
    }

    @Override
    public void onClick(View v) {

        Intent upgradeIntent = new Intent(this.dialogs.preview, upgrade.class);
        this.dialogs.preview.startActivity(upgradeIntent);
        this.dialogs.preview.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.dialogs.dialog.dismiss();
        Crashlytics.setString("action", "After Upgrade Click: On Finish()");
        this.dialogs.preview.finish();
    }
}
