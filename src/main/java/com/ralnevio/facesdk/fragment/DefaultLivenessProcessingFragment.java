/*
 * Supplies the default liveness processing screen: a processing view, a retry view with hints and
 * buttons, and a success view, all in one inflated layout. The base class inflates the layout and
 * calls initUI. initUI wires the retry and cancel buttons, caches the three layouts through the
 * getters here, fills the labels with localized strings from FaceSDK, and starts observing the
 * shared UiConfiguration LiveData. onCreateView then finds the remaining views. Each emitted
 * configuration restyles colors, fonts and images. faceSdkError chooses which retry hints to show,
 * and removeObserver stops the styling updates.
 */
package com.ralnevio.facesdk.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

public final class DefaultLivenessProcessingFragment extends BaseFaceLivenessProcessingFragment {
    private View cancelButton;
    private TextView environmentTextView;
    private ImageButton exitButton;
    private TextView guidelinesTextView;
    private ProgressBar progressBar;
    private TextView processingTextView;
    private View processingLayoutView;
    private Button retryButton;
    private View resultLayoutView;
    private ImageView successImageView;
    private TextView subjectTextView;
    private TextView titleTextView;
    private View verifiedLayoutView;

    /**
     * LiveData delivers to this observer only while the fragment is at least started. That comes
     * after onCreateView has assigned progressBar and environmentTextView, so the fields used here
     * are set by then. It runs again on every customization change and reapplies the whole style.
     */
    private final Observer<UiConfiguration> uiConfigurationObserver = configuration -> {
        progressBar.getIndeterminateDrawable().setColorFilter(configuration.getColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, getResources()), PorterDuff.Mode.SRC_ATOP);
        processingTextView.setTextColor(configuration.getColor(CustomizationColor.PROCESSING_SCREEN_TITLE, getResources()));
        configuration.setTextFont(CustomizationFont.PROCESSING_SCREEN, getContext(), processingTextView);
        processingLayoutView.setBackgroundColor(configuration.getColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, getResources()));

        resultLayoutView.setBackgroundColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, getResources()));
        configuration.setTextImageDrawable(subjectTextView, getResources(), CustomizationImage.RETRY_SCREEN_HINT_SUBJECT);
        configuration.setTextImageDrawable(environmentTextView, getResources(), CustomizationImage.RETRY_SCREEN_HINT_ENVIRONMENT);

        configuration.setButtonBackground(retryButton, getResources(), CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND);
        retryButton.setTextColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_TITLE, getResources()));
        configuration.setImageDrawable(exitButton, getResources(), CustomizationImage.RETRY_SCREEN_CLOSE_BUTTON);

        titleTextView.setTextColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_TITLE_LABEL_TEXT, getResources()));
        // The guidelines, subject and environment labels share one hint color.
        int hintColor = configuration.getColor(CustomizationColor.RETRY_SCREEN_HINT_LABELS_TEXT, getResources());
        guidelinesTextView.setTextColor(hintColor);
        subjectTextView.setTextColor(hintColor);
        environmentTextView.setTextColor(hintColor);

        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_TITLE_LABEL, getContext(), titleTextView);
        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), guidelinesTextView);
        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), subjectTextView);
        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), environmentTextView);

        configuration.setButtonTextFont(CustomizationFont.RETRY_SCREEN_RETRY_BUTTON, getContext(), retryButton);

        // cancelBtn is held as a plain View; only when the layout makes it an ImageButton does it
        // get the close image.
        if (cancelButton instanceof ImageButton) {
            configuration.setImageDrawable((ImageButton) cancelButton, getResources(), CustomizationImage.PROCESSING_SCREEN_CLOSE_BUTTON);
        }
        verifiedLayoutView.setBackgroundColor(configuration.getColor(CustomizationColor.SUCCESS_SCREEN_BACKGROUND, getResources()));
        configuration.setImageDrawable(successImageView, getResources(), CustomizationImage.SUCCESS_SCREEN_IMAGE);
    };

    @Override
    protected void faceSdkError(@Nullable int[] errorCodes) {
        // A null list is logged and then treated as both hint ids, so both hints are shown.
        if (errorCodes == null) {
            errorCodes = new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject};
            RegulaLog.e("Not defined error caught");
        }
        // Exactly one code shows a single hint: the environment string id shows the environment
        // hint, and any other id shows the subject hint. Zero codes, or two or more, show both.
        // For example, {subject id} hides the environment hint, while {} shows both.
        if (errorCodes.length == 1) {
            if (errorCodes[0] == R.string.livenessRetry_text_environment) {
                environmentTextView.setVisibility(View.VISIBLE);
                subjectTextView.setVisibility(View.GONE);
            } else {
                subjectTextView.setVisibility(View.VISIBLE);
                environmentTextView.setVisibility(View.GONE);
            }
        } else {
            subjectTextView.setVisibility(View.VISIBLE);
            environmentTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getCancelButton(@NonNull View rootView) {
        return rootView.findViewById(R.id.cancelBtn);
    }

    @Override
    protected View getCloseButton(@NonNull View rootView) {
        // Returns the exitBtn view, which the observer also styles with the retry-screen close
        // image.
        return rootView.findViewById(R.id.exitBtn);
    }

    @Override
    protected View getProcessingLayout(@NonNull View rootView) {
        return rootView.findViewById(R.id.processingLayout);
    }

    @LayoutRes
    @Override
    protected int getResourceLayoutId() {
        return R.layout.facesdk_fragment_liveness_processing;
    }

    @Override
    protected View getRetryButton(@NonNull View rootView) {
        return rootView.findViewById(R.id.retryBtn);
    }

    @Override
    protected View getRetryLayout(@NonNull View rootView) {
        return rootView.findViewById(R.id.resultLayout);
    }

    @Override
    protected View getVerifyLayout(@NonNull View rootView) {
        return rootView.findViewById(R.id.verifiedLayout);
    }

    @Override
    protected void initUI(View rootView) {
        // The base initUI runs first. It wires the retry and cancel buttons and caches the
        // processing, retry and verify layouts through the getters in this class.
        super.initUI(rootView);
        processingLayoutView = rootView.findViewById(R.id.processingLayout);
        processingTextView = processingLayoutView.findViewById(R.id.livenessProgressTv);
        // Only the processing label is null-checked; the retry-layout lookups below dereference
        // their views directly, so the layout must contain each of those ids.
        if (processingTextView != null) {
            processingTextView.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessProcessing_title_processing));
        }
        resultLayoutView = rootView.findViewById(R.id.resultLayout);
        // tv is reused for the title, guidelines and environment labels. Title and guidelines are
        // looked up again below into their own fields, and onCreateView keeps the environment
        // label.
        TextView tv = resultLayoutView.findViewById(R.id.textView);
        tv.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_title_tryAgain));
        tv = resultLayoutView.findViewById(R.id.guidelinesTxt);
        tv.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_text_guidelines));
        subjectTextView = resultLayoutView.findViewById(R.id.subjectTextView);
        subjectTextView.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_text_subject));
        tv = resultLayoutView.findViewById(R.id.environmentTextView);
        tv.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_text_environment));
        retryButton = resultLayoutView.findViewById(R.id.retryBtn);
        retryButton.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_action_retry));
        exitButton = resultLayoutView.findViewById(R.id.exitBtn);
        titleTextView = resultLayoutView.findViewById(R.id.textView);
        guidelinesTextView = resultLayoutView.findViewById(R.id.guidelinesTxt);
        verifiedLayoutView = rootView.findViewById(R.id.verifiedLayout);
        successImageView = verifiedLayoutView.findViewById(R.id.image_success);
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        // Registered last, after every view here is found. The fragment is the lifecycle owner, so
        // LiveData also drops the observer when the fragment is destroyed.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, uiConfigurationObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates the layout and runs initUI, so the observer is already
        // registered when these lookups run. They fill progressBar and environmentTextView, which
        // initUI leaves unset and which faceSdkError and the observer need.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base method returns no view, nothing is looked up.
        if (view == null) {
            return null;
        }
        subjectTextView = view.findViewById(R.id.subjectTextView);
        environmentTextView = view.findViewById(R.id.environmentTextView);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public final void removeObserver() {
        // Detaches the observer from the shared customization LiveData before the lifecycle would;
        // the base class version does nothing.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(uiConfigurationObserver);
    }
}
