package com.evlerio.reader;

import android.os.Bundle;

/**
 * The main screen.
 */
public class DkMainActivity extends DkActivity {
    private static int aliveCount = 0;

    public static boolean isAlive() {
        return aliveCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aliveCount++;
    }

    @Override
    protected void onDestroy() {
        aliveCount--;
        super.onDestroy();
    }
}
