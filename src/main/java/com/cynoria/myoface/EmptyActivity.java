package com.cynoria.myoface;

import android.app.Activity;

/**
 * Empty tab content for EditorActivity2's TabHost; the part grids live in its ViewPager.
 */
public class EmptyActivity extends Activity {
}
