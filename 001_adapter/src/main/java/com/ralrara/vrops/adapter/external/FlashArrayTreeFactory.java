package com.ralrara.vrops.adapter.external;

import com.ralrara.vrops.adapter.model.FlashArrayTree;

/**
 * Creates the inventory tree of a Pure Storage FlashArray
 */
public interface FlashArrayTreeFactory {

    /**
     * Builds and returns the inventory tree for one FlashArray.
     */
    FlashArrayTree create();

}
