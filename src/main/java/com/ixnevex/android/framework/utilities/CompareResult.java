/*
 * A three-way ordering result: before, equal to, or after another value.
 */
package com.ixnevex.android.framework.utilities;

public enum CompareResult {BEFORE, EQUALS, AFTER}
