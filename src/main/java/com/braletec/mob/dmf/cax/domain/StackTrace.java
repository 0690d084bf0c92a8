/*
 * Describes one stack frame, either copied from a StackTraceElement or filled field by field, plus
 * an exception string that only setters fill. The copying constructor passes the class, file and
 * method names through the inherited enforcer. The file name is additionally given to appendString
 * with JAVA_EXT, while the line number is copied unchanged. By-name access mirrors the other
 * domain objects: set and get dispatch through declaredProperty and declaredPropertyOrNotFound,
 * with NOT_FOUND_VALUE marking an unknown name. This class has no chainable with-methods.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;


/**
 * Model a CAX Generator System/Runtime Errors
 */
public class StackTrace extends AbstractBaseDomainObject {

	protected static final Object NOT_FOUND_VALUE = new Object();
	/**
	 * Static, so neither Gson nor reflectionToString includes it in output, whatever its transient
	 * marker.
	 */
	private static transient String	JAVA_EXT = ".java";

	// Properties
	@Expose
	@SerializedName("declaringClass")
	private String declaringClass;
	@Expose
	@SerializedName("exception")
	private String exception;
	@Expose
	@SerializedName("fileName")
	private String fileName;
	/**
	 * Primitive int, so it is 0 after the no-arg constructor and never null. Values copied from a
	 * StackTraceElement can be negative when the JVM has no line information.
	 */
	@Expose
	@SerializedName("lineNumber")
	private int lineNumber;
	@Expose
	@SerializedName("methodName")
	private String methodName;


	/**
	 * Leaves every String null and lineNumber 0 until setters or set(name, value) fill them.
	 */
	public StackTrace() { }

	/** StackTrace Constructor, filled from a StackTraceElement
	 * @throws DmfCaxException
	 */
	public StackTrace(StackTraceElement stackTraceElem) throws DmfCaxException {
		setDeclaringClass(enforcer.enforceDpsRegExValue(stackTraceElem.getClassName()));
		// The file name is checked first, and that result is then combined with JAVA_EXT by
		// appendString.
		setFileName(enforcer.appendString(enforcer.enforceDpsRegExValue(stackTraceElem.getFileName()),JAVA_EXT));
		setMethodName(enforcer.enforceDpsRegExValue(stackTraceElem.getMethodName()));
		setLineNumber(stackTraceElem.getLineNumber());
	}

	/**
	 * Member accessors and mutators
	 */
	public String getDeclaringClass() {
		return declaringClass;
	}
	public void setDeclaringClass(String declaringClass) {
		this.declaringClass = declaringClass;
	}
	public String getException() {
		return exception;
	}
	public void setException(String exception) {
		// The constructor never fills this field, so it stays null unless set here or via
		// set("exception", ...).
		this.exception = exception;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}


	/** Property lookup by name
	 *
	 * "declaringClass","exception","fileName","lineNumber","methodName"
	 */
	protected boolean declaredProperty(String name, Object value) {
		if ("declaringClass".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"declaringClass\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setDeclaringClass(((String)value));
			return true;
		} else if ("exception".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"exception\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setException(((String)value));
			return true;
		} else if ("fileName".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"fileName\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setFileName(((String)value));
			return true;
		} else if ("lineNumber".equals(name)) {
			// Only an Integer is accepted, which covers an autoboxed int literal. A Long, a Short
			// or null throws, even when the number would fit.
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException("property \"lineNumber\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			// Auto-unboxes to int; the instanceof check above guarantees this cannot hit a null.
			setLineNumber(((Integer)value));
			return true;
		} else if ("methodName".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"methodName\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setMethodName(((String)value));
			return true;
		}
		return false;
	}
	protected Object declaredPropertyOrNotFound(String name, Object notFound) {
		if ("declaringClass".equals(name)) {
			return getDeclaringClass();
		} else if ("exception".equals(name)) {
			return getException();
		} else if ("fileName".equals(name)) {
			return getFileName();
		} else if ("lineNumber".equals(name)) {
			// The int is autoboxed to Integer, so get("lineNumber") yields a non-null Integer, and
			// a caller expecting int can unbox it safely.
			return getLineNumber();
		} else if ("methodName".equals(name)) {
			return getMethodName();
		}
		return notFound;
	}
	/** Dynamic access to the properties by name
	 *
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
		if (NOT_FOUND_VALUE == value) {
			throw new IllegalArgumentException("property \"" + name + "\" is not defined");
		}
		// The cast to T is unchecked at runtime here. For example, String s =
		// trace.get("lineNumber") throws ClassCastException at the caller's assignment.
		return ((T) value);
	}
	public void set(String name, Object value) {
		// Reports an unknown name. Type mismatches for known names have already thrown inside
		// declaredProperty.
		if (!declaredProperty(name, value)) {
			throw new IllegalArgumentException("property \"" + name + "\" is not defined");
		}
	}

}
