/*
 * Normalises a user-entered domain and fetches its whois page: the scheme and a leading www are
 * stripped, then the domain is appended as the u query parameter and passed with the URL to
 * HttpHelper.fetch.
 */
package com.mj.whois.lookup;

public class WhoisLookup extends WhoisBase {
    private static final String TAG = WhoisLookup.class.getSimpleName();
    private static final String url_str = "http://whois.alexa.cn/whois.php";

    public static String queryDomain(String domain) {
        domain = domain.replaceAll("http://", "");
        domain = domain.replaceAll("^www\\.", "");
        domain = domain.replaceAll("^www$", "");
        if (domain == null || domain.equals("")) {
            return null;
        }
        StringBuilder builder = new StringBuilder(url_str);
        builder.append("?u=").append(domain);

        return com.mj.whois.net.HttpHelper.fetch(domain, builder.toString());
    }


}
