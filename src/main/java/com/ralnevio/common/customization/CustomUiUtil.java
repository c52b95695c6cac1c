package com.ralnevio.common.customization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the custom view layer that an app places over the camera screen, from JSON:
 * <pre>
 * {"objects": [
 *   {"label":  {"text": "Look here", "textColor": "#FFFFFF", "fontSize": 18, "alignment": "center", ...}},
 *   {"image":  {"image": "&lt;base64 PNG or JPEG&gt;", ...}},
 *   {"button": {"text": "Close", "tag": 1001, ...}}
 * ]}
 * </pre>
 * Keys every object may have:
 * <ul>
 * <li>"position": {"h": 0..1, "v": 0..1} – where the view sits in the layer, as the share of
 * free room left of / above it (0.5, centred, when missing);</li>
 * <li>"size": {"width": dp, "height": dp} – wraps the content when missing or 0;</li>
 * <li>"backgroundColor": "#RRGGBB" or "#AARRGGBB";</li>
 * <li>"tag": int – set as the view's tag; the screen acts on 1001 (close), 1002 (torch) and
 * 1003 (camera swap);</li>
 * <li>"layer": "back" puts the view behind the face overlay; by default it goes in front of the
 * screen's own controls.</li>
 * </ul>
 * A label has "text", "textColor", "fontSize" (sp) and "alignment" ("left", "center", "right"); an
 * image has "image"; a button has "text", "textColor", "fontSize", or "image" for a picture
 * button. Buttons, and labels and images that have a tag, get the click listener.
 */
public final class CustomUiUtil {

    private CustomUiUtil() {
    }

    /**
     * Replaces the views of both layers with the objects of data.
     */
    public static void addViewObjects(ConstraintLayout frontLayout, ConstraintLayout backLayout, JSONObject data, View.OnClickListener listener) {
        frontLayout.removeAllViews();
        backLayout.removeAllViews();
        JSONArray objects = data.optJSONArray("objects");
        if (objects == null) {
            return;
        }
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.optJSONObject(i);
            if (object == null) {
                continue;
            }
            JSONObject params;
            View view;
            Context context = frontLayout.getContext();
            if ((params = object.optJSONObject("label")) != null) {
                view = createLabel(new TextView(context), params);
            } else if ((params = object.optJSONObject("image")) != null) {
                ImageView image = new ImageView(context);
                image.setImageBitmap(decodeImage(params.optString("image")));
                view = image;
            } else if ((params = object.optJSONObject("button")) != null) {
                if (params.has("image")) {
                    ImageButton button = new ImageButton(context);
                    button.setImageBitmap(decodeImage(params.optString("image")));
                    view = button;
                } else {
                    view = createLabel(new Button(context), params);
                }
            } else {
                RegulaLog.d("Unknown custom view object: " + object);
                continue;
            }

            if (params.has("backgroundColor")) {
                view.setBackgroundColor(Color.parseColor(params.optString("backgroundColor")));
            }
            if (params.has("tag")) {
                view.setTag(params.optInt("tag"));
            }
            if (view instanceof Button || view instanceof ImageButton || params.has("tag")) {
                view.setOnClickListener(listener);
            }
            view.setId(View.generateViewId());
            view.setLayoutParams(createLayoutParams(context, params));
            ("back".equals(params.optString("layer")) ? backLayout : frontLayout).addView(view);
        }
    }

    private static TextView createLabel(TextView label, JSONObject params) {
        label.setText(params.optString("text"));
        if (params.has("textColor")) {
            label.setTextColor(Color.parseColor(params.optString("textColor")));
        }
        if (params.has("fontSize")) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) params.optDouble("fontSize"));
        }
        switch (params.optString("alignment")) {
            case "left":
                label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case "right":
                label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            case "center":
                label.setGravity(Gravity.CENTER);
                break;
        }
        return label;
    }

    private static Bitmap decodeImage(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static ConstraintLayout.LayoutParams createLayoutParams(Context context, JSONObject params) {
        JSONObject size = params.optJSONObject("size");
        int width = size != null ? dpToPx(context, size.optInt("width")) : 0;
        int height = size != null ? dpToPx(context, size.optInt("height")) : 0;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                width > 0 ? width : ConstraintLayout.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        JSONObject position = params.optJSONObject("position");
        if (position != null) {
            layoutParams.horizontalBias = (float) position.optDouble("h", 0.5);
            layoutParams.verticalBias = (float) position.optDouble("v", 0.5);
        }
        return layoutParams;
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
