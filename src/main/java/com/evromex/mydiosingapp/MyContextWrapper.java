package com.evromex.mydiosingapp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in LanguageActivity (pref "select_language") to an activity's base
 * context and to the application's resources, which the screens opened later read. An empty
 * language leaves the device locale in place.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        if (!language.equals("")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            // The application's resources take the language too, so every screen opened after
            // this one reads it, not only the screen that wraps its context.
            Resources appResources = context.getApplicationContext().getResources();
            appResources.updateConfiguration(config, appResources.getDisplayMetrics());
            context = context.createConfigurationContext(config);
        }
        return new MyContextWrapper(context);
    }
}
