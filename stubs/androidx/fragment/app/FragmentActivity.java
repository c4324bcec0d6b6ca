// Stand-in for androidx's FragmentActivity (Google's Maven is not reachable here): a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
