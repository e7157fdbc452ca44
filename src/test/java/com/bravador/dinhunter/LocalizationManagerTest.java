/*
 * Checks which language LocalizationManager reports under each default locale, using the
 * application from Robolectric's environment.
 */
package com.bravador.dinhunter;

import static org.junit.Assert.assertEquals;

import com.bravador.dinhunter.managers.LocalizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest {

    @Test
    public void fourLanguagesAreKeptAndOthersFallBackToEnglish() {
        LocalizationManager localization =
                new LocalizationManager((DinHunterApplication) RuntimeEnvironment.getApplication());
        try {
            for (String language : new String[] {"en", "fr", "es", "de", "it", "pt"}) {
                Locale.setDefault(new Locale(language));
                // Each language is expected back as itself if it is en, fr, es or de, and as en
                // otherwise: "it" and "pt" both expect "en".
                assertEquals(language.matches("en|fr|es|de") ? language : "en", localization.getNeededLanguage());
            }
        } finally {
            // Restores en-US so that later tests are not run under the last language tried.
            Locale.setDefault(Locale.US);
        }
    }
}
