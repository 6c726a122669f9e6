package com.vmware.vsphere.vcde.persist;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CloudURI {
   
   /**
    * Accepts only URIs of the form urn:uuid:<uuid>. Any other scheme or prefix throws
    * IllegalArgumentException, and UUID.fromString throws the same for a malformed UUID.
    */
   public static UUID toUuid(URI snowflakeUri) {
      final String SCHEME = "urn";
      final String SCHEME_SPECIFIC = "uuid:";
      
      String scheme = snowflakeUri.getScheme();
      
      if (scheme != null && scheme.equals(SCHEME)) {
         String schemeSpecificPart = snowflakeUri.getSchemeSpecificPart();
         
         if (schemeSpecificPart != null && schemeSpecificPart
                  .startsWith(SCHEME_SPECIFIC)) {
            // There are no querying parameters in uuid URNs.
            // So, don't get the parameters.
            String uuid = schemeSpecificPart
                     .substring(SCHEME_SPECIFIC.length());
            return UUID.fromString(uuid);
         }
      }

      throw new IllegalArgumentException("URI must be prefixed with " + SCHEME
               + ":" + SCHEME_SPECIFIC + ", got " + snowflakeUri);
   }
      
   public static URI from(UUID uuid) {
      try {
         // A UUID string holds only hex digits and hyphens, so the exception is not expected here;
         // it is rethrown unchecked. toUuid reads this form back.
         return new URI("urn", "uuid:" + uuid.toString(), null);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
   }
   
   /**
    * Returns a stringified form of eid, that is suitable for ser/de to/from
    * Vapi Structs.
    */
   public static String toVapiId(URI eid) {
      // fromVapiId reverses this conversion.
      return eid.toString();
   }
   
   /** Returns an eid from its vapi stringified form */
   public static URI fromVapiId(String vapiId) {
      // URI.create throws IllegalArgumentException on a malformed string, so one bad id aborts the
      // whole fromVapiIds call.
      return URI.create(vapiId);
   }
   
   /**
    * Returns a list of vapi-ids of the specified eid's
    *
    * @param eids the list of eid's to be converted to vapi-ids
    * @return List of stringified vapi ids
    */
   public static List<String> toVapiIds(List<URI> eids) {
      // Output keeps input order. A null list throws NullPointerException at size().
      List<String> vcids = new ArrayList<String>(eids.size());
      for (URI eid : eids) {
         vcids.add(CloudURI.toVapiId(eid));
      }
      return vcids;
   }
   
   /**
    * Returns list of eid's based on their vapi-ids.
    *
    * Conversion cannot be performed if the vapi id has an error
    * @param vcids List of vapi stringified eid's
    * @return List of eid's
    */
   public static List<URI> fromVapiIds(List<String> vcids) {
      List<URI> eids = new ArrayList<URI>(vcids.size());
      for (String vcId : vcids) {
         URI eid = CloudURI.fromVapiId(vcId);
         eids.add(eid);
      }
      return eids;
   }
}
