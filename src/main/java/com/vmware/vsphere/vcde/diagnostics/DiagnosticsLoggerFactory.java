/*
 * Hands out one shared DiagnosticsLogger per key built from a component's MBean name and optional
 * sub-component names, caching each new logger and registering it with DiagnosticsValueCollector.
 * While diagnostics are switched off, every lookup gets the single shared no-op logger and nothing
 * is created or cached. clearLogger removes and unregisters every cached logger under a key
 * prefix. All state lives in the one static instance.
 */
package com.vmware.vsphere.vcde.diagnostics;

import com.vmware.vsphere.vcde.diagnostics.impl.DiagnosticsLoggerImpl;
import com.vmware.vsphere.vcde.diagnostics.impl.DiagnosticsValueCollector;
import com.vmware.vsphere.vcde.diagnostics.impl.DisabledDiagnosticLoggerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Creates and caches diagnostics loggers, keyed by component type and
 * sub-component names. When diagnostics are disabled a no-op logger is
 * returned.
 */
public class DiagnosticsLoggerFactory {
  // Global singleton instance
  private static final DiagnosticsLoggerFactory instance =
          new DiagnosticsLoggerFactory();
  private static final DiagnosticsLogger disabledLogger =
          new DisabledDiagnosticLoggerImpl();

  public static final String DELIMITER = ":";
  /**
   * Starts enabled; loggers cached before disabling stay in the map and are handed out again once
   * diagnostics are re-enabled.
   */
  private final AtomicBoolean diagnosticsEnabled = new AtomicBoolean(true);
  // loggers keyed by the delimited component path
  private final ConcurrentMap<String, DiagnosticsLogger> loggers = 
      new ConcurrentHashMap<String, DiagnosticsLogger> ();

  public static DiagnosticsLoggerFactory getInstance() {
    assert instance != null;
    return instance;
  }

  private DiagnosticsLoggerFactory() {
  }

  /**
   * @param componentType
   * @return return MBean logger
   */
  public DiagnosticsLogger getLogger(ComponentType componentType) {
    return getOrCreateLogger(getLoggerKey(componentType));
  }

  /**
   * @param componentType
   * @param componentInstanceId
   *           sub-component name
   * @return MBean logger
   */
  public DiagnosticsLogger getLogger(ComponentType componentType,
          String componentInstanceId) {
    return getOrCreateLogger(getLoggerKey(componentType, componentInstanceId));
  }

  /**
   * @param componentType
   * @param componentCategory
   * @param componentInstanceId
   *           sub-component name
   * @return MBean logger
   */
  public DiagnosticsLogger getLogger(ComponentType componentType,
          String componentCategory, String componentInstanceId) {
    
      return getOrCreateLogger(getLoggerKey(componentType, componentCategory, 
          componentInstanceId));
  }

  /**
   * @param componentType
   * @param componentCategory
   * @param componentCategory2
   * @param componentInstanceId
   *           sub-component name
   * @return MBean logger
   */
  public DiagnosticsLogger getLogger(ComponentType componentType,
          String componentCategory, String componentCategory2,
          String componentInstanceId) {
    
    return getOrCreateLogger(getLoggerKey(componentType, componentCategory,
        componentCategory2, componentInstanceId));  
  }

  public void clearLogger(ComponentType componentType) {
    clearLoggerWithPrefix(componentType.getMBeanName());
  }

  public void clearLogger(ComponentType componentType, String componentId) {
    clearLoggerWithPrefix(componentType.getMBeanName() + DELIMITER + componentId);
  }

  private void clearLoggerWithPrefix(String prefixKey) {
    // Appending the delimiter makes the match stop at a name boundary: clearing VApiCalls with id
    // foo uses prefix VApiCalls:foo:, which removes VApiCalls:foo: and VApiCalls:foo:bar: but not
    // VApiCalls:foobar:. Clearing EXTERNAL_SERVICES also reaches SSO loggers, whose keys start
    // with ExternalServices:SSO:.
    String prefix = new StringBuilder().append(prefixKey).append(DELIMITER).toString();
          
    List<String> keysToDelete = new ArrayList<String>();
    // Keys are gathered first and removed in a second pass; each logger is unregistered from the
    // collector before it leaves the map.
    for (String key : loggers.keySet()) {
      if (key.startsWith(prefix)) {
        keysToDelete.add(key);
      }
    }
    for ( String key : keysToDelete ) {
      DiagnosticsValueCollector.getInstance().unregister(loggers.get(key));
      loggers.remove(key);
    }
  }

  public DiagnosticsLogger getOrCreateLogger(String key) {
    if (!isDiagnosticsEnabled()) {
      return disabledLogger;
    } else {
      DiagnosticsLogger logger = loggers.get(key);
      if (logger == null) {
        DiagnosticsLoggerImpl newLogger = new DiagnosticsLoggerImpl(key);
        // putIfAbsent settles a race between threads creating the same key: only the thread whose
        // logger was stored registers it, so each key is registered once and the other threads use
        // the stored logger.
        DiagnosticsLogger old = loggers.putIfAbsent(key, newLogger);
        if (old == null) {
          DiagnosticsValueCollector.getInstance().register(newLogger);
          logger = newLogger;
        } else {
          logger = old;
        }
      }
      return logger;
    }
  }

  public boolean isDiagnosticsEnabled() {
    return diagnosticsEnabled.get();
  }

  public synchronized void setDiagnosticsEnabled(boolean isEnabled) {
    diagnosticsEnabled.set(isEnabled);
  }

  /**
   * Every part is followed by the delimiter, so getLogger(API_CALLS, "foo") gives key
   * VApiCalls:foo: and getLogger(API_CALLS) gives VApiCalls:.
   */
  private String getLoggerKey(ComponentType componentType, String... subComponents) {
    StringBuilder builder = new StringBuilder();
    builder.append(componentType.getMBeanName()).append(DELIMITER);
    for (String subComponent : subComponents) {
      builder.append(subComponent).append(DELIMITER);
    }
    return builder.toString();
  }
}
