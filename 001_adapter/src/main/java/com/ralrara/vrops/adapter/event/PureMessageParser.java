package com.ralrara.vrops.adapter.event;

import com.ralrara.rest.message.PureMessage;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.rest2x.Alert;

/**
 * Turns array alerts of either REST message form into FlashArrayAlert entries on a FlashArrayTree.
 */
public interface PureMessageParser {

    /*
    Turns the message into an alert and attaches it to the flashArrayTree object
    that represents the device.
    */
    void associate(final PureMessage message, final FlashArrayTree flashArrayTree);

    /**
     * Same as above for alerts from the REST 2.x API.
     */
    void associate(final Alert message, final FlashArrayTree flashArrayTree);
}
