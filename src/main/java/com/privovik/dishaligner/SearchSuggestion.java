/*
 * Holds one satellite search entry, a name paired with a position, as a Serializable bean.
 */
package com.privovik.dishaligner;

import java.io.Serializable;

public class SearchSuggestion implements Serializable {

    private String satName;
    /**
     * Boxed, so it reads as null until set.
     */
    private Double satPos;

    public SearchSuggestion()
    {

    }

    public String getSatName() {
        return satName;
    }

    public void setSatName(String satName) {
        this.satName = satName;
    }

    public Double getSatPos() {
        return satPos;
    }

    public void setSatPos(Double satPos) {
        this.satPos = satPos;
    }
}
