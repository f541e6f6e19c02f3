package com.google.gson.internal.m;

import com.google.gson.internal.JavaVersion;
import com.google.gson.internal.reflect.ReflectionAccessor;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {
  /**
   * Picked once when the class loads by comparing the Java major version with 9; every call to
   * a() returns that same instance.
   */
  private static final b_2 instance =
      JavaVersion.getMajorJavaVersion() < 9 ? new b_2() {
        @Override
        public void a(AccessibleObject object) {
          object.setAccessible(true);
        }
      } : new b_2() {
        @Override
        public void a(AccessibleObject object) {
          ReflectionAccessor.getInstance().makeAccessible(object);
        }
      };

  public static b_2 a() {
    return instance;
  }

  public abstract void a(AccessibleObject object);
}
