/*
 * Creates the parsers used for banner and pop ad requests.
 */
package com.GALTARIO.cbsdk.dao.parser;

public class DataParserFactory {

	public static DevAdsParser createBannerParser() {
		// Both factory methods return a new DevAdsParser, so banner and pop data share one format.
		return new DevAdsParser();
	}

	public static DevAdsParser createPopParser() {
		return new DevAdsParser();
	}

}
