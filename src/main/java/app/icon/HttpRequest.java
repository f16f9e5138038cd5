package app.icon;

import vendor.sdk.android.kit.Kit;
import vendor.sdk.android.kit.services.network.HttpBody;
import vendor.sdk.android.kit.services.network.HttpMethod;

/**
 * A request of a kit to a URL for a report, with its body and HTTP method.
 */
public class HttpRequest {

    public final Kit kit;
    public final String url;
    public final String reportId;
    public final HttpBody body;
    public final HttpMethod method;

    public HttpRequest(Kit kit, String url, String reportId, HttpBody body, HttpMethod method) {
        this.kit = kit;
        this.url = url;
        this.reportId = reportId;
        this.body = body;
        this.method = method;
    }

}
