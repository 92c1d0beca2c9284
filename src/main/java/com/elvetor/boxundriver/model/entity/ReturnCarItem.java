/*
 * Keeps a shared template of four checklist items and hands out copies for each use, so a screen
 * can change selection on its copy without touching the template.
 */
package com.elvetor.boxundriver.model.entity;

import java.util.ArrayList;
import java.util.List;

public class ReturnCarItem {
    /**
     * Template list of items handed over when returning a car.
     */
    public static List<ReturnCarItem> ITEMS = new ArrayList<>();

    static {
        // The car itself is always selected and cannot be toggled.
        ReturnCarItem temp = new ReturnCarItem(1, "车");
        temp.setSelected(true);
        temp.setEditable(false);
        ITEMS.add(temp);
        ITEMS.add(new ReturnCarItem(2, "行驶证"));
        ITEMS.add(new ReturnCarItem(3, "身份证"));
        ITEMS.add(new ReturnCarItem(4, "合格证"));
    }

    /**
     * Builds a new list of new items, copying id, title, selected and editable in template order.
     * For example, the first item in the result has id 1, selected true and editable false, and
     * the other three start unselected and editable. Toggling a copy leaves ITEMS unchanged, and
     * later edits to ITEMS show up only in lists cloned after them.
     */
    public static List<ReturnCarItem> cloneList() {
        List<ReturnCarItem> temp = new ArrayList<>();
        for (ReturnCarItem item : ITEMS) {
            ReturnCarItem newItem = new ReturnCarItem(item.getId(), item.getTitle());
            newItem.setSelected(item.isSelected());
            newItem.setEditable(item.isEditable());
            temp.add(newItem);
        }
        return temp;
    }

    private int id;
    private String title;
    /**
     * New items start unselected and editable unless a setter changes them.
     */
    private boolean isSelected = false;
    private boolean editable = true;


    public ReturnCarItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
