/*
 * Generic list answer; items stays null when the JSON has no items field.
 */
package com.flower.playlet.entity;

import java.util.List;

/** A list answer of the backend. */
public class ItemList<T> {
    private List<T> items;

    public List<T> getItems() { return items; }
}
