/*
 * Builds its whole layout in code: a swatch, then a label and a slider for each channel, then OK.
 * It keeps no colour field; the three slider positions are the state, read back by getColor
 * whenever the swatch is repainted or OK is pressed.
 */
package com.cynoria.myoface;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Plain colour picker: red, green and blue sliders (0..255) starting at the given colour, a
 * swatch showing the current colour, and an OK button that reports the opaque colour and closes.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private SeekBar[] mBars = new SeekBar[3];
	private View mSwatch;

	public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
		super(context);
		mListener = listener;
		setTitle(R.string.colorpicker_title);
		// The density is cut to an int before use, so density 2.0 gives a 96 px swatch and a
		// density of 2.75 is used as 2.
		int dp = (int) context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16 * dp, 8 * dp, 16 * dp, 8 * dp);
		mSwatch = new View(context);
		layout.addView(mSwatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48 * dp));
		int[] labels = {R.string.color_red, R.string.color_green, R.string.color_blue};
		int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
		for (int i = 0; i < 3; i++) {
			TextView label = new TextView(context);
			label.setText(labels[i]);
			layout.addView(label);
			mBars[i] = new SeekBar(context);
			mBars[i].setMax(255);
			mBars[i].setProgress(values[i]);
			// Registered after setProgress, so the initial values raise no callback; that is why
			// the swatch is painted explicitly once the layout is set.
			mBars[i].setOnSeekBarChangeListener(this);
			layout.addView(mBars[i]);
		}
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.colorChanged(getColor());
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		mSwatch.setBackgroundColor(getColor());
	}

	private int getColor() {
		// Color.rgb fixes alpha at 255, so the listener always gets an opaque colour.
		return Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mSwatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
