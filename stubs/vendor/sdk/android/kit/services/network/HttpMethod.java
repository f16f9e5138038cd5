// A plain stand-in for the Fabric kit's HTTP method names, which aren't served here.
package vendor.sdk.android.kit.services.network;

public enum HttpMethod {
    PUT
}
