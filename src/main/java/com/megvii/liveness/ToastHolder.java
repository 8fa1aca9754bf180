/*
 * Keeps a context per instance, while the static toast field is shared by every instance.
 */
package com.megvii.liveness;

import android.content.Context;
import android.widget.Toast;

public class ToastHolder {
    public static Toast toast;
    public final Context context;

    public ToastHolder(Context context) {
        this.context = context;
    }
}
