package com.bralevex.library;

/**
 * One entry of a picker wheel: a province, city, district or town, with its id and its parent's id.
 */
public interface PickerItem {
    String getPickerViewText();

    String getId();

    String getParentId();
}
