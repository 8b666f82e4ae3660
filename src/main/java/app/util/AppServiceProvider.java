/*
 * Gets Glide's request manager for a context, cast to AppRequestManager; the cast throws if Glide
 * built another manager type.
 */
package app.util;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class AppServiceProvider {
    public static AppRequestManager provideAppRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
