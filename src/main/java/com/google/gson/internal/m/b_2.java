package com.google.gson.internal.m;

import com.google.gson.internal.d_2;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {
  /**
   * Picked once when the class loads by comparing d_2.b() with 9; every call to a() returns that
   * same instance.
   */
  private static final b_2 instance =
      d_2.b() < 9 ? new a_2() : new c_2();

  public static b_2 a() {
    return instance;
  }

  public abstract void a(AccessibleObject object);
}
