/*
 * Forces the app's resources into one of four supported languages, chosen from the device's
 * default locale.
 */
package com.bravador.dinhunter.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import java.util.Locale;

public final class LocalizationManager extends ManagerBase {

    public LocalizationManager(@NonNull final Managers managers) {
        super(managers);
    }

    @NonNull
    private String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public void chooseAppLanguage(@NonNull final Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Only a language is set, with no country, so resources qualified by region are not
        // selected.
        conf.locale = new Locale(getNeededLanguage());
        res.updateConfiguration(conf, dm);
    }

    @Size(value = 2)
    @NonNull
    public String getNeededLanguage() {
        final String language = getDeviceLanguage();
        // Device languages other than English, French, Spanish and German fall back to English;
        // for example, "it" gives "en", and every returned code has two letters.
        switch (language) {
            case "en":
            case "fr":
            case "es":
            case "de":
                return language;
            default:
                return "en";
        }
    }

}
