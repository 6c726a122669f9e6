package com.vmware.vsphere.vcde.dbconfig.upgrade.dsl;

import com.vmware.upgrade.dsl.Processor;

import groovy.lang.Closure;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Configures processors for the keywords of this product. The product's manifest needs none
 * beyond the database-agnostic ones.
 *
 */
public class ProductSpecificProcessor implements Processor {

  @Override
  public Map<String, Closure<?>> getKeywordProcessors() {
    return Collections.emptyMap();
  }

  @Override
  public List<?> getPropertyProcessors() {
    return Collections.emptyList();
  }
}
