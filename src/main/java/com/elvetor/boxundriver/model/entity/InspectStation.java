/*
 * An inspection station with its name, address, logo and coordinates, all held as text. It also
 * has a local selected flag. It is Serializable so it can be passed between screens.
 */
package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

/**
 * 检测站。经纬度是字符串，调用方用 Double.valueOf 转换。
 */
public class InspectStation implements Serializable {
    private String id;
    private String name;
    private String address;
    private String logo;
    /**
     * Double.valueOf throws on empty or non-numeric text, and on null, so callers need a value
     * here before converting.
     */
    private String latitude;
    private String longitude;
    //仅在本地列表中标记选中
    private boolean selected = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The flag is not transient, so it is serialized along with the station.
        this.selected = selected;
    }
}
