/*
 * Holds one JSON scalar (a Boolean, a Number or a String) and converts it to other Java types on
 * request. setValue stores a Character as a one-character String and rejects any value that is
 * neither a Number nor a listed primitive or String. The getters use the stored value directly
 * when its type matches and otherwise parse its string form, so a stored "42" gives 42 from
 * getIntValue. equals and hashCode compare integral numbers by long value and other numbers by
 * double value.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;

import java.math.BigInteger;

/**
 * A JSON primitive value: a string, a number or a boolean.
 */
public final class JsonPrimitive extends JsonElement {

  /**
   * isPrimitiveOrString accepts a value when one of these classes is assignable from the value's
   * class.
   */
  private static final Class<?>[] PRIMITIVE_TYPES = {
      int.class, long.class, short.class,
      float.class, double.class, byte.class,
      boolean.class, char.class,
      Integer.class, Long.class, Short.class,
      Float.class, Double.class, Byte.class,
      Boolean.class, Character.class
  };

  private Object value;

  public JsonPrimitive(Boolean bool) {
    setValue(bool);
  }

  public JsonPrimitive(Number number) {
    setValue(number);
  }

  public JsonPrimitive(String string) {
    setValue(string);
  }

  /**
   * True only for BigInteger, Long, Integer, Short and Byte. Double, Float, other Number types and
   * non-numbers give false.
   */
  private static boolean isIntegral(JsonPrimitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      return number instanceof BigInteger || number instanceof Long || number instanceof Integer ||
          number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  private static boolean isPrimitiveOrString(Object target) {
    if (target instanceof String) {
      return true;
    }

    Class<?> classOfPrimitive = target.getClass();
    for (Class<?> standardPrimitive : PRIMITIVE_TYPES) {
      if (standardPrimitive.isAssignableFrom(classOfPrimitive)) {
        return true;
      }
    }
    return false;
  }

  public boolean getBooleanValue() {
    if (isBoolean()) {
      return getBooleanObject().booleanValue();
    }
    // A non-Boolean is parsed from its string form, so the number 1 becomes "1" and gives false.
    // Only "true", in any letter case, gives true.
    return Boolean.parseBoolean(getStringValue());
  }

  Boolean getBooleanObject() {
    return (Boolean) value;
  }

  public double getDoubleValue() {
    return isNumber() ? getNumber().doubleValue() : Double.parseDouble(getStringValue());
  }

  public int getIntValue() {
    return isNumber() ? getNumber().intValue() : Integer.parseInt(getStringValue());
  }

  public long getLongValue() {
    return isNumber() ? getNumber().longValue() : Long.parseLong(getStringValue());
  }

  public Number getNumber() {
    // A stored String is wrapped in a LazilyParsedNumber, so its parsing waits until one of its
    // value methods is called.
    return value instanceof String ? new com.google.gson.internal.LazilyParsedNumber((String) value) : (Number) value;
  }

  public String getStringValue() {
    if (isNumber()) {
      return getNumber().toString();
    } else if (isBoolean()) {
      return getBooleanObject().toString();
    } else {
      return (String) value;
    }
  }

  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  public boolean isNumber() {
    return value instanceof Number;
  }

  public boolean isString() {
    return value instanceof String;
  }

  /**
   * A null argument is not a Number, so it reaches isPrimitiveOrString, where target.getClass()
   * throws a NullPointerException.
   */
  void setValue(Object primitive) {
    if (primitive instanceof Character) {
      char c = ((Character) primitive).charValue();
      this.value = String.valueOf(c);
    } else {
      $Gson$Preconditions.checkArgument(primitive instanceof Number || isPrimitiveOrString(primitive));
      this.value = primitive;
    }
  }

  @Override
  public JsonPrimitive deepCopy() {
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    JsonPrimitive other = (JsonPrimitive) obj;
    if (value == null) {
      return other.value == null;
    }

    // Integer 5 and Long 5 are both integral and compare 5L == 5L, so they are equal.
    if (isIntegral(this) && isIntegral(other)) {
      return getNumber().longValue() == other.getNumber().longValue();
    }
    // Integer 1 and Double 1.0 are not both integral, so both become 1.0 and are equal. Two NaN
    // values also count as equal.
    if (value instanceof Number && other.value instanceof Number) {
      double a = getNumber().doubleValue();
      // Using a.equals(b) means that 0.0d is not equal to -0.0d
      double b = other.getNumber().doubleValue();
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // A String and a Number fall through to Object.equals, so "1" never equals the number 1.
    return value.equals(other.value);
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }

    if (isIntegral(this)) {
      long value = getNumber().longValue();
      // Folds the 64-bit long into an int by XOR-ing its high and low halves, so 5 hashes to 5.
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      // Non-integral numbers hash the raw bit pattern of their double value, folded the same way.
      long value = Double.doubleToLongBits(getNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }

}
