/*
 * Callback that receives a MatchFacesResponse through its single onResult method.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;

public interface MatchFacesCallback {
    void onResult(MatchFacesResponse matchFacesResponse);
}
