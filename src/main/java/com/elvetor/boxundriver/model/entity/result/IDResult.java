/*
 * Response body holding only an id string, exposed read-only.
 */
package com.elvetor.boxundriver.model.entity.result;

/**
 * 只带 id 的返回结果。
 */
public class IDResult {
    private String id;

    public String getId() {
        return id;
    }
}
