/*
 * Geocoding query made of an address and the city it lies in; both are read through getters, and
 * this class never sets them.
 */
package com.elvetor.boxundriver.model.entity;

/**
 * 地理编码查询条件：地址和城市。
 */
public class QueryAddress {
    private String address;
    private String city;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
