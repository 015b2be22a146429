/*
 * Subclasses supply a layout id, which onCreate shows before enabling the up arrow;
 * setActionBarTitle renames the bar later.
 */
package br.com.beltebex.project.Activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens that show a layout under an action bar with a home button.
 */
public abstract class BaseActivity extends Activity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // Needs a theme with an action bar, since getActionBar is used unchecked.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }
}
