/*
 * Holds a list of subscription license items with a continuation token, reachable both as public
 * fields and through the getters and setters.
 */
package com.ralrara.vrops.pure1.dto;

import java.util.List;

public class SubscriptionLicenseData {

    public String continuation_token;
    public List<SubscriptionLicense> items;

    public SubscriptionLicenseData(){

    }

    public String getContinuationToken() {
        return continuation_token;
    }

    public void setContinuationToken(String token) {
        this.continuation_token = token;
    }

    public List<SubscriptionLicense> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference as is, without copying it or checking for null.
     */
    public void setItems(List<SubscriptionLicense> items) {
        this.items = items;
    }
}
