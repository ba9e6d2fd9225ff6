/*
 * Callback with no arguments for reacting to a location change.
 */
package com.teldatec.surveyorlite;

public interface LocationDidChangeListener {
		    
    public void onLocationChanged();
}
