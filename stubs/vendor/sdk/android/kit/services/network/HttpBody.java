// A plain stand-in for the Fabric kit's HTTP request body, which isn't served here; app.icon only
// passes one along.
package vendor.sdk.android.kit.services.network;

public class HttpBody {
}
