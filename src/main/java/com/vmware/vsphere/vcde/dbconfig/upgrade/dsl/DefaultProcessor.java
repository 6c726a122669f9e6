/*
 * Supplies the upgrade DSL's keyword and property processors. It combines the generic SQL
 * processor with the product-specific one in an AggregateProcessor and forwards both getters to
 * it.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade.dsl;

import com.vmware.upgrade.dsl.Processor;
import com.vmware.upgrade.dsl.sql.util.AgnosticSqlProcessor;
import com.vmware.upgrade.dsl.util.AggregateProcessor;

import groovy.lang.Closure;

import java.util.List;
import java.util.Map;

/**
 * Configures processors for the grammar keywords.
 *
 */
public class DefaultProcessor implements Processor {

  private final ProductSpecificProcessor productSpecificParser = new ProductSpecificProcessor();
  private final AgnosticSqlProcessor sqlProcessor;
  private final Processor delegate;

  public DefaultProcessor() {
    sqlProcessor = new AgnosticSqlProcessor();
    // Passed in this order, SQL processor first; any overlap between the two is settled by
    // AggregateProcessor.
    delegate = new AggregateProcessor(sqlProcessor, productSpecificParser);
  }

  @Override
  public Map<String, Closure<?>> getKeywordProcessors() {
    return delegate.getKeywordProcessors();
  }

  @Override
  public List<?> getPropertyProcessors() {
    return delegate.getPropertyProcessors();
  }
}
