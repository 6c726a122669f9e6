/*
 * Converts UUIDs held as Java Strings to and from a single database id column. Each call chooses
 * between a native UUID column (Types.OTHER) and a binary column (Types.VARBINARY) by asking
 * DBIdUtil.isUuidTypeInDatabase(). Hibernate uses nullSafeGet for reading result sets, nullSafeSet
 * for binding parameters, and disassemble/assemble for its cached form. The class holds no state,
 * and every method rereads the flag, so its answers stay consistent only while that flag does not
 * change.
 */
package com.vmware.vsphere.vcde;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Maps a UUID held as a String to a native UUID column or to a binary
 * column, depending on the column type used in the database.
 */
public class UuidStringType implements UserType {

   /**
    * Appended to the rejected value's class, giving for example "class java.lang.Integer cannot be
    * cast to a java.lang.String."
    */
   private static final String CAST_EXCEPTION_TEXT =
         " cannot be cast to a java.lang.String.";

   /**
    * Equals this class's own fully qualified name.
    */
   public static final String CLASS_NAME =
         "com.vmware.vsphere.vcde.UuidStringType";

   /**
    * Decodes the bytes into a UUID through DBIdUtil, then formats it as canonical lowercase text.
    */
   private String fromBytes(byte[] data) {
      return DBIdUtil.fromBytes(data).toString();
   }

   /**
    * Null and empty input return null, so UUID.fromString never sees empty text, which it would
    * reject with IllegalArgumentException; malformed text still throws.
    */
   protected byte[] toBytes(String id) {
      if (StringUtils.isEmpty(id)) {
         return null;
      }
      return DBIdUtil.toBytes(UUID.fromString(id));

   }

   /**
    * A cached value of the wrong kind for the current column mode yields null rather than an
    * exception.
    */
   @Override
   public Object assemble(Serializable cached, Object owner)
         throws HibernateException {
      if (DBIdUtil.isUuidTypeInDatabase()) {
         if (!(cached instanceof UUID)) {
            return null;
         }
         return ((UUID) cached).toString();
      } else {
         if (!(cached instanceof byte[])) {
            return null;
         }
         return fromBytes((byte[]) cached);
      }
   }

   /**
    * Strings are immutable, so the same instance serves as the copy.
    */
   @Override
   public Object deepCopy(Object value) throws HibernateException {
      if (value == null) {
         return null;
      }
      if (value instanceof String) {
         return value;
      } else {
         throw new HibernateException(value.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
   }

   /**
    * In native mode the text is parsed and reformatted, so "ABCDEF00-0000-0000-0000-000000000001"
    * comes out lowercase, malformed text throws IllegalArgumentException, and null throws
    * NullPointerException.
    */
   @Override
   public Serializable disassemble(Object value) throws HibernateException {
      return DBIdUtil.isUuidTypeInDatabase()
            ? UUID.fromString((String) value).toString()
            : toBytes((String) value);
   }

   /**
    * This is plain String equality, so uppercase and lowercase spellings of one UUID compare
    * unequal.
    */
   @Override
   public boolean equals(Object x, Object y) throws HibernateException {
      if (x == y) {
         return true;
      }
      if (x == null) {
         return false;
      }
      return x.equals(y);
   }

   /**
    * A null argument throws NullPointerException.
    */
   @Override
   public int hashCode(Object x) throws HibernateException {
      return x.hashCode();
   }

   @Override
   public boolean isMutable() {
      return false;
   }

   /**
    * Only the first column name is read; in native mode a driver object that is not a UUID causes
    * ClassCastException.
    */
   @Override
   public Object nullSafeGet(ResultSet rs, String[] names,
         SessionImplementor sessionImplementor, Object owner)
               throws HibernateException, SQLException {
      if (DBIdUtil.isUuidTypeInDatabase()) {
         UUID value = (UUID) rs.getObject(names[0]);
         return value == null ? null : value.toString();
      } else {
         byte[] value = rs.getBytes(names[0]);
         return value == null ? null : fromBytes(value);
      }
   }

   /**
    * A null value is bound as a typed null that matches sqlTypes for the current mode.
    */
   @Override
   public void nullSafeSet(PreparedStatement st, Object value, int index,
         SessionImplementor sessionImplementor)
               throws HibernateException, SQLException {
      if (value == null) {
         if (DBIdUtil.isUuidTypeInDatabase()) {
            st.setNull(index, Types.OTHER);
         } else {
            st.setNull(index, Types.VARBINARY);
         }
         return;
      }
      if (!(value instanceof String)) {
         throw new HibernateException(value.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      String valueStr = (String) value;
      // In native mode an empty string is stored as NULL; in binary mode toBytes already maps it
      // to null.
      if (DBIdUtil.isUuidTypeInDatabase()) {
         if (StringUtils.isEmpty(valueStr)) {
            st.setNull(index, Types.OTHER);
         } else {
            st.setObject(index, UUID.fromString(valueStr));
         }
      } else {
         st.setBytes(index, toBytes(valueStr));
      }
   }

   /**
    * Because values are immutable, the original is returned and target is ignored.
    */
   @Override
   public Object replace(Object original, Object target, Object owner)
         throws HibernateException {
      if (original == null) {
         return null;
      }
      if (original instanceof String) {
         return original;
      } else {
         throw new HibernateException(original.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
   }

   @Override
   public Class<String> returnedClass() {
      return String.class;
   }

   /**
    * There is always exactly one column, typed by the same flag that the value methods consult.
    */
   @Override
   public int[] sqlTypes() {
      return DBIdUtil.isUuidTypeInDatabase() ? new int[] { Types.OTHER }
            : new int[] { Types.VARBINARY };
   }

}
