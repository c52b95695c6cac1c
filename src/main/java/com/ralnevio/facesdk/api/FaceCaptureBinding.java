/*
 * Inflates the face-capture screen and resolves each required child view into final public fields,
 * wrapping the start and unavailable sub-layouts in their own bindings. inflate checks the views
 * in a fixed order inside a labeled block. The first missing one breaks out, and the ID last
 * assigned to id becomes a resource name in the thrown NullPointerException. A returned binding
 * therefore has no null fields, and getRoot and getRootLayout both give the inflated root.
 */
package com.ralnevio.facesdk.api;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.animation.AnimationSurfaceView;
import com.ralnevio.facesdk.view.FaceAreaView;

public final class FaceCaptureBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final AnimationSurfaceView animationSurface;

    public final ConstraintLayout cameraConstraintLayout;

    public final FrameLayout cameraFrameLayout;

    public final LinearLayout copyrightLayout;

    public final FaceAreaView faceOverlayLayout;

    public final StartLayoutBinding startBinding;

    public final FrameLayout uiCustomLayout;

    public final ConstraintLayout uiCustomizationBackLayout;

    public final ConstraintLayout uiCustomizationLayout;

    public final FrameLayout uiFrameLayout;

    public final UnavailableBinding unavailableBinding;

    public final ConstraintLayout mainLayout;

    /**
     * Only inflate calls this, after every argument has passed its check.
     */
    private FaceCaptureBinding(ConstraintLayout rootLayout, AnimationSurfaceView animationSurface,
            ConstraintLayout cameraConstraintLayout, FrameLayout cameraFrameLayout,
            ConstraintLayout mainLayout, LinearLayout copyrightLayout,
            FaceAreaView faceOverlayLayout, StartLayoutBinding startBinding,
            FrameLayout uiCustomLayout, ConstraintLayout uiCustomizationBackLayout,
            ConstraintLayout uiCustomizationLayout, FrameLayout uiFrameLayout,
            UnavailableBinding unavailableBinding) {
        this.rootLayout = rootLayout;
        this.animationSurface = animationSurface;
        this.cameraConstraintLayout = cameraConstraintLayout;
        this.cameraFrameLayout = cameraFrameLayout;
        this.mainLayout = mainLayout;
        this.copyrightLayout = copyrightLayout;
        this.faceOverlayLayout = faceOverlayLayout;
        this.startBinding = startBinding;
        this.uiCustomLayout = uiCustomLayout;
        this.uiCustomizationBackLayout = uiCustomizationBackLayout;
        this.uiCustomizationLayout = uiCustomizationLayout;
        this.uiFrameLayout = uiFrameLayout;
        this.unavailableBinding = unavailableBinding;
    }

    /**
     * Returns the same object as getRoot, typed as ConstraintLayout so callers need no cast.
     */
    public final ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public final View getRoot() {
        return rootLayout;
    }

    public static FaceCaptureBinding inflate(LayoutInflater inflater) {
        // No parent is given and attachToRoot is false, so the root comes back unattached and the
        // caller must place it in a window or container itself.
        View rootView = inflater.inflate(R.layout.facesdk_activity_face_capture, null, false);
        // id is set before each lookup so that, after a break, it still names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.animationSurface;
            AnimationSurfaceView animationSurface = ViewBindings.findChildViewById(rootView, id);
            if (animationSurface == null) {
                break missingId;
            }

            id = R.id.cameraConstraintLayout;
            ConstraintLayout cameraConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraConstraintLayout == null) {
                break missingId;
            }

            id = R.id.cameraFrameLayout;
            FrameLayout cameraFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraFrameLayout == null) {
                break missingId;
            }

            // mainLayout is the root view itself rather than a looked-up child, so it is the same
            // object as rootLayout; the cast throws ClassCastException if the layout root is not a
            // ConstraintLayout.
            ConstraintLayout mainLayout = (ConstraintLayout) rootView;

            id = R.id.copyrightLayout;
            LinearLayout copyrightLayout = ViewBindings.findChildViewById(rootView, id);
            if (copyrightLayout == null) {
                break missingId;
            }

            // debugInfoTxt must exist but is kept in no field; deleting it from the layout still
            // makes inflate throw.
            id = R.id.debugInfoTxt;
            TextView debugInfoTxt = ViewBindings.findChildViewById(rootView, id);
            if (debugInfoTxt == null) {
                break missingId;
            }

            id = R.id.faceOverlayLayout;
            FaceAreaView faceOverlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (faceOverlayLayout == null) {
                break missingId;
            }

            id = R.id.startLayout;
            View startLayout = ViewBindings.findChildViewById(rootView, id);
            if (startLayout == null) {
                break missingId;
            }
            // bind searches only inside startLayout and throws its own NullPointerException if one
            // of that screen's children is missing.
            StartLayoutBinding startBinding = StartLayoutBinding.bind(startLayout);

            id = R.id.uiCustomLayout;
            FrameLayout uiCustomLayout = ViewBindings.findChildViewById(rootView, id);
            if (uiCustomLayout == null) {
                break missingId;
            }

            id = R.id.uiCustomizationBackLayout;
            ConstraintLayout uiCustomizationBackLayout = ViewBindings.findChildViewById(rootView, id);
            if (uiCustomizationBackLayout == null) {
                break missingId;
            }

            id = R.id.uiCustomizationLayout;
            ConstraintLayout uiCustomizationLayout = ViewBindings.findChildViewById(rootView, id);
            if (uiCustomizationLayout == null) {
                break missingId;
            }

            id = R.id.uiFrameLayout;
            FrameLayout uiFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (uiFrameLayout == null) {
                break missingId;
            }

            id = R.id.unavailableLayout;
            View unavailableLayout = ViewBindings.findChildViewById(rootView, id);
            if (unavailableLayout == null) {
                break missingId;
            }
            // UnavailableBinding looks up its own exitBtn under this subtree, so it does not
            // collide with the start screen's button of the same ID.
            UnavailableBinding unavailableBinding = UnavailableBinding.bind(unavailableLayout);

            return new FaceCaptureBinding((ConstraintLayout) rootView, animationSurface,
                    cameraConstraintLayout, cameraFrameLayout, mainLayout, copyrightLayout,
                    faceOverlayLayout, startBinding, uiCustomLayout, uiCustomizationBackLayout,
                    uiCustomizationLayout, uiFrameLayout, unavailableBinding);
        }
        // Reached only through a break; getResourceName gives the package:type/entry form of the
        // ID for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
