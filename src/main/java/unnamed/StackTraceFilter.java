/*
 * Single-method contract that takes an array of stack frames and returns an array of frames.
 */
package unnamed;

public interface StackTraceFilter {

  StackTraceElement[] filter(StackTraceElement[] stackFrames);
}
