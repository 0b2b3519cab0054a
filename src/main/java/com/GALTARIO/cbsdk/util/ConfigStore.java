/*
 * Declares an empty class with no fields or methods.
 */
package com.GALTARIO.cbsdk.util;

public class ConfigStore {
}
