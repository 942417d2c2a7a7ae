package com.apptimize;

/** A node whose state an id override decides directly (the variants). */
public interface FixedItemList extends ItemListProvider {
}
