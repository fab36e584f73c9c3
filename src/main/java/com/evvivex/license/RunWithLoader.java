/*
 * One shared instance builds objects of a class named at run time by reflection, and reports each
 * checked failure as an unchecked one.
 */
package com.evvivex.license;

import java.lang.reflect.Constructor;

import org.springframework.util.ClassUtils;

/* Loads a class by name and creates it with the constructor that fits the arguments. */
public class RunWithLoader {
	private static final RunWithLoader instance=new RunWithLoader();

	public static RunWithLoader getInstance() {
		return instance;
	}

	public Object newInstance(String className, Class<?> type, Object[] args) {
		try {
			Class<?> clazz=Class.forName(className, true, RunWithLoader.class.getClassLoader());
			if (!type.isAssignableFrom(clazz)) {
				throw new IllegalArgumentException(className+" is no "+type.getName());
			}
			// Only public constructors are tried, in the order getConstructors returns them. That
			// order is unspecified, so when two constructors fit, either one may be used.
			for (Constructor<?> constructor:clazz.getConstructors()) {
				if (fits(constructor.getParameterTypes(), args)) {
					return constructor.newInstance(args);
				}
			}
			throw new NoSuchMethodException(className+" has no constructor for the arguments");
		} catch (RuntimeException e) {
			// A type mismatch passes through as IllegalArgumentException. Checked failures, such
			// as a missing class, no fitting constructor or a constructor that throws, become
			// IllegalStateException.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length!=args.length) {
			return false;
		}
		for (int i=0; i<types.length; i++) {
			// isAssignableValue lets null match any non-primitive type and a boxed value match its
			// primitive, so an Integer 5 fits an int parameter.
			if (!ClassUtils.isAssignableValue(types[i], args[i])) {
				return false;
			}
		}
		return true;
	}
}
