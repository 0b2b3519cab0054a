/*
 * Package-private class with no members.
 */
package com.velletec.hfsdk.util;

class DataStore {
}
