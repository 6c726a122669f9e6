// Stand-in for the upgrade framework's DSL Processor: the keywords and properties a manifest may use.
package com.vmware.upgrade.dsl;

import groovy.lang.Closure;

import java.util.List;
import java.util.Map;

/**
 * The keywords and properties an upgrade manifest may use.
 */
public interface Processor {

   /**
    * @return the closure that handles each keyword, by keyword
    */
   Map<String, Closure<?>> getKeywordProcessors();

   List<?> getPropertyProcessors();
}
