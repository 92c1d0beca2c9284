/*
 * Event object carrying one AMapLocation fixed at construction; it has no setter, so the reference
 * never changes.
 */
package com.elvetor.boxundriver.model.entity.event;

import com.amap.api.location.AMapLocation;

public class OnLocationChange {
    private AMapLocation currentLocation;

    public OnLocationChange(AMapLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public AMapLocation getCurrentLocation() {
        return currentLocation;
    }

}
