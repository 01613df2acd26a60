/*
 * Shows a splash layout, checks six runtime permissions on Android 6.0 and later, and opens
 * New_startactivity after a 2.5 second delay on a background thread. When a permission is missing,
 * onCreate asks for it and the delayed launch moves to onRequestPermissionsResult, which starts it
 * whether or not the request was granted. Each launch path sleeps in its own Thread held in t or
 * t1. onDestroy interrupts both, and the empty catch then ends the thread before startActivity.
 */
package com.gardevo.clappphonefinder.fake;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Splash_activity extends AppCompatActivity {
    /**
     * Tags the permission request so onRequestPermissionsResult can recognise its answer; a result
     * with any other code falls through the switch and opens nothing.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /** The delay threads, stopped in onDestroy so that a splash left or turned opens nothing. */
    Thread t, t1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_activity);

        // Runtime permissions exist only from API 23 (M). Older devices grant them at install
        // time, so they skip the check and go straight to the delayed launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                // No thread is started here; the launch waits for the user's answer in
                // onRequestPermissionsResult.
                requestPermission();
            } else {
                t = new Thread() {
                    @Override
                    public void run() {

                        try {
                            // The 2500 ms sleep keeps the splash visible. Calling finish after
                            // startActivity removes the splash from the back stack, so Back does
                            // not return to it.
                            sleep(2500);
                            Intent i = new Intent(Splash_activity.this, New_startactivity.class);
                            startActivity(i);
                            finish();

                        } catch (Exception e) {
                        }
                    }
                };
                t.start();
            }
        } else {
            t = new Thread() {
                @Override
                public void run() {

                    try {
                        sleep(2500);
                        Intent i = new Intent(Splash_activity.this, New_startactivity.class);
                        startActivity(i);
                        finish();

                    } catch (Exception e) {
                    }
                }
            };
            t.start();


        }

    }


    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_NETWORK_STATE);
        int result4 = ContextCompat.checkSelfPermission(getApplicationContext(), INTERNET);
        int result5 = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_WIFI_STATE);
        int result6 = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        // True only if all six are granted; a single missing one, for example CAMERA denied, sends
        // onCreate to the request dialog.
        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED
                && result4 == PackageManager.PERMISSION_GRANTED &&
                result5 == PackageManager.PERMISSION_GRANTED && result6 == PackageManager.PERMISSION_GRANTED;

    }


    private void requestPermission() {
        // The order here differs from checkPermission's: READ_EXTERNAL_STORAGE comes first, so
        // grantResults[0] in the callback is its answer.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, ACCESS_WIFI_STATE,INTERNET,WRITE_EXTERNAL_STORAGE
                ,ACCESS_NETWORK_STATE,CAMERA}, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is read. An empty array, which Android returns when the
                // request is interrupted, fails the length test and takes the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    t1 = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(2500);
                                Intent i1 = new Intent(Splash_activity.this, New_startactivity.class);
                                startActivity(i1);
                                finish();
                            } catch (Exception e) {
                            }
                        }
                    };
                    t1.start();
                } else {
                    // A denial still opens the next screen after the same delay; the only
                    // difference is the toast below.
                    t1 = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(2500);
                                Intent i1 = new Intent(Splash_activity.this, New_startactivity.class);
                                startActivity(i1);
                                finish();
                            } catch (Exception e) {
                            }
                        }
                    };
                    t1.start();
                    Toast.makeText(this,"No Permission", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The interrupt ends the thread's sleep, so it starts no screen.
        if (t != null) {
            t.interrupt();
        }
        if (t1 != null) {
            t1.interrupt();
        }
        super.onDestroy();
    }

}
