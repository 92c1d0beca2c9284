/*
 * Keeps the data gathered for one driver in a lazily created shared instance, reached through
 * getWorker and replaced by reset. Each of the four picture strings is paired with a transient
 * Uri, and setting a picture string to null or empty also drops its Uri. The Uris and the terms
 * flag are transient, so Java serialization leaves them out and they come back as null and false.
 */
package com.elvetor.boxundriver.model.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class Worker implements Serializable {
    /**
     * Static, so it is not serialized with an instance; it is set on the first getWorker call and
     * swapped by reset.
     */
    private static Worker worker;
    private String userId;
    private String name;
    private String phone;
    private String verificationCode;
    private String idNumber;
    private String idFrontPicture;
    private transient Uri frontUri;
    private String idBackPicture;
    private transient Uri backUri;
    private String licenseFrontPicture;
    private transient Uri driverUri;
    private String licenseBackPicture;
    private transient Uri driverSecondUri;
    private transient boolean isAgreeTerms = false;
    private String stationId;
    private String checkStation;
    private String driverType;

    /**
     * Creates the instance on the first call only; every later call returns that same object until
     * reset replaces it.
     */
    public static Worker getWorker() {
        if (null == worker) {
            worker = new Worker();
        }
        return worker;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getIdFrontPicture() {
        return idFrontPicture;
    }

    public void setIdFrontPicture(String idFrontPicture) {
        // TextUtils.isEmpty is true for null and for "", so either one clears frontUri, while a
        // non-empty value such as " " leaves the Uri as it was. Calling setFrontUri afterwards
        // restores a Uri even when the string is empty.
        if (TextUtils.isEmpty(idFrontPicture)) {
            this.frontUri = null;
        }
        this.idFrontPicture = idFrontPicture;

    }

    public Uri getFrontUri() {
        return frontUri;
    }

    public void setFrontUri(Uri frontUri) {
        this.frontUri = frontUri;
    }

    public String getIdBackPicture() {
        return idBackPicture;
    }

    public void setIdBackPicture(String idBackPicture) {
        // Same rule as the front picture: null or empty clears backUri.
        if (TextUtils.isEmpty(idBackPicture)) {
            this.backUri = null;
        }
        this.idBackPicture = idBackPicture;
    }

    public Uri getBackUri() {
        return backUri;
    }

    public void setBackUri(Uri backUri) {
        this.backUri = backUri;
    }

    public String getLicenseFrontPicture() {
        return licenseFrontPicture;
    }

    public void setLicenseFrontPicture(String licenseFrontPicture) {
        // Null or empty clears driverUri; a non-empty value keeps it.
        if (TextUtils.isEmpty(licenseFrontPicture)) {
            this.driverUri = null;
        }
        this.licenseFrontPicture = licenseFrontPicture;
    }

    public Uri getDriverUri() {
        return driverUri;
    }

    public void setDriverUri(Uri driverUri) {
        this.driverUri = driverUri;
    }

    public String getLicenseBackPicture() {
        return licenseBackPicture;
    }

    public void setLicenseBackPicture(String licenseBackPicture) {
        // Null or empty clears driverSecondUri; a non-empty value keeps it.
        if (TextUtils.isEmpty(licenseBackPicture)) {
            this.driverSecondUri = null;
        }
        this.licenseBackPicture = licenseBackPicture;
    }

    public Uri getDriverSecondUri() {
        return driverSecondUri;
    }

    public void setDriverSecondUri(Uri driverSecondUri) {
        this.driverSecondUri = driverSecondUri;
    }

    public boolean isAgreeTerms() {
        return isAgreeTerms;
    }

    public void setAgreeTerms(boolean agreeTerms) {
        isAgreeTerms = agreeTerms;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getCheckStation() {
        return checkStation;
    }

    public void setCheckStation(String checkStation) {
        this.checkStation = checkStation;
    }

    public String getDriverType() {
        return driverType;
    }

    public void setDriverType(String driverType) {
        this.driverType = driverType;
    }

    /**
     * Replaces only the static instance with a fresh one. This object, and any reference callers
     * still hold, keeps its old data, so callers must fetch the new instance through getWorker.
     */
    public void reset() {
        worker = new Worker();
    }
}
