package com.vmware.vsphere.vcde.configuration;

import java.util.Map;

import org.hibernate.cfg.EJB3NamingStrategy;

/**
 * Dynamically map class names to table names.
 */
public class HibernateNamingStrategy extends EJB3NamingStrategy
{
	private static final long serialVersionUID = 1L;

	/** 
	 * Contains the mapping of class name to table name.
	 * <p>
	 * Class name is case sensitive.
	 */
	private Map<String, String> classNameMap;
	
	/**
	 * Returns the live map set by setClassMap, not a copy.
	 */
	public Map<String, String> getClassMap() {
		return classNameMap;
	}

	public void setClassMap(Map<String, String> classMap) {
		this.classNameMap = classMap;
	}

	/**
	 * Override default naming strategy to translate class name to table name
	 * through the {@link #classNameMap}.
	 * <p>
	 * If a class name is not found within the map, default to {@link EJB3NamingStrategy}.
	 */
	@Override
	public String classToTableName(String className) {
		// The map must be set through setClassMap before tables are named, or this throws
		// NullPointerException. A class missing from the map, or mapped to null, gets the default
		// EJB3 name.
		String tableName = classNameMap.get(className);
		if (tableName == null) {
			return super.classToTableName(className);
		}
		return tableName;
	}
}
