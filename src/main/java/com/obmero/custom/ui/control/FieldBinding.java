package com.obmero.custom.ui.control;

import java.util.LinkedHashMap;
import java.util.Map;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;

/**
 * Where a form control keeps its value: a field of the business object, or with a key one
 * "key=value" pair inside a field that holds several of them joined by "::::" (the monitors'
 * SpecialProperties).
 */
public class FieldBinding {

	public static final String SEPARATOR = "::::";

	private final BusinessObject bo;
	private final String field;
	private final String key;

	public FieldBinding(BusinessObject bo, String field, String key) {
		this.bo = bo;
		this.field = field;
		this.key = key;
	}

	public BusinessObject getBo() {
		return bo;
	}

	/** The bound value as text, "" when it is not set. */
	public String read() throws SiteviewException {
		// Without an object or a field, read gives "" and write does nothing.
		if (bo == null || field == null)
			return "";
		String whole = text(bo.GetField(field));
		if (key == null)
			return whole;
		// A key that is absent reads as "".
		String value = parse(whole).get(key);
		return value == null ? "" : value;
	}

	/** Writes the value; with a key the other pairs of the field are kept in their order. */
	public void write(String value) throws SiteviewException {
		if (bo == null || field == null)
			return;
		Field f = bo.GetField(field);
		if (key == null) {
			// Writes only on a change, so an unchanged value does not dirty the object.
			if (!value.equals(text(f)))
				f.SetValue(new SiteviewValue(value));
			return;
		}
		String whole = text(f);
		Map<String, String> pairs = parse(whole);
		// An existing key keeps its place in the LinkedHashMap. A new key is appended at the end.
		pairs.put(key, value);
		String joined = join(pairs);
		if (!joined.equals(whole))
			f.SetValue(new SiteviewValue(joined));
	}

	private static String text(Field f) {
		return f.get_NativeValue() == null ? "" : f.get_Value().toString();
	}

	/** The pairs of a "k1=v1::::k2=v2" text in their order. */
	public static Map<String, String> parse(String whole) {
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		if (whole == null || whole.length() == 0)
			return pairs;
		// Empty parts, from leading or doubled separators, are skipped. A later duplicate key
		// overwrites the earlier one.
		for (String pair : whole.split(SEPARATOR)) {
			if (pair.length() == 0)
				continue;
			// The split is at the first '=': "a=b=c" gives key "a" and value "b=c". A part without
			// '=' becomes a key with "".
			int eq = pair.indexOf('=');
			if (eq < 0)
				pairs.put(pair, "");
			else
				pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return pairs;
	}

	public static String join(Map<String, String> pairs) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : pairs.entrySet()) {
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			// Every pair is written with '=', so "a=1::::b" parsed and joined again becomes
			// "a=1::::b=".
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
