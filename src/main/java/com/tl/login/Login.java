/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tl.login;

public class Login {
}
