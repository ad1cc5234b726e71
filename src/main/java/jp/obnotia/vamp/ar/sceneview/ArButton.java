/*
 * Builds a tappable rounded blue button with a white bold centred label, sized from the screen
 * density and the screen's shorter side. Each click is forwarded to an optional ActionListener.
 */
package jp.obnotia.vamp.ar.sceneview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ARViewerの上にあるボタンのViewクラス。
 *
 */
public class ArButton extends FrameLayout implements View.OnClickListener {
	private final TextView label;
	private ActionListener listener;

	public ArButton(final Context context, @NonNull final String text) {
		super(context);

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float density = metrics.density;

		// The height is 40dp in pixels; for example, a density of 3 gives 120 px and a corner
		// radius of 12 px.
		final float height = 40 * density;

		final GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(0.1f * height);
		drawable.setColor(Color.argb(255, 41, 98, 255));
		// The stroke width is 3 raw pixels and is not scaled by density.
		drawable.setStroke(3, Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(drawable);
		}
		else {
			this.setBackgroundDrawable(drawable);
		}

		label = new TextView(context);
		label.setText(text);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);

		float fontScale = 1;
		final float screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		// The text scales with the shorter screen side relative to 480 px. For example, 1080 px
		// gives fontScale 2.25 and 38.25 px text. At 200 px or less, the text is 17sp and
		// fontScale stays 1.
		if (screenSize > 200) {
			// 短い辺を480に変換して計算
			fontScale = screenSize / 480;
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale * 17);
		}
		else {
			label.setTextSize(17);
		}

		final int padding = (int) (density * 5);
		// The horizontal padding is double the vertical padding: 5dp top and bottom, 10dp left and
		// right.
		label.setPadding(padding << 1, padding, padding << 1, padding);
		// The minimum width is 100 px times fontScale, for example 225 px when fontScale is 2.25.
		label.setMinWidth((int) (fontScale * 100));

		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) height);
		// The margin is 5dp times fontScale, rounded down to whole pixels.
		final int margin = (int) Math.floor(density * 5 * fontScale);
		params.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(params);
		this.addView(label);
		this.setOnClickListener(this);
	}

	public final void setListener(@Nullable final ActionListener listener) {
		this.listener = listener;
	}


	// View.OnClickListener

	@Override
	public void onClick(final View view) {
		if (listener != null) {
			listener.onAction();
		}
	}

	/**
	 * AR表示を行うボタン用のListener
	 */
	public interface ActionListener {

		/**
		 * ボタンをクリックした時の処理
		 */
		void onAction();
	}
}
