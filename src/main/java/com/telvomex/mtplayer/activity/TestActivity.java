package com.telvomex.mtplayer.activity;

import android.app.Activity;

/**
 * Bare screen opened by MetubePlayerActivity.goTestActivity.
 */
public class TestActivity extends Activity {
}
