/*
 * Bare activity that only calls the superclass onCreate. It sets no layout and never assigns
 * imageView.
 */
package com.brimeria.util.imagepicker;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
