/*
 * checkReentry scans the current thread's stack for frames of any method bound to a view property.
 * For each match it logs an error carrying a fresh Exception, whose stack trace shows the call
 * path. A frame that matches the setter counts as a recursive edit and is not logged. Either of
 * two checks cancels that exemption: the bound list holding two methods with the same class and
 * name, or the bound method appearing twice at the same line.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inspects the current stack for the bound methods of a property and reports calls that
 * cannot be explained by duplicate bindings or repeated lines.
 */
public class StackGuard {
    private static final String TAG = StackGuard.class.getSimpleName();

    private static final String[] MESSAGES;

    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }

    private static boolean matchesFrame(StackTraceElement frame, Method method) {

        // Only class and method names are compared, so every overload of a name matches the same
        // frame, and line numbers are ignored here.
        return frame.getClassName().equals(method.getDeclaringClass().getName()) &&
                frame.getMethodName().equals(method.getName());
    }

    /**
     * @return true if two distinct elements of the list have the same name and declaring class
     */
    private static boolean hasDuplicateMethods(List<Method> methods) {
        // Example: bound methods TextView.setText(CharSequence) and TextView.setText(int) are
        // distinct Method objects with the same class and name, so this returns true. Each pair is
        // checked twice, which is quadratic in the list size.
        for (Method method1 : methods) {
            for (Method method2 : methods) {
                // equals normally skips pairing a method with itself. When RuntimeFlags.flag is
                // set, the first pair is a method with itself, which matches, so any non-empty
                // list returns true.
                if (!method1.equals(method2) || RuntimeFlags.flag) {
                    if (method1.getDeclaringClass().equals(method2.getDeclaringClass()) &&
                            method1.getName().equals(method2.getName())) {

                        return true;
                    }

                }if (RuntimeFlags.flag){
                    break;
				}
            }
            if (RuntimeFlags.flag){
                break;
			}
        }

        return false;
    }

    /**
     * @return true if the method appears more than once in the stack with the same line number
     */
    private static boolean hasRepeatedLine(StackTraceElement[] stack, Method method) {
        Set<Integer> lineNumbers = new HashSet<Integer>();

        for (StackTraceElement frame : stack) {
            if (matchesFrame(frame, method)) {
                if (lineNumbers.contains(frame.getLineNumber())) {
                    return true;

                } else {
                    lineNumbers.add(frame.getLineNumber());
                }
            }
            if (RuntimeFlags.flag){
                break;
			}
        }

        return false;
    }

    public static void checkReentry(ViewProperty property, Method setterMethod) {
        List<Method> boundMethods = property.getBoundMethods();

        // Every matching frame is handled separately, so a bound method present three times on the
        // stack can log up to three errors.
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            for (Method boundMethod : boundMethods) {
                if (matchesFrame(frame, boundMethod)) {
                    boolean recursiveEdit = false;
                    boolean isSetterFrame = matchesFrame(frame, setterMethod);

                    if (isSetterFrame) {
                        recursiveEdit = true;

                        // Heuristics to exclude false positives
                        if (hasDuplicateMethods(boundMethods)) {
                            recursiveEdit = false;
                        }

                        // The stack is captured again for each setter frame instead of reusing the
                        // outer array.
                        if (hasRepeatedLine(Thread.currentThread().getStackTrace(), boundMethod)) {
                            recursiveEdit = false;
                        }
                    }

                    // Non-setter frames of bound methods always reach this branch, because
                    // recursiveEdit is only ever set for setter frames.
                    if (!recursiveEdit) {
                        ApptimizeLog.logError(TAG, MESSAGES[1] + property.getPropertyName() + MESSAGES[0], new Exception());
                    }
                }
                if (RuntimeFlags.flag){
                    break;
				}
            }
            // When RuntimeFlags.flag is set, only the first stack frame is examined before
            // returning.
            if (RuntimeFlags.flag){
                return;
			}
        }
    }
}
