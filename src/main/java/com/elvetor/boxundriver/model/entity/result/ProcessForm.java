/*
 * Groups several lists of strings and one free-text string, with getters and setters and no logic.
 */
package com.elvetor.boxundriver.model.entity.result;

import java.util.List;

public class ProcessForm {

    /**
     * Each list is stored by reference: a setter keeps the list passed in and the getter returns
     * that same list, so later changes by the caller show here. Each list stays null until set, so
     * readers must check for null before iterating.
     */
    private List<String> carPictures;

    private List<String> mileagePic;

    private List<String> docPictures;

    private List<String> driverPictures;

    private List<String> nonItem;

    private String other;

    public List<String> getCarPictures() {
        return carPictures;
    }

    public void setCarPictures(List<String> carPictures) {
        this.carPictures = carPictures;
    }

    public List<String> getMileagePic() {
        return mileagePic;
    }

    public void setMileagePic(List<String> mileagePic) {
        this.mileagePic = mileagePic;
    }

    public List<String> getDocPictures() {
        return docPictures;
    }

    public void setDocPictures(List<String> docPictures) {
        this.docPictures = docPictures;
    }

    public List<String> getDriverPictures() {
        return driverPictures;
    }

    public void setDriverPictures(List<String> driverPictures) {
        this.driverPictures = driverPictures;
    }

    public List<String> getNonItem() {
        return nonItem;
    }

    public void setNonItem(List<String> nonItem) {
        this.nonItem = nonItem;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
