/*
 * Activity that only shows the activity_content layout, adding nothing beyond the base class.
 */
package lorsadex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class content extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
    }
}
