package com.branoro.widget.lock;

/**
 * The name the unlock screen uses for LockPatternUtils: it inherits patternToString, so setting
 * and checking a pattern use one string form.
 */
public class PatternUtils extends LockPatternUtils {
}
