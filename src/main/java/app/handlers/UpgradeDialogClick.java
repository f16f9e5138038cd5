/*
 * Tapping upgrade in the order dialog opens the upgrade screen, closes the dialog and finishes the
 * preview, so Back does not return to it.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import lorsadex.app.R;
import lorsadex.app.upgrade;

public class UpgradeDialogClick implements View.OnClickListener {


    public final PreviewSendClick sendClick;

    public UpgradeDialogClick(PreviewSendClick sendClick) {

        this.sendClick = sendClick;
    }

    @Override
    public void onClick(View v) {

        Intent upgradeIntent = new Intent(this.sendClick.preview, upgrade.class);
        this.sendClick.preview.startActivity(upgradeIntent);
        this.sendClick.preview.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The dialog is closed before the preview finishes so it is not left attached to a
        // finished activity.
        this.sendClick.dialog.dismiss();
        Crashlytics.setString("action", "After Upgrade Click: On Finish()");
        this.sendClick.preview.finish();
    }
}
