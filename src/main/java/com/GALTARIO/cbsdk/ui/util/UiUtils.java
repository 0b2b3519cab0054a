/*
 * Declares a class holding a single public static field that starts null.
 */
package com.GALTARIO.cbsdk.ui.util;

public class UiUtils {

	public static UiUtils instance = null;

}
