/*
 * Opening splash screen: sets the shared counter to 1, shows a full-screen untitled layout, then a
 * background thread waits one second, opens login and finishes.
 */
package com.zalrinor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import tool.SharedCounter;

public class StartUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedCounter.getInstance().setValue(1);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_up);
        new Thread(){
            @Override
            public void run() {
                try {
                    // The wait runs off the main thread, so the splash layout stays on screen and
                    // responsive.
                    sleep(1000);
                    Intent intent = new Intent(getApplicationContext(), login.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }.start();
    }
}
