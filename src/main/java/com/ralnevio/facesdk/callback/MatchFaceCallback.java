/*
 * Callback that receives the result of a match faces call.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;

public interface MatchFaceCallback {
    void onFaceMatched(MatchFacesResponse response);
}
