/*
 * Binds an already-inflated start-screen view to typed fields: the exit and start buttons, the
 * header and get-ready texts, and three icon-and-label pairs. bind checks sixteen IDs in a fixed
 * order inside a labeled block, keeping ten and requiring six more purely as structure checks. The
 * first missing view breaks out, and its resource name goes into the thrown NullPointerException.
 * FaceCaptureBinding.inflate calls bind on its startLayout child, so a failure here aborts that
 * whole inflation.
 */
package com.ralnevio.facesdk.api;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnevio.facesdk.R;

public final class StartLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ImageView accessoriesImageView;

    public final TextView accessoriesTextView;

    public final ImageView cameraLevelImageView;

    public final TextView cameraLevelTextView;

    public final ImageButton exitButton;

    public final TextView getReadyTextView;

    public final TextView headerTextView;

    public final ImageView illuminationImageView;

    public final TextView illuminationTextView;

    public final Button startButton;

    /**
     * Only bind calls this, after each argument has been found non-null.
     */
    private StartLayoutBinding(ConstraintLayout rootLayout, ImageView accessoriesImageView,
            TextView accessoriesTextView, ImageView cameraLevelImageView,
            TextView cameraLevelTextView, ImageButton exitButton, TextView getReadyTextView,
            TextView headerTextView, ImageView illuminationImageView, TextView illuminationTextView,
            Button startButton) {
        this.rootLayout = rootLayout;
        this.accessoriesImageView = accessoriesImageView;
        this.accessoriesTextView = accessoriesTextView;
        this.cameraLevelImageView = cameraLevelImageView;
        this.cameraLevelTextView = cameraLevelTextView;
        this.exitButton = exitButton;
        this.getReadyTextView = getReadyTextView;
        this.headerTextView = headerTextView;
        this.illuminationImageView = illuminationImageView;
        this.illuminationTextView = illuminationTextView;
        this.startButton = startButton;
    }

    @Override
    public final View getRoot() {
        return rootLayout;
    }

    /**
     * Same object as getRoot, typed as ConstraintLayout.
     */
    public final ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * rootView must itself be a ConstraintLayout; the cast at the end throws ClassCastException
     * only after all sixteen lookups have passed.
     */
    public static StartLayoutBinding bind(View rootView) {
        // Holds the ID being checked, so after a break it names the missing view.
        int id;
        missingId: {
            id = R.id.accessoriesImageView;
            ImageView accessoriesImageView = ViewBindings.findChildViewById(rootView, id);
            if (accessoriesImageView == null) {
                break missingId;
            }

            id = R.id.accessoriesTextView;
            TextView accessoriesTextView = ViewBindings.findChildViewById(rootView, id);
            if (accessoriesTextView == null) {
                break missingId;
            }

            id = R.id.cameraLevelImageView;
            ImageView cameraLevelImageView = ViewBindings.findChildViewById(rootView, id);
            if (cameraLevelImageView == null) {
                break missingId;
            }

            id = R.id.cameraLevelTextView;
            TextView cameraLevelTextView = ViewBindings.findChildViewById(rootView, id);
            if (cameraLevelTextView == null) {
                break missingId;
            }

            // endGuideline, firstLineLayout, mainLayout, secondLineLayout, startGuideline and
            // thirdLineLayout are required here but dropped after the check, so the binding
            // exposes none of them.
            id = R.id.endGuideline;
            Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
            if (endGuideline == null) {
                break missingId;
            }

            // Searched only under rootView, so this is the start screen's exit button even though
            // UnavailableBinding binds another view with the exitBtn ID.
            id = R.id.exitBtn;
            ImageButton exitButton = ViewBindings.findChildViewById(rootView, id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.firstLineLayout;
            LinearLayout firstLineLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLineLayout == null) {
                break missingId;
            }

            id = R.id.getReadyTextView;
            TextView getReadyTextView = ViewBindings.findChildViewById(rootView, id);
            if (getReadyTextView == null) {
                break missingId;
            }

            id = R.id.headerTextView;
            TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
            if (headerTextView == null) {
                break missingId;
            }

            id = R.id.illuminationImageView;
            ImageView illuminationImageView = ViewBindings.findChildViewById(rootView, id);
            if (illuminationImageView == null) {
                break missingId;
            }

            id = R.id.illuminationTextView;
            TextView illuminationTextView = ViewBindings.findChildViewById(rootView, id);
            if (illuminationTextView == null) {
                break missingId;
            }

            // Here mainLayout is a required descendant of the start view, whereas
            // FaceCaptureBinding takes mainLayout to be its own root.
            id = R.id.mainLayout;
            ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.secondLineLayout;
            LinearLayout secondLineLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLineLayout == null) {
                break missingId;
            }

            id = R.id.startBtn;
            Button startButton = ViewBindings.findChildViewById(rootView, id);
            if (startButton == null) {
                break missingId;
            }

            id = R.id.startGuideline;
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }

            id = R.id.thirdLineLayout;
            LinearLayout thirdLineLayout = ViewBindings.findChildViewById(rootView, id);
            if (thirdLineLayout == null) {
                break missingId;
            }

            // Only the ten kept views are passed, each in the constructor's parameter order.
            return new StartLayoutBinding((ConstraintLayout) rootView, accessoriesImageView,
                    accessoriesTextView, cameraLevelImageView, cameraLevelTextView, exitButton,
                    getReadyTextView, headerTextView, illuminationImageView, illuminationTextView,
                    startButton);
        }
        // Reached only through a break, with id still set to the first view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
