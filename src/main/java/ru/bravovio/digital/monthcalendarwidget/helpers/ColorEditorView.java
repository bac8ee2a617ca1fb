/*
 * Compound view that edits an opaque RGB colour with three seek bars, one per channel, each
 * ranging from 0 to 255. Dragging any bar repaints a preview swatch at once, while the registered
 * listener is told only when a drag ends, so a caller that stores the colour gets one update per
 * gesture. The colour lives only in the bars' progress: setColorValue writes it and getColorValue
 * reads it back.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.bravovio.digital.monthcalendarwidget.OverrideSettings;
import ru.bravovio.digital.monthcalendarwidget.R;

/**
 * Control for edit color.
 */
public class ColorEditorView extends LinearLayout {

	private OnColorChangeListener _onColorChangeListener;

	public ColorEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public ColorEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ColorEditorView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflates the layout into this view, so the bars, swatch and label are children found by
		// id from here on.
		final View root = inflate(context, R.layout.seek_bar_color, this);
		((SeekBar) root.findViewById(R.id.seekBarR)).setMax(255);
		((SeekBar) root.findViewById(R.id.seekBarG)).setMax(255);
		((SeekBar) root.findViewById(R.id.seekBarB)).setMax(255);

		// One listener serves all three bars, and any change recomputes the whole colour from the
		// three progress values.
		SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				onColorChange();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also runs when setColorValue moves a bar, so the swatch follows programmatic
				// changes; those arrive with fromUser false, so they neither send the UI event nor
				// reach the colour listener.
				root.findViewById(R.id.colorValueButton).setBackgroundColor(getColorValue());
				if (fromUser)
					OverrideSettings.sendEvent(context, "UI", "SetColor", "UseProgress");
			}
		};

		((SeekBar) root.findViewById(R.id.seekBarR))
				.setOnSeekBarChangeListener(seekbarListener);
		((SeekBar) root.findViewById(R.id.seekBarG))
				.setOnSeekBarChangeListener(seekbarListener);
		((SeekBar) root.findViewById(R.id.seekBarB))
				.setOnSeekBarChangeListener(seekbarListener);

	}

	public void setOnColorChangeListener(OnColorChangeListener _onColorChangeListener) {
		this._onColorChangeListener = _onColorChangeListener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	private void onColorChange(){
		if(this._onColorChangeListener != null){
			this._onColorChangeListener.run(this);
		}
	}

	public void SetText(String text){

		((TextView)this.findViewById(R.id.textView)).setText(text);

	}

	/**
	 * Keeps only the red, green and blue channels and drops alpha, so 0x80FF0000 comes back from
	 * getColorValue as 0xFFFF0000.
	 */
	public void setColorValue(int color){

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		((SeekBar)this.findViewById(R.id.seekBarR)).setProgress(r);
		((SeekBar)this.findViewById(R.id.seekBarG)).setProgress(g);
		((SeekBar)this.findViewById(R.id.seekBarB)).setProgress(b);

	}

	public int getColorValue(){
		return Color.rgb(((SeekBar)this.findViewById(R.id.seekBarR)).getProgress(),
				((SeekBar)this.findViewById(R.id.seekBarG)).getProgress(),
				((SeekBar)this.findViewById(R.id.seekBarB)).getProgress());
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
