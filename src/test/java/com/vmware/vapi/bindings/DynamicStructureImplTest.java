/*
 * Exercises DynamicStructureImpl over a StructValue. It checks typed reads and writes by Java
 * class, and the messages for wrong or unsupported classes. It also checks value equality and
 * hashing, a Java serialization round trip, the type-name check against a static structure class
 * and conversion to one. Point and point() supply that static structure and its values.
 */
package com.vmware.vapi.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.StructValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.Test;

public class DynamicStructureImplTest {

    /** A static structure as generated bindings declare one. */
    public static class Point implements StaticStructure {
        /**
         * Point only keeps the StructValue it is given, and _getDataValue hands back that same
         * object, so the tests compare StructValues directly.
         */
        private final StructValue value;

        public Point(StructValue value) {
            this.value = value;
        }

        /**
         * Declares the struct name "test.point" with one integer field x. point() builds values
         * under the same name, and the test expects _hasTypeNameOf(Point.class) to be true for
         * them and false for "test.other".
         */
        public static StructType _getClassType() {
            return new StructType("test.point", Map.of("x", new IntegerType()), Point.class);
        }

        @Override
        public StructValue _getDataValue() {
            return value;
        }
    }

    /**
     * Builds a new value on each call, so equality checks always compare separate instances, such
     * as two calls of point(3).
     */
    private static StructValue point(long x) {
        StructValue value = new StructValue("test.point");
        value.setField("x", new IntegerValue(x));
        return value;
    }

    @Test
    public void getsAndSetsFieldsByJavaClass() {
        // A reference to the backing value is kept so the test can look at what the wrapper wrote
        // into it.
        StructValue value = new StructValue("test.all");
        DynamicStructureImpl s = new DynamicStructureImpl(value);
        s.setField("s", "text", String.class);
        s.setField("l", 7L, Long.class);
        s.setField("d", 1.5, Double.class);
        s.setField("b", true, Boolean.class);
        s.setField("blob", new byte[] {1, 2}, byte[].class);
        s.setField("secret", "pw".toCharArray(), char[].class);
        s.setField("p", new Point(point(3)), Point.class);

        assertEquals("text", s.getField("s", String.class));
        assertEquals(Long.valueOf(7), s.getField("l", Long.class));
        assertEquals(1.5, s.getField("d", Double.class), 0);
        assertTrue(s.getField("b", Boolean.class));
        assertArrayEquals(new byte[] {1, 2}, s.getField("blob", byte[].class));
        assertArrayEquals("pw".toCharArray(), s.getField("secret", char[].class));
        assertEquals(point(3), s.getField("p", Point.class)._getDataValue());
        // Setting 7L through Long.class stored an IntegerValue in the backing StructValue, so the
        // wrapper writes through to it and holds no separate copy.
        assertEquals(new IntegerValue(7), value.getField("l"));
        assertEquals("test.all", s._getCanonicalName());

        // Reading a stored Long, char[] or structure as String fails with this message. Integer is
        // refused as a static type class, both when reading and when writing. Only the start of
        // each message is checked.
        assertMessage("Inappropriate target class", () -> s.getField("l", String.class));
        assertMessage("Inappropriate target class", () -> s.getField("secret", String.class));
        assertMessage("Inappropriate target class", () -> s.getField("p", String.class));
        assertMessage("Unsupported static type class", () -> s.getField("l", Integer.class));
        assertMessage("Unsupported static type class", () -> s.setField("l", 1, Integer.class));
    }

    private static void assertMessage(String prefix, Runnable call) {
        // assertThrows returns the exception it caught, and only the start of its message is
        // compared.
        assertTrue(assertThrows(RuntimeException.class, call::run).getMessage().startsWith(prefix));
    }

    @Test
    public void equalsSerializesAndConverts() throws Exception {
        DynamicStructureImpl s = new DynamicStructureImpl(point(3));
        DynamicStructure same = new DynamicStructureImpl(point(3));
        // Two wrappers over distinct point(3) values are equal and share a hash code, while
        // point(4) differs.
        assertEquals(s, same);
        assertEquals(s.hashCode(), same.hashCode());
        assertNotEquals(s, new DynamicStructureImpl(point(4)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(s);
        }
        // After the serialization round trip, the copy must still equal the original and still
        // accept setField, here changing x to 5.
        DynamicStructureImpl copy = (DynamicStructureImpl) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(s, copy);
        copy.setField("x", 5L, Long.class);
        assertEquals(Long.valueOf(5), copy.getField("x", Long.class));

        assertTrue(s._hasTypeNameOf(Point.class));
        assertFalse(new DynamicStructureImpl(new StructValue("test.other"))._hasTypeNameOf(Point.class));
        // Conversion yields a Point whose data value equals point(3).
        assertEquals(point(3), s._convertTo(Point.class)._getDataValue());
    }
}
