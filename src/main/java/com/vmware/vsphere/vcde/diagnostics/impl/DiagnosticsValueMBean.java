/*
 * Exposes one diagnostic value provider as a read-only JMX dynamic MBean. register and unregister
 * derive the ObjectName from the provider name. Every attribute read calls the provider afresh and
 * flattens its JSON into a map of leaf keys to values, so JMX clients see current values and the
 * attribute set can change between calls. Writes are rejected, and invoke only forwards to the two
 * read methods.
 */
package com.vmware.vsphere.vcde.diagnostics.impl;

import com.vmware.vsphere.vcde.diagnostics.DiagnosticValueProvider;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsValueMBean implements DynamicMBean {

	private static final String DELIMITER_REGEXP = ":";
	private static final Logger logger = LoggerHelper.getLogger(DiagnosticsValueMBean.class);
	private DiagnosticValueProvider provider;

	private DiagnosticsValueMBean(final DiagnosticValueProvider provider) {
		this.provider = provider;
	}

	/**
	 * Registration failures, such as a name already in use, are logged rather than thrown, so the
	 * caller carries on without that MBean.
	 */
	public static void register(MBeanServer mBeanServer, String domain, DiagnosticValueProvider provider) {
		try {
			DiagnosticsValueMBean mbean = new DiagnosticsValueMBean(provider);
			mBeanServer.registerMBean(mbean, getMBeanName(domain, provider));

		} catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
			logger.error(e, "Failed to register mbean for provider: {0}", provider.getProviderName());
		}
	}

	static void unregister(MBeanServer mBeanServer, String domain, DiagnosticValueProvider provider) {
		try {
			mBeanServer.unregisterMBean(getMBeanName(domain, provider));
		} catch (MBeanRegistrationException | InstanceNotFoundException e) {
			logger.error("Failed to unregister mbean: {0} for provider: {1}", getMBeanName(domain, provider), provider.getProviderName());
		}
	}

	private static ObjectName getMBeanName(String domain, DiagnosticValueProvider provider) {
		String name = provider.getProviderName();
		// The provider name is split on colons. For example, "pool:main:a:b" becomes type=pool,
		// instance=main, compCat2=a, compCat3=b; compCat numbering follows the part index, so it
		// starts at 2.
		String[] parts = name.split(DELIMITER_REGEXP);
		/**
		 * ensure no commas in name due to jmx escaping rules - otherwise we
		 * could do {@link ObjectName#quote(String)}
		 */
		assert(name.indexOf(',') == -1):"name cannot have commas!:"+name;
		assert (parts.length > 0):"must have at least a type: "+name;
		int i=0;
		Hashtable<String, String> table = new Hashtable<>();
		table.put("type", parts[i++]);
		if (parts.length > 1) {
			table.put("instance", parts[i++]);
			for (; i < parts.length; i++) {
				table.put("compCat"+i, parts[i]);
			}
		}
		try {
			return new ObjectName(domain, table);
		} catch (MalformedObjectNameException e) {
			logger.error(e, "Failed to generate mbean name for domain:provider {0}:{1}", domain, name);
			// Returns null after logging when the domain and parts cannot form a valid ObjectName.
			return null;
		}
	}

	@Override
	public Object getAttribute(String key) throws AttributeNotFoundException, MBeanException, ReflectionException {
		HashMap<String, Object> flatten = new HashMap<>();
		// The provider is queried and flattened on each call. A null JSON result leaves the map
		// empty, so every key is reported as not found.
		traverse("", provider.getProviderValues(), flatten);
		Object value = flatten.get(key);
		// Absent keys and keys mapped to Java null both end in AttributeNotFoundException.
		if(value == null) {
			throw new AttributeNotFoundException(key);
		}
		return value;
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		HashMap<String, Object> flatten = new HashMap<>();
		traverse("", provider.getProviderValues(), flatten);
		AttributeList attributeList = new AttributeList();
		for (int i = 0; i < attributes.length; i++) {
			String key = attributes[i];
			Object value = flatten.get(key);
			// Requested names with no value are skipped, so the returned list may be shorter than
			// the request.
			if(value != null) {
				Attribute attribute = new Attribute(key, value);
				attributeList.add(attribute);
			}
		}
		return attributeList;
	}

	private void traverse(String prefix, JSONObject data, HashMap<String, Object> flatten) {
		if(data == null) {
			return;
		}
		Iterator<String> it = data.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				Object value = data.get(key);
				// Nested objects are walked recursively into the same flat map, with each leaf
				// stored under its own key name. Arrays are stored as their JSON text and other
				// values as they are.
				if(value instanceof JSONObject) {
					// go further one level down
					traverse(prefix+ "." + key, (JSONObject)value, flatten);
				} else if(value instanceof JSONArray) {
					flatten.put(key, value.toString());
				} else {
					flatten.put(key, value);
				}
			} catch (JSONException e) {
				logger.error(e, "Failed to read JSON key {0} for provider {1}", key, provider.getProviderName());
			}
		}
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
									InvalidAttributeValueException, MBeanException, ReflectionException {
		// diagnostic view is immutable
		throw new InvalidAttributeValueException("Attribute is immutable");
	}

	/**
	 * Returns an empty list, which in JMX terms reports that none of the attributes was set.
	 */
	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		// diagnostic view is immutable - do nothing
		return new AttributeList();
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature)
							throws MBeanException, ReflectionException {
		if("getAttribute".equals(actionName)) {
			try {
				// Expects exactly one String argument. Any other arguments, and any lookup
				// failure, are wrapped in an MBeanException.
				if(params.length == 1 && params[0] instanceof String) {
					return getAttribute((String)params[0]);
				} else {
					throw new Exception("Invalid arguments for getAttribute");
				}
			} catch (Exception e) {
				throw new MBeanException(e);
			}
		} else if("getAttributes".equals(actionName)) {
			// Copies the Object[] into a String[]; a non-String parameter makes the copy throw
			// ArrayStoreException.
			String[] strArray = Arrays.copyOf(params, params.length, String[].class);
			return getAttributes(strArray);
		} else {
			throw new UnsupportedOperationException("No operations other than ''getAttribute'' supported");
		}
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		List<MBeanAttributeInfo> attributes = new ArrayList<>();
		HashMap<String, Object> flatten = new HashMap<>();
		traverse("", provider.getProviderValues(), flatten);
		for (Map.Entry<String, Object> entry : flatten.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if(value != null) {
				// Each attribute's type is the runtime class of its current value. It is declared
				// readable, not writable, and not an is-getter.
				attributes.add(new MBeanAttributeInfo(key, value.getClass().getName(), key, true, false, false));
			}
		}
		return new MBeanInfo(
				this.getClass().getName(),
				provider.getProviderName() + " diagnostics",
				attributes.toArray(new MBeanAttributeInfo[0]),
				null, null, null); // no constructors, ops or notifications
	}
}
