/*
 * Base URL and endpoint paths for fetching the latest protocol and posting a user's confirmation.
 */
package com.netease.ntunisdk.base.protocol;

public class ProtocolConst {

    /**
     * Fallback base URL, used when the preferences hold no host value.
     */
    public static final String DEFAULT_HOST = "https://203.0.113.77:5678";
    public static final String OAPI_PROTOCOLS_LATEST = "/oapi/protocols/_latest?gameId=";
    public static final String OAPI_PROTOCOLS_CONFIRM = "/oapi/protocols/_confirm";

}
