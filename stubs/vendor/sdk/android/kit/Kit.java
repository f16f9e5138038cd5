// A plain stand-in for the Fabric kit base class, which isn't served here; app.icon only passes
// a Kit along.
package vendor.sdk.android.kit;

public class Kit {
}
