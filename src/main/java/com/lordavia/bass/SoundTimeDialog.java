/*
 * Lets the user pick a duration from 100 to 1000 ms with a seek bar whose 0–900 range is offset by
 * 100. The label follows the bar during a drag, but the listener hears only the value when the
 * drag ends.
 */
package com.lordavia.bass;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

public class SoundTimeDialog extends Dialog {
	private SeekBar seekBar;
	private TextView timeText;
	private TimeSelectListener listener;
	private Context context;
	private int timeMs;

	public SoundTimeDialog(Context context, TimeSelectListener listener, int timeMs)
	{
		this(context, R.style.default_dialog, listener, timeMs);

	}

	public SoundTimeDialog(Context context, int theme, TimeSelectListener listener, int timeMs)
	{
		super(context, theme);
		this.listener = listener;
		this.context = context;
		this.timeMs = timeMs;
		setupViews();
	}

	public void setupViews() {
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_set_soundtime_layout);
		seekBar = (SeekBar) findViewById(R.id.sound_control_seekbar);
		timeText = (TextView)findViewById(R.id.sound_control_time_text);

		seekBar.setMax(900);
		// With timeMs 300 the bar starts at 200. SeekBar clamps values outside its range.
		seekBar.setProgress(timeMs - 100);
		timeText.setText(timeMs + "ms");

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				timeText.setText(progress + 100 + "ms");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Called once per drag with progress plus 100, for example 450 for a bar at 350.
				listener.onTimeSelected(seekBar.getProgress() + 100);
			}
		});
	}

	public interface TimeSelectListener{
		void onTimeSelected(int time);
	}
}
