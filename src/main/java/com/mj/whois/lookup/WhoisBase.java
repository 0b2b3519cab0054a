/*
 * Empty base class that WhoisLookup extends; it declares no members.
 */
package com.mj.whois.lookup;

public class WhoisBase {


}
