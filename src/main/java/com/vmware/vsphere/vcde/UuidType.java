/*
 * Persists java.util.UUID properties in one id column. The column is native (Types.OTHER) or
 * binary (Types.VARBINARY) depending on DBIdUtil.isUuidTypeInDatabase(), which each method checks
 * afresh. In binary mode, reads and writes pass through DBIdUtil.fromBytes and toBytes; in native
 * mode the UUID goes to and from JDBC unchanged. The null and type checks reject non-UUID values
 * with HibernateException, and null values become typed SQL NULLs.
 */
package com.vmware.vsphere.vcde;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Maps a java.util.UUID to a native UUID column or to a binary column,
 * depending on the column type used in the database.
 */

public class UuidType implements UserType {

   /**
    * Appended to the rejected value's class name to form each HibernateException message.
    */
   private static final String CAST_EXCEPTION_TEXT = " cannot be cast to a java.util.UUID.";

   public static final String CLASS_NAME = "com.vmware.vsphere.vcde.UuidType";

   /**
    * In native mode the cached UUID is rebuilt through its text, giving an equal but separate
    * instance; a cached value of the wrong kind yields null.
    */
   @Override
   public Object assemble(Serializable cached, Object owner) throws HibernateException {
      if (DBIdUtil.isUuidTypeInDatabase()) {
         if (!(cached instanceof UUID))
            return null;
         return UUID.fromString(((UUID) cached).toString());
      } else {
         if (!(cached instanceof byte[]))
            return null;
         return DBIdUtil.fromBytes((byte[]) cached);
      }
   }

   /**
    * UUID is immutable, so the value itself is returned once its type is confirmed.
    */
   @Override
   public Object deepCopy(Object value) throws HibernateException {
      if (value == null)
         return value;
      if (!(value instanceof UUID))
         throw new HibernateException(value.getClass().toString() + CAST_EXCEPTION_TEXT);
      return value;
   }

   /**
    * A UUID is Serializable and is cached as is in native mode; in binary mode the cached form is
    * its byte array, and a non-UUID value throws ClassCastException.
    */
   @Override
   public Serializable disassemble(Object value) throws HibernateException {
      return DBIdUtil.isUuidTypeInDatabase() ? (UUID) value
            : DBIdUtil.toBytes((UUID) value);
   }

   /**
    * The type checks come after the null checks, so a UUID compared with a non-UUID throws instead
    * of returning false.
    */
   @Override
   public boolean equals(Object x, Object y) throws HibernateException {
      if (x == null && y == null) {
         return true;
      }
      if (x == null || y == null) {
         return false;
      }
      if (!(x instanceof UUID)) {
         throw new HibernateException(x.getClass().toString() + CAST_EXCEPTION_TEXT);
      }
      if (!(y instanceof UUID)) {
         throw new HibernateException(y.getClass().toString() + CAST_EXCEPTION_TEXT);
      }
      return x.equals(y);
   }

   /**
    * Null fails the instanceof test, and its getClass call then throws NullPointerException.
    */
   @Override
   public int hashCode(Object x) throws HibernateException {
      if (!(x instanceof UUID)) {
         throw new HibernateException(x.getClass().toString() + CAST_EXCEPTION_TEXT);
      }
      return x.hashCode();
   }

   @Override
   public boolean isMutable() {
      return false;
   }

   /**
    * In native mode the driver's object is returned without a cast or check, so its type depends
    * on the driver.
    */
   @Override
   public Object nullSafeGet(ResultSet rs, String[] names,
         SessionImplementor sessionImplementor, Object owner)
               throws HibernateException, SQLException {
      if (DBIdUtil.isUuidTypeInDatabase()) {
         return rs.getObject(names[0]);
      } else {
         byte[] value = rs.getBytes(names[0]);
         return value == null ? null : DBIdUtil.fromBytes(value);
      }
   }

   /**
    * A null value is bound as a typed null that matches sqlTypes.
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
      if (!(value instanceof UUID)) {
         throw new HibernateException(value.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      if (DBIdUtil.isUuidTypeInDatabase()) {
         st.setObject(index, value);
      } else {
         st.setBytes(index, DBIdUtil.toBytes((UUID) value));
      }
   }

   /**
    * Returns a fresh UUID equal to the original, made by parsing its text; target is ignored.
    */
   @Override
   public Object replace(Object original, Object target, Object owner)
         throws HibernateException {
      if (original == null) {
         return null;
      }
      if (!(original instanceof UUID)) {
         throw new HibernateException(original.getClass().toString() + CAST_EXCEPTION_TEXT);
      }
      return UUID.fromString(original.toString());
   }

   @Override
   public Class<UUID> returnedClass() {
      return UUID.class;
   }

   /**
    * Returns a single column type chosen by the same flag as the value methods.
    */
   @Override
   public int[] sqlTypes() {
      return DBIdUtil.isUuidTypeInDatabase() ? new int[] { Types.OTHER }
            : new int[] { Types.VARBINARY };
   }

}
