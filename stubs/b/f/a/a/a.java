// A stand-in for the outside image picker the app calls as b.f.a.a.a.a(activity, fragment): it
// starts the system image picker for the fragment, which gets the picked image in
// onActivityResult.
package b.f.a.a;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class a {

    public static void a(Activity activity, Fragment fragment) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        fragment.startActivityForResult(pick, 200);
    }
}
