/*
 * Declares an empty class with no fields or methods.
 */
package com.GALTARIO.cbsdk.ui.view;

public class MiniAdsView {
}
