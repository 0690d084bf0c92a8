package com.braletec.mob.dmf.cax.util;

import com.braletec.mob.dmf.cax.domain.StackTrace;
import com.google.common.base.Throwables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * <p>Helper methods for building the local error message, error function and stack trace
 * elements list for a given caught exception.</p>
 */
public enum DmfExceptionUtils {

    /**
     * Stateless utility enum; its methods are static.
     */
    INSTANCE;

    public static final int FOUR_K = 4 * 1024;

    public static final DmfExceptionUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a string representation of the stackTrace.
     *
     * @param t The Throwable to inspect
     * @return The expanded stack trace.
     */
    public static String buildExpandedStackTrace(Throwable t) {
        return Throwables.getStackTraceAsString(t);
    }

    /**
     * Retrieves the StackTraceElements from each of the given throwables
     * and returns them combined in a single list.
     *
     * @return a list containing combined stack trace
     */
    public static List<StackTrace> combineStackElementsOfThrowable(List<Throwable> throwables) throws DmfCaxException {

        // Flattens the frames of every throwable, in list order, into one list.
        final List<StackTrace> stackElements = new ArrayList<StackTrace>();
        for (Throwable throwable : throwables) {

            final StackTraceElement[] stackTraces = throwable.getStackTrace();
            for (int i = 0, length = stackTraces.length; i < length; i++) {
                final StackTraceElement element = stackTraces[i];
                StackTrace stackTrace = new StackTrace(element);

                // Only the first frame of each throwable carries its text as the exception field.
                // This marks where each throwable's frames begin.
                if (i == 0) {
                    stackTrace.setException(throwable.toString());
                }

                stackElements.add(stackTrace);
            }
        }

        return stackElements;
    }

    /**
     * Helper method to retrieve the error message from the
     * throwable object.
     *
     * @return String containing the error message
     */
    public static String getMessageFromStackTrace(Throwable e) {

        // Reports the deepest cause, or the throwable itself when it has no cause. toString gives
        // the class name plus message.
        final Throwable throwable = (ExceptionUtils.getRootCause(e) == null ? e : ExceptionUtils.getRootCause(e));
        return throwable.toString();

    }

    /**
     * Helper method to retrieve the error class, line number and method name from the
     * exception stack trace.
     *
     * @return String containing the error class, line number and method name, otherwise null
     */
    public static String getClassNameFromStackTrace(String packageName, Throwable e) {

        final List<Throwable> throwableList = ExceptionUtils.getThrowableList(e);
        // Takes the frames of the innermost throwable in the cause chain.
        final StackTraceElement[] stackTrace = throwableList.get(throwableList.size() - 1).getStackTrace();
        final LinkedList<String> list = new LinkedList<String>();

        for (StackTraceElement traceElement : stackTrace) {

            final String traceString = traceElement.toString();

            // Keeps only frames whose text contains the package name.
            if (StringUtils.contains(traceString, packageName)) {
                list.add(traceString);
            }
        }

        // Stays null when no frame from the package is found.
        String output = null;

        if (!list.isEmpty()) {
            // Uses the last matching frame, which is the oldest package frame in the trace.
            final String lastElement = list.get(list.size() - 1);
            final String subString = StringUtils.substringAfter(lastElement, packageName);
            final String lineNumber = StringUtils.strip(StringUtils.substringAfterLast(subString, ":"), ")");
            // Strips the package prefix and keeps the method path and line number. For example,
            // packageName "com.x.app" and frame "com.x.app.Foo.bar(Foo.java:42)" give
            // ".Foo.bar:42".
            output = StringUtils.substringBefore(subString, "(") + ":" + lineNumber;
        }

        return output;

    }

}
