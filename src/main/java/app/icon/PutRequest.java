/*
 * An HttpRequest fixed to the PUT method, passing the kit, url, report id and file body straight
 * to the base constructor.
 */
package app.icon;

import vendor.sdk.android.kit.Kit;
import vendor.sdk.android.kit.services.network.HttpBody;
import vendor.sdk.android.kit.services.network.HttpMethod;

public class PutRequest extends HttpRequest {

    public PutRequest(Kit kit, String url, String reportId, HttpBody filePart) {
        super(kit, url, reportId, filePart, HttpMethod.PUT);
    }

}
