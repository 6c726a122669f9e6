/*
 * Stores URIs that carry a UUID in one id column, either native (Types.OTHER) or binary
 * (Types.VARBINARY), as chosen by DBIdUtil.isUuidTypeInDatabase() on each call. On writes,
 * disassemble and nullSafeSet pull the UUID out of the URI with DBIdUtil.getUuid and then store it
 * directly or as bytes. On reads, nullSafeGet and assemble build a URI from the UUID's canonical
 * text alone. So a URI read back can differ from the one stored unless that URI's text was already
 * in the canonical form.
 */
package com.vmware.vsphere.vcde;

import java.io.Serializable;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Maps a URI carrying a UUID to a native UUID column or to a binary column,
 * depending on the column type used in the database.
 */
public class UuidUriType implements UserType {

   /**
    * Equals this class's own fully qualified name.
    */
   public static final String CLASS_NAME =
         "com.vmware.vsphere.vcde.UuidUriType";

   /**
    * Appended to the rejected value's class name to form each HibernateException message.
    */
   private static final String CAST_EXCEPTION_TEXT =
         " cannot be cast to a java.net.URI.";

   /**
    * Decodes the bytes into a UUID, then parses its text as a URI, so for example the result's
    * whole text is "123e4567-e89b-12d3-a456-426614174000".
    */
   private URI fromBytes(byte[] data) {
      return URI.create(DBIdUtil.fromBytes(data).toString());
   }

   /**
    * A cached value of the wrong kind for the current mode yields null; otherwise a URI is rebuilt
    * from the UUID text.
    */
   @Override
   public Object assemble(Serializable cached, Object owner)
         throws HibernateException {
      if (DBIdUtil.isUuidTypeInDatabase()) {
         if (!(cached instanceof UUID)) {
            return null;
         }
         return URI.create(((UUID) cached).toString());
      } else {
         if (!(cached instanceof byte[])) {
            return null;
         }
         return fromBytes((byte[]) cached);
      }
   }

   /**
    * URI is immutable, so once its type is checked the value itself is returned.
    */
   @Override
   public Object deepCopy(Object value) throws HibernateException {
      if (value == null) {
         return value;
      }
      if (!(value instanceof URI)) {
         throw new HibernateException(value.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      return value;
   }

   /**
    * Unlike the write path, null is not handled first, so a null value throws NullPointerException
    * from getClass.
    */
   @Override
   public Serializable disassemble(Object value) throws HibernateException {
      if (!(value instanceof URI)) {
         throw new HibernateException(value.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      UUID uuid = DBIdUtil.getUuid((URI) value);
      return DBIdUtil.isUuidTypeInDatabase() ? uuid : DBIdUtil.toBytes(uuid);
   }

   /**
    * Uses URI.equals on the stored objects rather than comparing the UUIDs taken from them.
    */
   @Override
   public boolean equals(Object x, Object y) throws HibernateException {
      if (x == null && y == null) {
         return true;
      }
      if (x == null || y == null) {
         return false;
      }
      if (!(x instanceof URI)) {
         throw new HibernateException(x.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      if (!(y instanceof URI)) {
         throw new HibernateException(y.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      return x.equals(y);
   }

   /**
    * Null fails the instanceof test, and its getClass call then throws NullPointerException.
    */
   @Override
   public int hashCode(Object x) throws HibernateException {
      if (!(x instanceof URI)) {
         throw new HibernateException(x.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      return x.hashCode();
   }

   @Override
   public boolean isMutable() {
      return false;
   }

   /**
    * In native mode the driver's object is converted through its toString without a cast, so the
    * URI reflects that text.
    */
   @Override
   public Object nullSafeGet(ResultSet rs, String[] names,
         SessionImplementor sessionImplementor, Object owner)
               throws HibernateException, SQLException {
      if (DBIdUtil.isUuidTypeInDatabase()) {
         Object id = rs.getObject(names[0]);
         return id != null ? URI.create(id.toString()) : null;
      } else {
         byte[] value = rs.getBytes(names[0]);
         return value == null ? null : fromBytes(value);
      }
   }

   /**
    * A null value becomes a typed SQL NULL that matches sqlTypes.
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
      if (!(value instanceof URI)) {
         throw new HibernateException(value.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      // Only the UUID derived from the URI is stored; the rest of the URI's text is not kept.
      UUID uuid = DBIdUtil.getUuid((URI) value);
      if (DBIdUtil.isUuidTypeInDatabase()) {
         st.setObject(index, uuid);
      } else {
         st.setBytes(index, DBIdUtil.toBytes(uuid));
      }
   }

   /**
    * Returns a new URI parsed from the original's text; target is ignored.
    */
   @Override
   public Object replace(Object original, Object target, Object owner)
         throws HibernateException {
      if (original == null) {
         return null;
      }
      if (!(original instanceof URI)) {
         throw new HibernateException(original.getClass().toString()
               + CAST_EXCEPTION_TEXT);
      }
      return URI.create(original.toString());
   }

   @Override
   public Class<URI> returnedClass() {
      return URI.class;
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
