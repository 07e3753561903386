/*
 * An activity whose onCreate only calls the superclass and sets no content.
 */
package com.elneren.demo;

import android.app.Activity;
import android.os.Bundle;

public class SecondActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
