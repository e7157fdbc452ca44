/*
 * Stand-in for an outside SDK's hook on the main activity's creation: it only logs.
 */
package m.i.n;

import android.app.Activity;
import android.util.Log;

public class i {

    public static void onCreate(Activity activity) {
        Log.d("i", "onCreate: " + activity.getClass().getName());
    }
}
