// Stand-in for androidx.activity.ComponentDialog (Google's Maven is not reachable here): a plain Dialog subclass.
package androidx.activity;

import android.app.Dialog;
import android.content.Context;

public class ComponentDialog extends Dialog {
    public ComponentDialog(Context context) {
        super(context);
    }
}
