/*
 * Walks a Context chain to its Activity: returns the context if it is one, otherwise recursively
 * unwraps ContextWrapper base contexts, else null.
 */
package jp.co.renvilio.rcalendar3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

class Utils {
    static Activity resolveContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            if (context instanceof ContextWrapper) {
                return resolveContext(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }
}
