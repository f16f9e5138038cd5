/*
 * Handles a click that leaves Preview. removeCallbacksAndMessages(null) first drops every pending
 * task on the Preview handler, such as the 100 ms progress loop. Then the dialogs close and
 * UploadToServer opens with a fade.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;
import lorsadex.app.UploadToServer;
import com.crashlytics.android.Crashlytics;

public class PreviewBackClickListener implements View.OnClickListener {
    public final Preview preview;

    public PreviewBackClickListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        // Stop updates and close dialogs
        Preview.getHandler(preview).removeCallbacksAndMessages(null);
        Preview.getBackDialog(preview).dismiss();
        if (Preview.getProcessingDialog(preview).isShowing())
            Preview.getProcessingDialog(preview).dismiss();
        Intent back = new Intent(preview, UploadToServer.class);
        preview.startActivity(back);
        preview.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The Crashlytics key records this step, so a crash report shows the last action taken
        // before finish().
        Crashlytics.setString("action", "After back Click: On Finish()");

        preview.finish();
    }
}
