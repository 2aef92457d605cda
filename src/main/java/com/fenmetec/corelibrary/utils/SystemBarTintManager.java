/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenmetec.corelibrary.utils;

public class SystemBarTintManager {

}
