/*
 * Describes the app icon resource by its id and pixel size, tied to a given hash. load reads only
 * the image bounds, so no bitmap is kept in memory.
 */
package app.icon;

import android.content.Context;
import android.graphics.BitmapFactory;

import vendor.sdk.android.kit.Logger;
import vendor.sdk.android.kit.services.common.IconUtils;

public class AppIcon {

    public final String hash;
    public final int iconResourceId;
    public final int originalWidth;
    public final int originalHeight;

    public AppIcon(String hash, int iconResourceId, int width, int height) {
        this.hash = hash;
        this.iconResourceId = iconResourceId;
        this.originalWidth = width;
        this.originalHeight = height;
    }

    /**
     * Returns null when hash is null or when looking up or decoding the icon throws; errors are
     * logged, not rethrown.
     */
    public static AppIcon load(Context context, String hash) {
        AppIcon icon = null;

        try {
            if (hash != null) {
                int iconResId = IconUtils.getAppIconResourceId(context);
                Logger.getLogger().debug("Fabric", "App icon resource ID is " + iconResId, null);
                // Only the bounds are read, the bitmap itself is not decoded
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), iconResId, o);

                // outWidth and outHeight are filled by the bounds-only decode above and kept as
                // the original size.
                icon = new AppIcon(hash, iconResId, o.outWidth, o.outHeight);
            }
        } catch (Exception e) {
            Logger.getLogger().error("Fabric", "Failed to load icon", e);
        }

        return icon;
    }

}
