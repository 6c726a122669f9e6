// Stand-in for the upgrade framework's AggregateProcessor: the keywords and properties of several
// processors together.
package com.vmware.upgrade.dsl.util;

import com.vmware.upgrade.dsl.Processor;

import groovy.lang.Closure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The keywords and properties of several processors together, in the order given.
 */
public class AggregateProcessor implements Processor {

   private final Processor[] processors;

   public AggregateProcessor(Processor... processors) {
      this.processors = processors;
   }

   @Override
   public Map<String, Closure<?>> getKeywordProcessors() {
      Map<String, Closure<?>> keywords = new LinkedHashMap<>();
      for (Processor processor : processors) {
         keywords.putAll(processor.getKeywordProcessors());
      }
      return keywords;
   }

   @Override
   public List<?> getPropertyProcessors() {
      List<Object> properties = new ArrayList<>();
      for (Processor processor : processors) {
         properties.addAll(processor.getPropertyProcessors());
      }
      return properties;
   }
}
