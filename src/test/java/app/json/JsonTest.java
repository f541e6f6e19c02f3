/*
 * Unit tests for the app's JSON value and adapter types: value equality of primitives across
 * number types, a null-handling adapter round trip through Gson's streaming writer and reader,
 * tree building, the exception raised when writing fails, and reflective field access. Each test
 * builds its own writers, readers and objects. The one fixture shared between tests is the NUMBERS
 * adapter, which keeps no state of its own.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.internal.m.b_2;

import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigInteger;

public class JsonTest {

    @Test
    public void primitivesCompareByValueAcrossNumberTypes() {
        // Equality goes by numeric value, not by boxed type, so an int 1 and a long 1 compare
        // equal.
        assertEquals(new JsonPrimitive(1), new JsonPrimitive(1L));
        // Hash codes have to agree with that equality, so a BigInteger 1 must hash like an int 1
        // and land in the same hash bucket.
        assertEquals(new JsonPrimitive(1).hashCode(), new JsonPrimitive(BigInteger.ONE).hashCode());
        // 1.5 is exact in both float and double, so the widened float is the same value as the
        // double.
        assertEquals(new JsonPrimitive(1.5f), new JsonPrimitive(1.5d));
        // NaN is unequal to itself under the == operator, yet these two primitives must compare
        // equal, so the comparison cannot rest on a plain == of the doubles.
        assertEquals(new JsonPrimitive(Double.NaN), new JsonPrimitive(Float.NaN));
        assertNotEquals(new JsonPrimitive(1), new JsonPrimitive(1.5d));
        // A number and a string with the same digits are still different, because equality keeps
        // the kinds of primitive apart.
        assertNotEquals(new JsonPrimitive(1), new JsonPrimitive("1"));
        // String primitives convert on demand: "true" reads as a boolean and "12" parses as an
        // int, while the double 2.5 formats back as "2.5".
        assertTrue(new JsonPrimitive("true").getBooleanValue());
        assertEquals(12, new JsonPrimitive("12").getIntValue());
        assertEquals("2.5", new JsonPrimitive(2.5).getStringValue());
    }

    /**
     * write calls intValue() on its argument, so the tests send nulls to this adapter only through
     * nullSafe().
     */
    private static final TypeAdapter<Integer> NUMBERS = new TypeAdapter<Integer>() {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            out.value(value.intValue());
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            return in.nextInt();
        }
    };

    @Test
    public void nullSafeAdapterWritesAndReadsNull() throws IOException {
        // The nullSafe() wrapper deals with null itself, writing a JSON null and reading one back
        // as null, and passes every other value on to NUMBERS.
        TypeAdapter<Integer> adapter = NUMBERS.nullSafe();
        StringWriter text = new StringWriter();
        JsonWriter writer = new JsonWriter(text);
        writer.beginArray();
        adapter.write(writer, null);
        adapter.write(writer, 3);
        writer.endArray();
        // Closing finishes the document before the buffer is read. The expected text has no spaces
        // because JsonWriter writes compactly unless an indent is set.
        writer.close();
        assertEquals("[null,3]", text.toString());

        JsonReader reader = new JsonReader(new StringReader("[null,4]"));
        // The reader is positioned inside the array, so each read() takes one element: first the
        // null, then 4.
        reader.beginArray();
        assertNull(adapter.read(reader));
        assertEquals(Integer.valueOf(4), adapter.read(reader));
    }

    @Test
    public void toJsonTreeBuildsTheElement() {
        // toJsonTree turns a value into a tree element by way of the adapter, and the element
        // built for 7 returns 7 from getAsInt().
        assertEquals(7, NUMBERS.toJsonTree(7).getAsInt());
        // Through the null-safe wrapper, a null value becomes the shared JsonNull.INSTANCE.
        assertEquals(JsonNull.INSTANCE, NUMBERS.nullSafe().toJsonTree(null));
    }

    @Test
    public void nullIsRefusedAndWriteFailuresComeOutUnchecked() {
        // Casting null to String selects the String constructor, which refuses the null with a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new JsonPrimitive((String) null));
        TypeAdapter<Integer> failing = new TypeAdapter<Integer>() {
            @Override
            public void write(JsonWriter out, Integer value) throws IOException {
                throw new IOException("disk full");
            }

            @Override
            public Integer read(JsonReader in) {
                return null;
            }
        };
        // The checked IOException thrown inside write() comes out of toJsonTree as
        // JsonIOException.
        assertThrows(JsonIOException.class, () -> failing.toJsonTree(1));
    }

    private static class Hidden {
        private final String secret = "value";
    }

    @Test
    public void reflectionAccessorMakesPrivateFieldsReadable() throws Exception {
        Field field = Hidden.class.getDeclaredField("secret");
        // The first assertion shows the field starts out inaccessible. The final read then fetches
        // it by reflection and expects the value from its initializer.
        assertFalse(field.isAccessible());
        b_2.a().a(field);
        assertEquals("value", field.get(new Hidden()));
    }
}
