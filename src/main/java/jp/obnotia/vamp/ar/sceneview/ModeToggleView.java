/*
 * Provides a pill-shaped toggle button that switches a stored mode between "3D" and "AR" on each
 * tap. The label always shows the mode a tap would switch to. The new mode is passed to an
 * optional listener.
 */
package jp.obnotia.vamp.ar.sceneview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ARViewerの上にある3D/AR切り替えボタンのViewクラス。
 *
 */
public final class ModeToggleView extends FrameLayout implements View.OnClickListener {

	private final TextView modeLabel;

	@NonNull
	private String mode;
	@Nullable
	private ModeListener listener;

	public ModeToggleView(@NonNull final Context context, final float density) {
		super(context);

		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// The drawable set just below replaces this background colour.
		this.setBackgroundColor(Color.argb(255, 41, 98, 255));

		// ボタンの角丸背景を制作する
		final float height = 35 * density;
		final GradientDrawable drawable = new GradientDrawable();
		// A radius of half the 35dp height rounds both ends fully into a pill shape.
		drawable.setCornerRadius(0.5F * height);
		drawable.setColor(Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(drawable);
		}
		else {
			this.setBackgroundDrawable(drawable);
		}

		// 初期モード
		mode = "3D";

		// ボタンのラベルを制作
		this.modeLabel = new TextView(context);
		// The label shows the other mode, here "AR", because the starting mode is "3D".
		this.modeLabel.setText("AR");
		this.modeLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		this.modeLabel.setTextSize(14);
		this.modeLabel.setGravity(Gravity.CENTER);
		this.modeLabel.setTextColor(Color.argb(255, 41, 98, 255));
		this.modeLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) height));
		// The horizontal padding is 12.25dp, truncated to whole pixels; for example, a density of
		// 2 gives 24 px.
		final int padding = (int) (density * 12.25);
		this.modeLabel.setPadding(padding, 0, padding, 0);
		this.addView(this.modeLabel);

		this.setOnClickListener(this);
	}

	@NonNull
	public final String getMode() {
		return mode;
	}

	public final void setListener(@Nullable final ModeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(final View v) {
		// The mode flips first and the label then shows the opposite value, so the listener
		// receives the new mode.
		if (mode.equals("3D")) {
			mode = "AR";
			modeLabel.setText("3D");
		}
		else {
			mode = "3D";
			modeLabel.setText("AR");
		}

		if (listener != null) {
			listener.onModeChanged(mode);
		}
	}


	public interface ModeListener {

		void onModeChanged(@NonNull String mode);
	}
}
