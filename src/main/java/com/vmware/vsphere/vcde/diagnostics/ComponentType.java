/*
 * Names the diagnostic components, each carrying the MBean name used in its logger keys. Constants
 * with a root component report a colon-joined name under that root, so DB_ACCESS reads as
 * Database:DbAccess and SSO as ExternalServices:SSO, which lets prefix-based clearing of a root
 * also reach its children.
 */
package com.vmware.vsphere.vcde.diagnostics;

public enum ComponentType {
   API_CALLS("VApiCalls"),
   METHOD_CALLS("MethodCalls"),
   DATABASE_STATS("Database"),
   ACTIVITY_FRAMEWORK("Activity"),
   EXTERNAL_SERVICES("ExternalServices"),
   INTERNAL_SERVICES("InternalServices"),
   DB_ACCESS("DbAccess", DATABASE_STATS),
   SSO("SSO", EXTERNAL_SERVICES),
   VC_ACCESS("VcCalls", EXTERNAL_SERVICES),
   AUTHZ_ACCESS("Authz", EXTERNAL_SERVICES), 
   TAGGING_SERVICE("TaggingService", EXTERNAL_SERVICES),
   PROPERTY_COLLECTOR("PropertyCollector", EXTERNAL_SERVICES),
   AUTHORIZATION_SERVICE("AuthorizationService", EXTERNAL_SERVICES),
   TS("TransferService", INTERNAL_SERVICES),
   PBM("PBM", INTERNAL_SERVICES),
   CLS("ContentLibrary", INTERNAL_SERVICES),
   VDC("VirtualDataCenter", INTERNAL_SERVICES),
   PERSISTENCE("Persistence", INTERNAL_SERVICES),
   USER_SESSIONS("Session", INTERNAL_SERVICES),
   IS_PUBLISHING("IsPublishing", INTERNAL_SERVICES),
   DATA_PROVIDER("DataProvider", INTERNAL_SERVICES),
   BACKGROUND_JOBS("Jobs", INTERNAL_SERVICES),
   VLSI_OPERATIONS("Vlsi", INTERNAL_SERVICES),
   LICENSING_ACCESS("Licensing", INTERNAL_SERVICES), 
   THREAD_POOL_EXECUTOR("ThreadPoolExecutor", INTERNAL_SERVICES),
   BACKGROUND_EXECUTOR("BackgroundExecutor", INTERNAL_SERVICES),
   API_CALL_PROFILE("VApiCallsProfile", INTERNAL_SERVICES),
   ;
   
   private String mBeanName;
   /**
    * Null for the top-level constants built with the one-argument constructor.
    */
   private ComponentType rootComponent;
   private ComponentType(String mBeanName)
   {
      this.mBeanName = mBeanName;
   }
   
   private ComponentType(String mBeanName, ComponentType rootComponent)
   {
      this.mBeanName = mBeanName;
      this.rootComponent = rootComponent;
   }

   public String getMBeanName()
   {
      // Recursing through the root's own getMBeanName would also prefix any deeper ancestors.
      if(rootComponent != null) {
         return new StringBuilder().append(rootComponent.getMBeanName()).append(":").append(mBeanName).toString();
      }
      return mBeanName;
   }

   @Override
   public String toString()
   {
      // Returns the full MBean name rather than the constant name, so string concatenation yields
      // VApiCalls, not API_CALLS.
      return getMBeanName();
   }
}
