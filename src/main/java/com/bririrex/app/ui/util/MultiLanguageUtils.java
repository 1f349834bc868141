package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's display language.
 */
public class MultiLanguageUtils {

    /** The app's language; the system locale unless changed. */
    public static Locale language = Locale.getDefault();

    /**
     * Makes the context's resources use the locale, and remembers it as the app's language.
     */
    @SuppressWarnings("deprecation")
    public static void changeLanguage(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        language = locale;
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
