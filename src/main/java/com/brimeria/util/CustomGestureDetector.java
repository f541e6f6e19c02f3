package com.brimeria.util;

import android.view.GestureDetector;

/**
 * Gesture listener that screens subclass, overriding only the callbacks they need. It serves as
 * both the gesture and the double-tap listener of a GestureDetector.
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
}
