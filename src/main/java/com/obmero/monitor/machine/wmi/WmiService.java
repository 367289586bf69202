/*
 * Runs WQL through a WmiConnection and turns each returned row into a new bean of the requested
 * class. A row is a map from property name to its list of values. Each property goes to the setter
 * whose property name matches it case-insensitively. The bean class needs an accessible
 * no-argument constructor.
 */
package com.obmero.monitor.machine.wmi;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import Siteview.SiteviewException;

import com.obmero.ecc.kernel.equipmentconnect.WmiConnection;

/** WQL queries on a Windows equipment, each WMI object read into a bean of this package. */
public class WmiService {

	private final WmiConnection connection;

	public WmiService(WmiConnection connection) {
		this.connection = connection;
	}

	/**
	 * Runs the query with its select list cut to the fields and fills one bean per WMI object
	 * through its setters (property names case-insensitive; numbers and arrays converted).
	 */
	public <T> List<T> queryForList(String wql, Class<T> type, Set<String> fields) throws SiteviewException {
		List<Map<String, List<String>>> rows = connection.executeQuery(Win32Tools.convertCommandByQueryFields(wql, fields));
		List<T> result = new ArrayList<T>();
		try {
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(type).getPropertyDescriptors();
			for (Map<String, List<String>> row : rows) {
				T bean = type.getDeclaredConstructor().newInstance();
				for (Map.Entry<String, List<String>> property : row.entrySet()) {
					Method setter = setter(descriptors, property.getKey());
					// A property with no setter, or with no values, is skipped, so the bean keeps
					// its field default (0 or null).
					if (setter != null && !property.getValue().isEmpty())
						setter.invoke(bean, convert(property.getValue(), setter.getParameterTypes()[0]));
				}
				result.add(bean);
			}
		} catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
			// Reflection failures, such as a missing no-argument constructor or a setter that
			// throws, become a SiteviewException naming the class.
			throw new SiteviewException("WMI object " + type.getSimpleName() + " not readable: " + e.getMessage());
		}
		return result;
	}

	private static Method setter(PropertyDescriptor[] descriptors, String name) {
		for (PropertyDescriptor pd : descriptors) {
			// The first writable property that matches wins. For example, "DriveType" from WMI
			// finds setDriveType through the property "driveType".
			if (pd.getWriteMethod() != null && pd.getName().equalsIgnoreCase(name))
				return pd.getWriteMethod();
		}
		return null;
	}

	private static Object convert(List<String> values, Class<?> type) {
		if (type == String[].class)
			return values.toArray(new String[values.size()]);
		// Non-array types use only the first value; for example, ["3"] for an int setter gives 3.
		// Other types, such as String, get that first value untrimmed.
		String v = values.get(0).trim();
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(v);
		if (type == long.class || type == Long.class)
			return Long.valueOf(v);
		if (type == double.class || type == Double.class)
			return Double.valueOf(v);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(v);
		return values.get(0);
	}
}
