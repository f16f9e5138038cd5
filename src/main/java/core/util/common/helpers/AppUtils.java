package core.util.common.helpers;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Small helpers the screens and handlers share: logging, messages, URLs, toasts and texts.
 */
public class AppUtils {

    /**
     * Writes a debug log line: the prefix and the message under the given tag.
     */
    public static void logWithTag(String prefix, String message, String tag) {
        Log.d(tag, prefix + message);
    }

    /**
     * Returns a new StringBuilder that starts with the given text, for building a message.
     */
    public static StringBuilder messageBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Returns the URL made of the string resource (the site address) and the given path.
     */
    public static String buildUrl(Context context, int baseResId, StringBuilder builder, String path) {
        return builder.append(context.getString(baseResId)).append(path).toString();
    }

    /**
     * Shows a toast with the text of the given string resource.
     */
    public static void showToast(Context owner, int textResId, Context context, int duration) {
        Toast.makeText(context, owner.getString(textResId), duration).show();
    }

    /**
     * Sets a TextView's text to the given string resource.
     */
    public static void setTextFromResource(Context context, int textResId, TextView view) {
        view.setText(context.getString(textResId));
    }

    /**
     * Returns the text of an input, followed by the given suffix.
     */
    public static String getInputText(EditText input, StringBuilder builder, String suffix) {
        return builder.append(input.getText().toString()).append(suffix).toString();
    }
}
