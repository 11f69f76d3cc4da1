/*
 * Builds model objects from org.json values by reflection. parse creates the class through its
 * no-argument constructor and hands it to fill. fill walks the class and its superclasses and sets
 * each writable field from the matching key. readValue converts each raw value to the field's
 * type, recursing into parse for nested models; parseList does the same for arrays. Any failure
 * inside parse is rethrown as an IllegalArgumentException that names the class.
 */
package com.ixrorex.shouxiner.json;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads JSON objects into IJsonModel classes: each field from the key of its name (or its @JsonAlias),
 * lists by their @JsonList item type, nested models recursively; @JsonIgnore fields are skipped.
 */
public class JsonModelParser {

	public static <T> T parse(JSONObject json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			// The class needs a declared no-argument constructor that is accessible from here.
			T model = cls.getDeclaredConstructor().newInstance();
			fill(json, model);
			return model;
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't read " + cls.getName(), e);
		}
	}

	public static <T> List<T> parseList(JSONArray array, Class<T> itemType) {
		if (array == null) {
			return null;
		}
		List<T> list = new ArrayList<T>(array.length());
		for (int i = 0; i < array.length(); i++) {
			// A JSON null becomes a null element. A nested object becomes a model only when
			// itemType is an IJsonModel. The cast fails if the converted value is not an itemType.
			list.add(itemType.cast(readValue(array.opt(i), itemType)));
		}
		return list;
	}

	public static void fill(JSONObject json, Object model) throws Exception {
		// Subclass fields are visited before superclass ones, stopping at Object.
		for (Class<?> cls = model.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
						|| field.isAnnotationPresent(JsonIgnore.class)) {
					continue;
				}
				JsonAlias alias = field.getAnnotation(JsonAlias.class);
				String key = alias != null ? alias.value() : field.getName();
				// isNull is true for a missing key as well as an explicit null, so such fields
				// keep their default values.
				if (json.isNull(key)) {
					continue;
				}
				field.setAccessible(true);
				Object value = json.get(key);
				if (List.class.isAssignableFrom(field.getType())) {
					JsonList jsonList = field.getAnnotation(JsonList.class);
					// Without @JsonList, items stay as raw JSON values. A value that is not a
					// JSONArray makes the cast below throw.
					Class<?> itemType = jsonList != null ? jsonList.itemType() : Object.class;
					field.set(model, parseList((JSONArray) value, itemType));
				} else {
					field.set(model, readValue(value, field.getType()));
				}
			}
		}
		// Only the concrete class's annotation and its own declared method are looked up, so the
		// hook must be declared on that class itself.
		if (model.getClass().isAnnotationPresent(JsonCustomFill.class)) {
			Method method = model.getClass().getDeclaredMethod("onAfterFillJsonModel", JSONObject.class);
			method.setAccessible(true);
			method.invoke(model, json);
		}
	}

	private static Object readValue(Object value, Class<?> type) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == int.class || type == Integer.class) return n.intValue();
			if (type == long.class || type == Long.class) return n.longValue();
			if (type == double.class || type == Double.class) return n.doubleValue();
			if (type == float.class || type == Float.class) return n.floatValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			// The text "true", in any letter case, becomes true; any other text becomes false.
			return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
		}
		// Example: "42" for an int field becomes Double 42.0, then intValue 42. Text that is not a
		// number throws NumberFormatException.
		if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
			// a number sent as a string
			return readValue(Double.valueOf(value.toString()), type);
		}
		if (IJsonModel.class.isAssignableFrom(type) && value instanceof JSONObject) {
			return parse((JSONObject) value, type);
		}
		// Anything else is returned unchanged, for example a JSONObject for a field that is not an
		// IJsonModel. field.set throws if it doesn't fit the field.
		return value;
	}
}
