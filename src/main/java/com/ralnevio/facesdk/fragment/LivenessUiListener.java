/*
 * Declares no members of its own; it is the listener type that BaseFaceLivenessProcessingFragment
 * binds as its UiListener.
 */
package com.ralnevio.facesdk.fragment;

public interface LivenessUiListener extends UiListener {
}
