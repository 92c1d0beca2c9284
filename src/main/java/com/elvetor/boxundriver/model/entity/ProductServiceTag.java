/*
 * Plain holder of four string fields with getters and setters. Unlike ProductService it does not
 * implement Serializable, so it cannot go through Java serialization.
 */
package com.elvetor.boxundriver.model.entity;

public class ProductServiceTag {
    private String id;
    private String carTagsName;
    private String isDelete;
    /**
     * Stored as a bare id string; nothing here checks that it matches an existing tag.
     */
    private String parentTagId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarTagsName() {
        return carTagsName;
    }

    public void setCarTagsName(String carTagsName) {
        this.carTagsName = carTagsName;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getParentTagId() {
        return parentTagId;
    }

    public void setParentTagId(String parentTagId) {
        this.parentTagId = parentTagId;
    }
}
