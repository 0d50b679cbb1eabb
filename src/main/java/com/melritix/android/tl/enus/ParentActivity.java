package com.melritix.android.tl.enus;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's screens: screen-view logging, the current language and the soft keyboard.
 */
public class ParentActivity extends AppCompatActivity {

    /** Records a screen-view event. */
    protected void logShowEvents(String category, String action, String screenName) {
        Log.i("ShowEvent", category + "/" + action + "/" + screenName);
    }

    /** The language code of the context's current locale, such as "zh" or "en". */
    protected String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    protected void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
