package com.tl.common;

/**
 * Lets code that only holds a Context ask whether its activity is already destroyed.
 */
public interface SimulatedDestroyActivity {
    boolean isDestroyed();
}
