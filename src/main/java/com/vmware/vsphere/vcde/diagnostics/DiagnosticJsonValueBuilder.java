package com.vmware.vsphere.vcde.diagnostics;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticJsonValueBuilder {
   private final Logger logger = LoggerHelper.getLogger(DiagnosticJsonValueBuilder.class);
   /**
    * Unit suffixes indexed by ordinal; a constant named BYTES would give "_Bytes". The array is
    * sized from Unit.values(), so a new Unit needs no change here.
    */
   static String[] unitSuffixs = new String[Unit.values().length];
   static {
      for (Unit u : Unit.values()) {
         String name = u.name();
         unitSuffixs[u.ordinal()] = new StringBuilder().append('_').append(
            name.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(
               name.substring(1).toLowerCase(Locale.ENGLISH)).toString();
      }
   }
   /**
    * build() returns this live object, so later add calls still modify anything already returned.
    */
   private JSONObject sample = new JSONObject();

   public JSONObject build() {
      return sample;
   }

   /**
    * Adds the name/value with the unit appended to the name.
    * 
    * @param name
    * @param unit
    * @param value
    */
   public DiagnosticJsonValueBuilder add(String name, Unit unit, int value) {
      try {
         // Validation runs only with assertions enabled; otherwise invalid names are stored as
         // given.
         assert (validateName(name)) : "Invalid metric name: " + name;
         // Key is name plus unit suffix, e.g. "latency" with BYTES would give "latency_Bytes".
         sample.put(getKey(name, unit), value);
      } catch (JSONException e) {
         // With assertions enabled this throws AssertionError. Otherwise the error is logged, the
         // entry is skipped and the builder keeps going.
         assert false : "Invalid inputs to method";
         logger.error(e, "Failed to generate diagnostic dump");
      }
      return this;
   }

   /**
    * Adds the name/value with the unit appended to the name.
    * 
    * @param name
    * @param unit
    * @param value
    */
   public DiagnosticJsonValueBuilder add(String name, Unit unit, long value) {
      try {
         assert (validateName(name)) : "Invalid metric name: " + name;
         sample.put(getKey(name, unit), value);
      } catch (JSONException e) {
         assert false : "Invalid inputs to method";
         logger.error(e, "Failed to generate diagnostic dump");
      }
      return this;
   }

   /**
    * Adds a name/json blob.
    * 
    * @param name
    * @param nested
    */
   public DiagnosticJsonValueBuilder add(String name, JSONObject nested) {
      try {
         assert (validateName(name)) : "Invalid metric name: " + name;
         // Nested objects get no unit suffix.
         sample.put(name, nested);
      } catch (JSONException e) {
         assert false : "Invalid inputs to method";
         logger.error(e, "Failed to generate diagnostic dump");
      }
      return this;
   }

   /**
    * Adds a list of values This appends _List after the specified name.
    * 
    * @param name
    * @param list
    */
   public DiagnosticJsonValueBuilder add(String name, List<String> list) {
      try {
         assert (validateName(name)) : "Invalid metric name: " + name;
         // "calls" is stored as "calls_List".
         sample.put(new StringBuilder().append(name).append("_List").toString(), list);
      } catch (JSONException e) {
         assert false : "Invalid inputs to method";
         logger.error(e, "Failed to generate diagnostic dump");
      }
      return this;
   }

   /**
    * Get the key for the provided name and unit.
    * 
    * @param name
    * @param unit
    * @return
    */
   public static String getKey(String name, Unit unit) {
      return new StringBuilder().append(name).append(unitSuffixs[unit.ordinal()]).toString();
   }
   
   
   /**
    * Validate that the name contains no '.' char's and no white spaces
    * 
    * @param name
    * @return
    */
   private boolean validateName(String name) {
      // Only '.' and ' ' are rejected, along with null; tabs and other whitespace pass.
      if (name == null || name.indexOf('.') != -1
            || name.indexOf(' ') != -1) {
         return false;
      }
      return true;
   }
}
