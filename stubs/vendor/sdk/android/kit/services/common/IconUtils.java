// A plain stand-in for the Fabric kit's icon helper, which isn't served here.
package vendor.sdk.android.kit.services.common;

import android.content.Context;

public class IconUtils {

    /** The resource id of the application's icon (0 when it has none). */
    public static int getAppIconResourceId(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }
}
