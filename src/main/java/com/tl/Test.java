/*
 * Declares an empty public class with no fields or methods.
 */
package com.tl;

public class Test {
}
