/*
 * Single-method interface, so a lambda or method reference can implement it.
 */
package com.zalvovan.koongyacm;

public interface ThreadSafeInterface { void ThreadSafeMethod(); }
