/*
 * Runs the metronome screen around a MetronomeController. The tempo lives in bpmText: every change
 * writes it, and applyBeats parses it before handing it to the controller; the plus and minus
 * buttons, the tap area and the saved defaults all feed that text, and the buttons and taps keep
 * it within 30 to 500 bpm. The radio group sets 1 to 6 beats per measure. Leaving through the
 * toolbar or the back key stops playback and saves tempo and measure as default_bpm and
 * default_measure in the default preferences, which loadDefaults reads back on creation.
 */
package com.lordavia.bass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordavia.bass.metronome.MetronomeController;
import com.lordavia.bass.metronome.MetronomeController.MetronomeCallback;
import com.lordavia.common.act.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 节拍器界面。
 */
public class Metronome extends BaseActivity implements MetronomeCallback{

    /**
     * Milliseconds without a tap after which the collected taps are discarded, so the next tap
     * starts a fresh tempo count.
     */
    private static final long RESET_TIME = 2000;
	
    /**
     * Tracks which icon the play button shows; toggleMetronome asks the controller whether it is
     * playing instead of reading this flag.
     */
    boolean playing;
    
    Timer resetTimer;

    TapTempo ticker;

    private int beatsPerMeasure = 4;

    private int measureCheckedId;

    /**
     * Stays 0 until two taps have been seen; afterwards it keeps the last computed, clamped value.
     */
    int tappedBpm = 0;

