/*
 * Shows a three-button rating prompt and routes each choice to a RateMeController. setup stores
 * the texts and the listener, and onCreateDialog reads them to build an AlertDialog that reports
 * clicks and cancels back to this fragment. Rate saves a never-show-again flag, opens the app's
 * store page and calls the controller's callback. Remind-later goes to the callback and decline
 * goes to handleNegative. A cancel counts as later or as decline, depending on the controller's
 * handleCancelAsLater.
 */
package lorsadex.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import app.handlers.RateMeController;

/**
 * Rating dialog. The parameters of the setup method map directly to an
 * Android AlertDialog with positive, neutral and negative buttons.
 */
public class RateMeMaybeFragment extends DialogFragment implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {

    public int iconResId;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public String neutralText;

    /**
     * Declared as the empty RateMeListener, but every handler casts it to RateMeController, so any
     * other implementation throws ClassCastException on the first click or cancel.
     */
    public RateMeListener listener;

    /**
     * Must run before the dialog is shown, since onCreateDialog reads these fields and they are
     * not saved to the bundle.
     */
    public void setup(int iconResId, String title, String message, String positiveText,
                      String neutralText, String negativeText, RateMeListener listener) {
        this.iconResId = iconResId;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.neutralText = neutralText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes is what preserves the fields from
        // setup, which are held only in memory.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 0 means no icon, so the builder's icon is left unset.
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, this);
        builder.setNeutralButton(neutralText, this);
        builder.setNegativeButton(negativeText, this);
        builder.setOnCancelListener(this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                RateMeController controller = (RateMeController) listener;
                SharedPreferences.Editor editor = controller.preferences.edit();
                editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
                // commit writes synchronously, so the flag is stored before the app leaves for the
                // store.
                editor.commit();
                try {
                    controller.context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + controller.context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(controller.context, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
                }
                RateMeController.RateMeCallback callback = controller.callback;
                if (null != callback) {
                    callback.onRateClicked();
                }
                break;
            }
            case DialogInterface.BUTTON_NEUTRAL: {
                RateMeController.RateMeCallback callback = ((RateMeController) listener).callback;
                if (null != callback) {
                    callback.onRemindLater();
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
                ((RateMeController) listener).handleNegative();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RateMeController controller = (RateMeController) listener;
        // A back press or outside touch is treated as remind-later or as decline, chosen by the
        // controller's handleCancelAsLater.
        if (controller.handleCancelAsLater) {
            controller.handleLater();
        } else {
            controller.handleNegative();
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message keeps the dialog's teardown
        // during a configuration change from dismissing the fragment.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    public interface RateMeListener {

    }
}
