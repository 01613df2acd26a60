/*
 * An empty screen, with no members of its own, that the start button opens.
 */
package com.gardevo.clappphonefinder.fake;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
