/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.fenmetec.app.tools;

public class AlerDialog {
}
