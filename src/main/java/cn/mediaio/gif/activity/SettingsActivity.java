package cn.mediaio.gif.activity;

import android.app.Activity;

/**
 * The settings screen. It shows its title only: there is nothing to set yet.
 */
public class SettingsActivity extends Activity {
}
