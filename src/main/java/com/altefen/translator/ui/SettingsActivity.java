package com.altefen.translator.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.altefen.translator.R;

/** The keyboard at start and the text size, stored where helper.PreferenceStore reads them. */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in R.xml.settings must be "showKeyboard" and "fontSize", the keys
        // PreferenceStore reads.
        addPreferencesFromResource(R.xml.settings);
    }
}