    TextView bpmText;
    private Context context;
    private Toolbar toolbar;
    private MetronomeController metronome;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_metronome);
        context=Metronome.this;
        // The controller must exist before initViews and loadDefaults, because checking a measure
        // button fires the listener, which calls applyBeats on it.
        metronome = new MetronomeController(this, null);

        toolbar=(Toolbar)findViewById(R.id.toolbar_more);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback and saves the shown tempo and current measure before closing,
                // just as a back-key press does.
                metronome.stop();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
                editor.putInt("default_measure", beatsPerMeasure);
                editor.commit();
                finish();
            }
        });
        // initViews must run before loadDefaults, which writes into bpmText and measureGroup.
        initViews();

        metronome.setCallback(this);

        loadDefaults();
        ticker = new TapTempo();
        metronome.setBeatsPerMeasure(beatsPerMeasure);

        loadDefaults();
        ticker = new TapTempo();
        metronome.setBeatsPerMeasure(beatsPerMeasure);

        playButton=(ImageView)findViewById(R.id.btnPlayStop);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag and icon are flipped here, then toggleMetronome starts or stops the
                // controller according to its own state.
                if (playing) {
                    playing = false;
                    playButton.setImageResource(R.drawable.ic_media_play);
                } else {
                    playing = true;
                    playButton.setImageResource(R.drawable.ic_media_pause);
                }
                toggleMetronome();
            }
        });

    }

    private void loadDefaults() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Missing preferences fall back to 120 bpm and 4 beats.
        this.bpmText.setText(Integer.toString(prefs.getInt("default_bpm", 120)));
        
        int checkedId;
        int defaultBeat = prefs.getInt("default_measure", 4);
        switch(defaultBeat){
        	case 1:
            	checkedId = R.id.measure1;
            	break;

        	case 2:
            	checkedId = R.id.measure2;
            	break;

        	case 3:
            	checkedId = R.id.measure3;
            	break;

        	case 4:
            	checkedId = R.id.measure4;
            	break;

        	case 5:
            	checkedId = R.id.measure5;
            	break;

        	case 6:
            	checkedId = R.id.measure6;
            	break;

        	// A saved measure outside 1 to 6 ends up selecting the 4-beat button.
        	default:
            	checkedId = 0;
        }
        if (checkedId == 0) checkedId = R.id.measure4;
        // RadioGroup.check returns early for the button that is already checked, so a saved
        // measure of 4 leaves beatsPerMeasure at its initial 4; any other saved value reaches the
        // listener, which sets it.
        measureGroup.check(checkedId);
    }

    /**
     * Reads the tempo back from bpmText, so the text must always hold a plain integer; every
     * writer in this class sets it from an int.
     */
    private void applyBeats() {
        metronome.setBpm(Integer.parseInt(bpmText.getText().toString()));
        metronome.setBeatsPerMeasure(beatsPerMeasure);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private ImageButton reduceButton;

    private ImageButton addButton;

    private RadioGroup measureGroup;

    private void initViews() {
        bpmText = (TextView) findViewById(R.id.bpmTextView);
        if (bpmText == null) {
            bpmText.setText("120");
        }
		initTempoTap();
        
        addButton = (ImageButton) findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                // Each press moves the tempo by one and clamps it to 30 to 500; a press at 500
                // gives 501, which is clamped back to 500.
                int bpm = Integer.parseInt(bpmText.getText().toString()) + 1;
                if(bpm < 30){
                    bpm = 30;
                }else if(bpm > 500){
                    bpm = 500;
                }
                bpmText.setText(Integer.toString(bpm));
                applyBeats();
                metronome.refresh();
            }
        });
        
        reduceButton = (ImageButton) findViewById(R.id.reduce);
        reduceButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                int bpm = Integer.parseInt(bpmText.getText().toString()) - 1;
                if(bpm < 30){
                    bpm = 30;
                }else if(bpm > 500){
                    bpm = 500;
                }
                bpmText.setText(Integer.toString(bpm));
                applyBeats();
                metronome.refresh();
            }
        });
        
        measureGroup = (RadioGroup) findViewById(R.id.bpc);
        // Checked before the listener is attached, so this initial selection does not call
        // applyBeats.
        measureGroup.check(R.id.measure4);
        measureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button to 1 to 6 beats; an id not listed leaves beatsPerMeasure
                // unchanged and re-checks the last recorded button.
                switch (checkedId) {
                    case R.id.measure1:
                        beatsPerMeasure = 1;
                        measureCheckedId = R.id.measure1;
                        break;

                    case R.id.measure2:
                        beatsPerMeasure = 2;
                        measureCheckedId = R.id.measure2;
                        break;

                    case R.id.measure3:
                        beatsPerMeasure = 3;
                        measureCheckedId = R.id.measure3;
                        break;

                    case R.id.measure4:
                        beatsPerMeasure = 4;
                        measureCheckedId = R.id.measure4;
                        break;

                    case R.id.measure5:
                        beatsPerMeasure = 5;
                        measureCheckedId = R.id.measure5;
                        break;

                    case R.id.measure6:
                        beatsPerMeasure = 6;
                        measureCheckedId = R.id.measure6;
                        break;

                    default:
                }
                applyBeats();
                group.check(measureCheckedId);
                metronome.refresh();
            }
        });
    }

	private void initTempoTap() {
		findViewById(R.id.actTempo).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press that starts a touch counts as a tap; the event is consumed, and a
				// playing metronome is stopped with its icon reset to play.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tapTempo();
					if (playing) {
						metronome.stop();
		                playing = false;
		                playButton.setImageResource(R.drawable.ic_media_play);
		            }
					return true;
				}
				return false;
			}
		});
	}

	public void tapTempo() {
        vibrate(50);
        // Each tap restarts the reset timer, so the tap history is discarded 2 s after the last
        // tap.
        ticker.tap();
        restartResetTimer();
        updateTapBpm();
    }

    private void restartResetTimer() {
        cancelResetTimer();
        scheduleReset();
    }

    private void cancelResetTimer() {
        if (resetTimer != null) {
            resetTimer.cancel();
        }
    }

    private void scheduleReset() {
        // A new daemon Timer is created for each tap after the previous one is cancelled; as a
        // daemon it does not keep the process alive, and ticker.reset runs on the timer thread,
        // not the main thread.
        resetTimer = new Timer("reset-bpm-calculator", true);
        resetTimer.schedule(new TimerTask(
        ) {
            @Override
            public void run() {
                ticker.reset();

            }
        }, RESET_TIME);
    }

    private void updateTapBpm() {
        computeTapBpm();
        // Keeps the shown bpm until two taps have produced a tempo.
        String bpm = (tappedBpm > 0) ? Integer.toString(tappedBpm) : bpmText.getText().toString();
        bpmText.setText(bpm);
    }

    private void computeTapBpm() {
        if (ticker.taps.size() >= 2) {
            tappedBpm = ticker.getBpm();
            // Clamps to 30 to 500: a computed 25 becomes 30, 620 becomes 500, and 96 stays 96.
            tappedBpm = (tappedBpm >= 30) ? (tappedBpm > 500) ? 500 : tappedBpm : 30;
        }
    }

    public void clickTapTempo(View v) {

    }

    public void clickSetDefault(View v) {

    }

    /**
     * Puts the saved tempo and measure back on screen; a changed measure reaches the controller
     * through the radio listener, while the tempo waits for the next applyBeats.
     */
    public void clickAssumeDefaultValues(View v) {
        loadDefaults();
    }

	public void toggleMetronome() {
		if(metronome.isPlaying()){
			metronome.stop();
		}else{
            // applyBeats runs before start so the controller begins at the tempo and measure now
            // on screen.
            applyBeats();
			metronome.start();
		}
	}

	public void stopMetronome() {
		if(metronome.isPlaying()){
			metronome.stop();
		}
	}

    @Override
    public void onBeat() {

    }

    @Override
    public void onStateChanged() {

    }
    
	private ImageView playButton;

	private int intentBpm;
	private void onBpmResult(int resultCode, Intent intent) {
		// instanceof is false only for null, so this rejects just a missing intent; a missing bpm
		// extra gives 0.
		if(resultCode == RESULT_OK && intent instanceof Intent){
			intentBpm = intent.getIntExtra("bpm", 0);
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Only the first back-key event counts, not auto-repeats; it saves the same two
         // preferences as the toolbar's navigation button and consumes the key.
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
             stopMetronome();

             SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
             SharedPreferences.Editor editor = prefs.edit();

             editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
             editor.putInt("default_measure", beatsPerMeasure);
             editor.commit();
             finish();
             return true;
         }

		 return super.onKeyDown(keyCode, event);
	 }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending reset so the timer does not fire after the screen is gone.
		cancelResetTimer();
	}	
	private void restoreState() {
	}

	private void releaseResources() {
	}
}
