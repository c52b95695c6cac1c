package com.ralnevio.facesdk.fragment;

/**
 * Host activity of a UI fragment. BaseUiFragment takes it from the activity it is attached to.
 */
public interface UiListener {
    void onCloseClicked();
}
