/*
 * Marker with no methods; FaceApiClient stores an ApiResponseHandler as this type and casts it
 * back.
 */
package com.ralnevio.facesdk.api;

interface ApiCall {
}
