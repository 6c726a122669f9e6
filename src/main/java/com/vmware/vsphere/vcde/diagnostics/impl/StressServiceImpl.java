/*
 * Holds string-valued stress settings and named run jobs, reachable both through async vAPI
 * methods, which end by setting a null or looked-up result on the context, and through direct
 * calls. registerSetting stores a one-String-argument constructor per key. testValue builds a
 * throwaway instance with it to validate each write, and get(String) builds the typed value on
 * read. set and setAll then notify the setting listeners for each key, while run calls the run
 * listeners registered under the job key. The first context refresh snapshots the settings as
 * defaults, which reset restores.
 */
package com.vmware.vsphere.vcde.diagnostics.impl;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vsphere.vcde.diagnostics.StressService;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Implementation of {@link StressService}.
 * <p>
 * The settings present when the application context is first refreshed are kept as the
 * defaults that {@link #reset()} restores.
 */
public class StressServiceImpl implements StressService, ApplicationListener<ContextRefreshedEvent> {
   private static final Logger logger = LoggerHelper.getLogger(StressServiceImpl.class
         .getName());

   private final Map<String, String> defaultSettings = new ConcurrentHashMap<>();

   private final Map<String, String> settings = new ConcurrentHashMap<>();

   /**
    * Maps each registered key to the one-String-argument constructor of its value type; a key
    * without an entry is treated as a plain String and is not validated.
    */
   private Map<String, Constructor<?>> converterConstructors = new ConcurrentHashMap<>();

   private Map<String, Collection<SettingListener>> settingListeners =
         new ConcurrentHashMap<>();

   private Map<String, Collection<RunListener>> runListeners = new ConcurrentHashMap<>();

   /**
    * Guards lookups and creation of listener collections. Iteration in notifyListeners and run
    * happens after the lock is released, over copy-on-write lists that registration may change
    * meanwhile.
    */
   private final Object lock = new Object();

   /**
    * {@inheritDoc}.
    */
   public void set(String key, String value, AsyncContext<Void> asyncContext) {
      set(key, value);
      asyncContext.setResult(null);
   }

   public void set(String key, String value) {
      // Validation comes first, so a value that fails conversion throws before the map changes and
      // no listener is called.
      testValue(key, value);
      this.settings.put(key, value);
      notifyListeners(key, value);
   }

   private void notifyListeners(String key, String value) {
      Collection<SettingListener> listeners;
      synchronized (this.lock) {
         // A key with no listener list, such as one stored through set without registerSetting, is
         // stored without any notification.
         listeners = this.settingListeners.get(key);
         if (listeners == null) {
            return;
         }
      }

      for (SettingListener listener : listeners) {
         try {
            listener.settingChanged(key, value);
         } catch (Exception t) {
            logger.error(t, "Failed to notify setting listener: key={0}, value={1}",
                  key, value);
         }
      }
   }

   /**
    * {@inheritDoc}.
    */
   public void setAll(Map<String, String> settings, AsyncContext<Void> asyncContext) {
      // Every value is checked before any is stored, so one bad entry, for example "x" under an
      // Integer key, rejects the whole map and leaves settings untouched.
      for (Map.Entry<String, String> setting : settings.entrySet()) {
         testValue(setting.getKey(), setting.getValue());
      }
      this.settings.putAll(settings);
      // Notification starts only after the whole batch is stored, so a listener that reads another
      // key already sees its new value.
      for (Map.Entry<String, String> setting : settings.entrySet()) {
         notifyListeners(setting.getKey(), setting.getValue());
      }
      asyncContext.setResult(null);
   }

   /**
    * {@inheritDoc}.
    */
   public void get(String key, AsyncContext<String> asyncContext) {
      // An unknown key gives a null result, as in get(String).
      asyncContext.setResult(this.settings.get(key));
   }

   /**
    * {@inheritDoc}.
    */
   public void getAll(AsyncContext<Map<String, String>> asyncContext) {
      // The wrapper is a read-only view of the live map, so later set or reset calls show through
      // it.
      asyncContext.setResult(Collections.unmodifiableMap(this.settings));
   }

   /**
    * {@inheritDoc}.
    */
   public void run(String key, Map<String, String> arguments,
         AsyncContext<Void> asyncContext) {
      logger.debug("Run job {0} with arguments {1}...", key, arguments);
      // Jobs exist only as run listeners; a key with no list or an empty list is reported as
      // NotFound. A listener that throws ends the loop, so later listeners are skipped and no
      // result is set.
      Collection<RunListener> listenersForKey = this.runListeners.get(key);
      if (listenersForKey != null && !listenersForKey.isEmpty()) {
         for (RunListener runListener : listenersForKey) {
            logger.trace("Invoking listener {0}...", runListener);
            runListener.run(key, arguments);
            logger.trace("Invoked listener {0}", runListener);
         }
         logger.debug("Ran job {0} with arguments {1}", key, arguments);
         asyncContext.setResult(null);
      } else {
         logger.warn("No such job {0}", key);
         throw new NotFound();
      }
   }

   /**
    * {@inheritDoc}.
    */
   public void reset(AsyncContext<Void> asyncContext) {
      reset();
      asyncContext.setResult(null);
   }

   /**
    * {@inheritDoc}.
    */
   public void reset() {
      // Keys absent from the defaults are dropped, then default values overwrite the rest; with
      // settings {a=1, b=2} and defaults {a=0}, unknownKeys is {b} and settings end as {a=0}. No
      // listener is called for these changes.
      Set<String> unknownKeys = new HashSet<>(this.settings.keySet());
      unknownKeys.removeAll(this.defaultSettings.keySet());
      this.settings.keySet().removeAll(unknownKeys);
      this.settings.putAll(this.defaultSettings);
   }

   private void testValue(String key, String value) {
      Constructor<?> constructor = this.converterConstructors.get(key);
      if (constructor == null) {
         return; // a String
      }
      try {
         // Integer's String constructor accepts "12", while "x" throws inside it, arrives as
         // InvocationTargetException and becomes a RuntimeException naming the target type.
         constructor.newInstance(value);
      } catch (InstantiationException | IllegalAccessException
            | IllegalArgumentException | InvocationTargetException e) {
         throw new RuntimeException("Value " + value + " cannot be converted to "
               + constructor.getDeclaringClass().getName());
      }
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public <T> void registerSetting(String key, T initialValue, Class<? extends T> valueType) {
      Constructor<?> constructor;
      try {
         // A null valueType falls back to String's own constructor, which accepts any value.
         if (valueType == null) {
            constructor = String.class.getConstructor(String.class);
         } else {
            constructor = valueType.getConstructor(String.class);
         }
      } catch (NoSuchMethodException | SecurityException e) {
         throw new RuntimeException("No constructor with one-arg String type: "
               + valueType);
      }
      this.converterConstructors.put(key, constructor);
      // The constructor must be stored before this test, because testValue looks it up from the
      // map; the value is kept in its toString form.
      testValue(key, initialValue.toString());
      this.settings.put(key, initialValue.toString());
      synchronized (this.lock) {
         this.settingListeners.put(key, new CopyOnWriteArrayList<>());
      }
   }

   private <T> void registerListener(Map<String, Collection<T>> listenerMap, String key,
         T listener) {
      synchronized (this.lock) {
         Collection<T> listeners = listenerMap.get(key);

         // The list is created under the lock, so two first registrations for one key share one
         // list instead of one replacing the other.
         if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            listenerMap.put(key, listeners);
         }
         listeners.add(listener);
      }
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void registerListener(String key, SettingListener listener) {
      registerListener(this.settingListeners, key, listener);
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void registerListener(String key, RunListener listener) {
      registerListener(this.runListeners, key, listener);
   }

   /**
    * {@inheritDoc}.
    */
   @SuppressWarnings("unchecked")
   @Override
   public <T> T get(String key) {
      String value = this.settings.get(key);
      Constructor<?> constructor = this.converterConstructors.get(key);
      if (constructor == null) {
         // Unregistered keys return the raw stored String, or null when the key is absent.
         return (T)value; // a String
      }
      try {
         return (T)constructor.newInstance(value);
      } catch (InstantiationException | IllegalAccessException
            | IllegalArgumentException | InvocationTargetException e) {
         // Stored values passed testValue on the way in, so conversion is expected to succeed;
         // with assertions off a failure yields null.
         assert (false) : "Could not create value from string";
         return null;
      }
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public boolean isRegistered(String key) {
      return this.settings.containsKey(key);
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void onApplicationEvent(ContextRefreshedEvent event) {
      // Defaults are captured once, at the first refresh that finds settings non-empty; any later
      // refresh leaves them unchanged.
      if (!this.defaultSettings.isEmpty()) {
         return;
      }
      this.defaultSettings.putAll(this.settings);
   }
}
