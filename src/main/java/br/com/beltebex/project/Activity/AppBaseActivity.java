package br.com.beltebex.project.Activity;

import android.app.Activity;

/**
 * The app's plain base activity.
 */
public abstract class AppBaseActivity extends Activity {
}
