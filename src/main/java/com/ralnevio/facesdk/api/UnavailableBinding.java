/*
 * Binds the unavailable-state view to its exit button, title and details text. bind checks those
 * three IDs in order inside a labeled block; the first missing one breaks out, and its resource
 * name goes into the thrown NullPointerException. FaceCaptureBinding.inflate builds it from its
 * unavailableLayout child.
 */
package com.ralnevio.facesdk.api;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnevio.facesdk.R;

public final class UnavailableBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ImageButton exitButton;

    public final TextView unavailableDetails;

    public final TextView unavailableTitle;

    private UnavailableBinding(ConstraintLayout rootLayout, ImageButton exitButton,
            TextView unavailableDetails, TextView unavailableTitle) {
        this.rootLayout = rootLayout;
        this.exitButton = exitButton;
        this.unavailableDetails = unavailableDetails;
        this.unavailableTitle = unavailableTitle;
    }

    @Override
    public final View getRoot() {
        return rootLayout;
    }

    public final ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    public static UnavailableBinding bind(View rootView) {
        int id;
        missingId: {
            // Searched only under rootView, so this is a different button from the start screen's
            // view with the same exitBtn ID.
            id = R.id.exitBtn;
            ImageButton exitButton = ViewBindings.findChildViewById(rootView, id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.unavailableDetails;
            TextView unavailableDetails = ViewBindings.findChildViewById(rootView, id);
            if (unavailableDetails == null) {
                break missingId;
            }

            id = R.id.unavailableTitle;
            TextView unavailableTitle = ViewBindings.findChildViewById(rootView, id);
            if (unavailableTitle == null) {
                break missingId;
            }

            // The cast runs after all three lookups succeed, so a root that is not a
            // ConstraintLayout throws ClassCastException instead of the missing-view error.
            return new UnavailableBinding((ConstraintLayout) rootView, exitButton, unavailableDetails,
                    unavailableTitle);
        }
        // id still holds the ID whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
