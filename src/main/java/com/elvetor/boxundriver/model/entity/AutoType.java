/*
 * A vehicle type and its list of subtypes, plus two static lists shared across the app. The fields
 * have only getters, and nothing in this class sets them.
 */
package com.elvetor.boxundriver.model.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 车辆类型及其子类型。LIST、CLIST 为内存缓存：在 io 线程填充，在主线程读取。
 */
public class AutoType {
    /**
     * CopyOnWriteArrayList lets the main thread iterate while the io thread adds items, with no
     * ConcurrentModificationException; each write copies the backing array. The fields are public
     * and not final, so they can be replaced outright.
     */
    public static List<AutoType> LIST = new CopyOnWriteArrayList<>();
    public static List<SubItem> CLIST = new CopyOnWriteArrayList<>();

    private int id;
    private String name;
    /**
     * May be null when the source provides no subtypes, so check it before iterating.
     */
    private List<SubType> vehicleTypeAttrs;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubType> getVehicleTypeAttrs() {
        return vehicleTypeAttrs;
    }

    /**
     * 车辆子类型（vehicleTypeAttrs 元素）
     */
    public static class SubType {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 检测项目（stationItemList 元素）
     */
    public static class SubItem {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
