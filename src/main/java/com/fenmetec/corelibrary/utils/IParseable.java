/*
 * Contract for objects that fill themselves from a string through parse.
 */
package com.fenmetec.corelibrary.utils;

public interface IParseable {
	public void parse(String str);
}
