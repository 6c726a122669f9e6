package com.vmware.vsphere.vcde.diagnostics;

import java.util.Map;

/**
 * Utility to allow runtime configuration of "stress" harnesses for testing scenarios.
 * <p>
 * Stress options encompass both runnable activity as well as configurable settings.  The former case is suitable
 * when a particular action is var-arged and suitable only once, and the latter is suitable to explicit
 * asynchronous activities that use a common scheduling mechanism and/or functional intercepts.
 * <p>
 * Examples of stress options that would fall into the former include resetting sequence ids, initiating
 * a compaction, etc.  Examples of stress options that include listener callbacks include setting retry behavior,
 * exception firehoses, etc...
 */
public interface StressService {
		
	/**
	 * Interface to be implemented to hook up listeners that will be notified when various
	 * ad-hoc "stress" operations are initiated by clients.
	 */
	public static interface RunListener {
		
		/**
		 * Put in initiation method here.
		 * @param options options for the specific execution passed by the caller.
		 */
		void run(String name, Map<String,String> options);
	}
	
	/**
	 * Interface to be implemented to hook up listeners to runtime settings
	 */
	public static interface SettingListener {
		
		/**
		 * Notification that the setting value has changed
		 * @param value
		 */
		void settingChanged(String name, String value);
	}
	
	/**
	 * Register a setting option and its default value
	 * @param name
	 * @param defaultValue 
	 */
	<T> void registerSetting(String name, T defaultValue, Class<? extends T> expectedType);
	
	/**
	 * Register a listener to be notified when the runtime execution of the name property.
	 * @param name the name of the key associated with the execution listener
	 * @param listener
	 */
	void registerListener(String name, StressService.RunListener listener);
	
	/**
	 * Register a listener to be notified when runtime settings change for the named configuration item.
	 * This api doesn't support changing the "type" of the setting, but one could develop a listener class
	 * that does.
	 * @param name the name of the key associated with the setting listener 
	 * @param listener
	 */
	void registerListener(String name, StressService.SettingListener listener);
	
	/**
	 * Return the runtime value of a particular setting previously registered.
	 * @param name
	 * @return
	 */
	<T> T get(String name);
	
	/**
	 * Return whether a setting is registered.
	 * @param name
	 * @return
	 */
	boolean isRegistered(String name);
}
