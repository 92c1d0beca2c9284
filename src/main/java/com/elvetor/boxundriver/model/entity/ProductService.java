/*
 * Holds one priced service record as plain fields, each with a getter and a setter, and does
 * nothing beyond storing and returning values. It implements Serializable and has no transient
 * fields, so every field below goes into Java serialization. Fields left unset read as null for
 * the strings and 0.0 for the doubles.
 */
package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

public class ProductService implements Serializable {
    private String id;
    /**
     * Stored as one String; any splitting into separate tags happens outside this class.
     */
    private String carTags;
    private String tonnageSeatTags;
    private String configureMapping;
    private String productService;
    private String priority;
    private String status;
    /**
     * The five double amounts use binary floating point, so sums are not exact in decimal: 0.1 +
     * 0.2 gives 0.30000000000000004, which matters when callers add or compare these values.
     */
    private double detectionPrice;
    private double negotiatedPrice;
    private double settlementPrice;
    /**
     * Unlike the other prices this one is a String, so it has no numeric value here and any
     * parsing or formatting is left to the caller.
     */
    private String itemsPrice;
    private double halfwayServiceCharge;
    private double wholeCourseServiceCharge;
    /**
     * Kept as a String rather than a boolean; this class stores whatever text it is given and does
     * not check it.
     */
    private String isDelete;
    private String stationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarTags() {
        return carTags;
    }

    public void setCarTags(String carTags) {
        this.carTags = carTags;
    }

    public String getTonnageSeatTags() {
        return tonnageSeatTags;
    }

    public void setTonnageSeatTags(String tonnageSeatTags) {
        this.tonnageSeatTags = tonnageSeatTags;
    }

    public String getConfigureMapping() {
        return configureMapping;
    }

    public void setConfigureMapping(String configureMapping) {
        this.configureMapping = configureMapping;
    }

    public String getProductService() {
        return productService;
    }

    public void setProductService(String productService) {
        this.productService = productService;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getDetectionPrice() {
        return detectionPrice;
    }

    public void setDetectionPrice(double detectionPrice) {
        this.detectionPrice = detectionPrice;
    }

    public double getNegotiatedPrice() {
        return negotiatedPrice;
    }

    public void setNegotiatedPrice(double negotiatedPrice) {
        this.negotiatedPrice = negotiatedPrice;
    }

    public double getSettlementPrice() {
        return settlementPrice;
    }

    public void setSettlementPrice(double settlementPrice) {
        this.settlementPrice = settlementPrice;
    }

    public String getItemsPrice() {
        return itemsPrice;
    }

    public void setItemsPrice(String itemsPrice) {
        this.itemsPrice = itemsPrice;
    }

    public double getHalfwayServiceCharge() {
        return halfwayServiceCharge;
    }

    public void setHalfwayServiceCharge(double halfwayServiceCharge) {
        this.halfwayServiceCharge = halfwayServiceCharge;
    }

    public double getWholeCourseServiceCharge() {
        return wholeCourseServiceCharge;
    }

    public void setWholeCourseServiceCharge(double wholeCourseServiceCharge) {
        this.wholeCourseServiceCharge = wholeCourseServiceCharge;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
