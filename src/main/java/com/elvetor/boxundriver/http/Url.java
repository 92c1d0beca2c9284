/*
 * Static constants: three terms-page URLs built from Http.BASE_URL and Http.WEB_APP, plus a phone
 * number and a home-site string.
 */
package com.elvetor.boxundriver.http;

public class Url {

    public static final String WORKER_REG_TERMS = Http.BASE_URL + Http.WEB_APP + "/driverDemand.html";

    public static final String MEMBER_ORDER_TERMS = Http.BASE_URL + Http.WEB_APP + "/agreement.html";

    public static final String USER_REG_TERMS = Http.BASE_URL + Http.WEB_APP + "/userAgreement.html";

    public static final String PHONE = "4000000000";

    public static final String HOME = "www.home-site.example";

}
