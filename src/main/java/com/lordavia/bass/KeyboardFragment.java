/*
 * Shows a scrollable row of key views, turns raw multi-touch events forwarded by MainActivity into
 * key presses, and scrolls the row from a seek bar or two arrow buttons. onCreateView builds the
 * lookup tables and wires the seek bar, which sets scrollOffset. It also registers a touch
 * listener that maps each pointer to a key through findWaveIndex, using that offset. Presses go to
 * the host activity through KeyListener. Stream ids bound with bindKeyToView let the fragment stop
 * notes after delayMs in repeat mode, or change their rate while bending. keyPressed, pointerKeys
 * and keyDownMap together make a key that is held by several pointers fire only once.
 */
package com.lordavia.bass;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.bass.sound.SoundManager;
import com.lordavia.bass.utils.DensityUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class KeyboardFragment extends Fragment{
    /**
     * Indexed from 0, while KeyListener and bindKeyToView number keys from 1. It is filled in
     * onCreateView, so touch handling and binding must not run before that.
     */
    private WaveView[] waveViews;
    int keyViewIds[];
    public TextView checkLabels[];
    ImageButton leftButton;
    ImageButton rightButton;
    private TextView numberText;

    private ImageView hintImage;
    private View keysView;

    private SeekBar seekBar;
    /**
     * Horizontal pixel scroll of the keys strip. The seek bar sets it, and findWaveIndex subtracts
     * it so that touches land on the scrolled keys.
     */
    private float scrollOffset = 0;
    /**
     * Last seek bar value, from 0 to 100. The arrow buttons step from it.
     */
    private int progress = 0;
    private KeyListener keyListener;
    private boolean keyPressed[]; // 标志每个音符是否已经按下
    /**
     * Maps each key view to the stream id bound for it. Stop and bend read it, and a key that was
     * never bound has no entry, so lookups can return null.
     */
    private Map<View,Integer> viewStreamMap = new ConcurrentHashMap<>();
    private boolean soundEnabled; // 是否播放声音

    /**
     * Key hit by the first finger of the current gesture. In repeat mode the slide branch also
     * schedules a stop for it.
     */
    private int pressedKey = -1;
    /**
     * Milliseconds that a released or slid-over note keeps sounding in repeat mode before it is
     * stopped.
     */
    public int delayMs = 300;
    /**
     * Only the value 1 turns on the delayed stops. Any other value schedules no stops here.
     */
    public int repeatMode = 0;
    /**
     * Per key, whether a finger is down on it now. The delayed stops check it, so a key pressed
     * again in time keeps sounding.
     */
    private Map<Integer, Boolean> keyDownMap = new ConcurrentHashMap<>();
    private MainActivity.TouchListener touchListener;
    /**
     * True while the seek bar is being dragged. Touch events are ignored then, so the drag does
     * not play keys.
     */
    private boolean tracking = false;

    private float density;

    /**
     * Y reference for bending. It moves 5 px with each rate step, so each further 5 px of drag
     * adds one more step.
     */
    private float touchStartY;

    private float touchStartX;

    /**
     * Playback rate applied while bending. It resets to 1 on release or when the pointer leaves
     * the keys.
     */
    private float speedFactor = 1;

    /**
     * The string "1" makes moves bend the pitch. Any other value makes moves slide between keys.
     */
    public String bendMode;

    /**
     * Stream being bent in the current gesture, or -1 until it is resolved.
     */
    private int bendStreamId = -1;

    private Timer timer;
    /**
     * Period of the repeat-mode stop timer.
     */
    public static final int pollIntervalMs = 25;

    /**
     * Slot i belongs to pointer index i in the event, and -1 marks an empty slot. The 20 slots are
     * compacted to the left when a pointer leaves.
     */
    private int[] pointerKeys; // 保存触摸点对应的波形index, 每次按下或移动加入一个音符
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment, container, false);
        numberText = (TextView)v.findViewById(R.id.example_number);

        // View ids come from the resource names stn1..stnN, looked up at run time. getIdentifier
        // returns 0 for a missing name.
        keyViewIds = new int[SoundManager.KEY_COUNT];
        for(int i = 1; i <= SoundManager.KEY_COUNT; i++) {
            int resID = getResources().getIdentifier("stn" + i, "id", getActivity().getPackageName());
            keyViewIds[i-1] = resID;
        }

        checkLabels = new TextView[SoundManager.KEY_COUNT];
        for(int i = 1; i <= SoundManager.KEY_COUNT; i++) {
            int resID = getResources().getIdentifier("check" + i, "id", getActivity().getPackageName());
            checkLabels[i-1] = (TextView) v.findViewById(resID);
        }

        waveViews = new WaveView[SoundManager.KEY_COUNT]; // 波形视图
        keyPressed = new boolean[SoundManager.KEY_COUNT]; // 按键是否被按下的标志

        // 初始化波形视图
        for (int i = 0; i < keyViewIds.length; i++) {
            // The key views are not clickable. Presses are detected from the coordinates that
            // MainActivity passes in.
            waveViews[i] = (WaveView) v.findViewById(keyViewIds[i]);
            waveViews[i].setClickable(false);
            keyPressed[i] = false;
            keyDownMap.put(0,false);
        }

        // 初始化触点列表
        pointerKeys = new int[20];
        // -1 marks a free slot. The press, release and slide code all test for it.
        for(int i = 0; i < pointerKeys.length; i++) {
            pointerKeys[i] = -1;
        }

        // 琴键控制
        final int additionWidth = DensityUtils.dpToPx(getActivity(), 50.0f);

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Full display width. The scrollable range below is the strip's measured width minus this.
        final int screenWidth = dm.widthPixels;

        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if(isTablet(getActivity())){
                    // Scroll is linear in the seek value. With a measured width of 3000 px, a 1080
                    // px screen and value 50, a phone scrolls 0.5 × 1920 = 960 px. Tablets add
                    // additionWidth to the range.
                    keysView.scrollTo((int) (value / 100.0f
                            * (keysView.getMeasuredWidth() - screenWidth + additionWidth)), 0);
                    // Uses the same formula as the scroll above, so the hit testing in
                    // findWaveIndex lines up with the keys as drawn.
                    scrollOffset = value / 100.0f
                            * (keysView.getMeasuredWidth() - screenWidth + additionWidth);
                } else{
                    keysView.scrollTo((int) (value / 100.0f
                            * (keysView.getMeasuredWidth() - screenWidth)), 0);
                    scrollOffset = value / 100.0f
                            * (keysView.getMeasuredWidth() - screenWidth);
                }
                progress = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });

        leftButton = (ImageButton) v.findViewById(R.id.btn_left);
        rightButton = (ImageButton) v.findViewById(R.id.btn_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 33 and clamps at 0: from 50 it goes to 17, from 20 to 0.
                // setProgress fires onProgressChanged, which scrolls the strip and stores the new
                // progress.
                if(progress >= 33) {
                    seekBar.setProgress(progress - 33);
                } else {
                    seekBar.setProgress(0);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by 33 and clamps at 100: from 50 it goes to 83, from 70 straight to
                // 100.
                if(progress < 66) {
                    seekBar.setProgress(progress + 33);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        // 调整音符位置
        keysView = v.findViewById(R.id.Keys);
        // On large screens the strip gets a fixed left margin in pixels. findWaveIndex uses larger
        // offsets there.
        if(isTablet(getActivity())){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)keysView.getLayoutParams();
            layoutParams.setMargins(240,0,0,0);//4个参数按顺序分别是左上右下
            keysView.setLayoutParams(layoutParams);
        }

        // The action of the event applies to every pointer, so each case below runs once for each
        // pointer that is over a key.
        touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent event){
                if(tracking) return;
                // Position of the first pointer. The down reference and bending use it, whichever
                // pointer i is.
                float touchX = event.getX();
                float touchY = event.getY();

                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    boolean isActionMove = false;
                    // A pointer off the keys gets -1 and skips the switch, and only resets the
                    // bend state.
                    final int key = findWaveIndex(event.getX(i), event.getY(i), waveViews);
                    if (key != -1) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                // Starting point of the gesture. Vertical bending measures from
                                // it.
                                touchStartX = touchX;
                                touchStartY = touchY;
                                pressedKey = key;
                                // 继续执行触点按下的处理
                            case MotionEvent.ACTION_POINTER_DOWN:
                                if (key != -1) {
                                    keyDownMap.put(key, true);
                                }

                                // A pointer at index i normally takes slot i. If the slot before
                                // it is free, the key goes there instead, which keeps the slots
                                // packed after an earlier pointer left.
                                if (i != 0) {// 加入新的触点
                                    if (pointerKeys[i - 1] == -1) {
                                        pointerKeys[i - 1] = key;
                                    } else {
                                        pointerKeys[i] = key;
                                    }
                                } else {
                                    pointerKeys[i] = key;
                                }
                                // Fires only when no other pointer already holds this key, so two
                                // fingers on one key sound once. The listener gets the 1-based key
                                // number.
                                if (!keyPressed[key]) {
                                    if (soundEnabled && keyListener != null) keyListener.onKeyPressed(key + 1);
                                    keyPressed[key] = true;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Ends any bend, so the next gesture resolves its own stream and
                                // starts at the normal rate.
                                bendStreamId = -1;
                                speedFactor = 1;

                                keyDownMap.put(key, false);

                                // The timer fires every 25 ms and stops the sound once the count
                                // reaches delayMs / 10. With delayMs 300 that is 30 ticks, about
                                // 750 ms. If the key is down again by then, it keeps sounding.
                                // The timer then ends.
                                if (repeatMode == 1) {
                                    final AtomicLong tickCount = new AtomicLong(0);
                                    // stopTimer is kept as a local, so the task cancels its own
                                    // timer even if a later release replaces the field.
                                    final Timer stopTimer = timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // delayMs / 10 is integer division, so 305 ms also
                                            // gives 30 ticks.
                                            if (tickCount.incrementAndGet() == delayMs / 10) {
                                                if (viewStreamMap.get(waveViews[key]) != null && !keyDownMap.get(key)) {
                                                    SoundManager.getInstance().stopSound(viewStreamMap.get(waveViews[key]));
                                                }
                                                stopTimer.cancel();
                                            }
                                        }
                                    }, 0, pollIntervalMs);
                                }
                                // 继续执行触点抬起的处理
                            case MotionEvent.ACTION_POINTER_UP:
                                // Only the pointer that lifted releases its key.
                                if (event.getActionIndex() != i) break;
                                bendStreamId = -1;
                                speedFactor = 1;

                                keyDownMap.put(key, false);

                                // Stops the note delayMs after release unless keyDownMap shows the
                                // key pressed again by then. Keys without a bound stream are
                                // skipped.
                                if (repeatMode == 1 && viewStreamMap.get(waveViews[key]) != null) {
                                    // new Handler() uses the calling thread's looper, so the stop
                                    // runs on that thread.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (!keyDownMap.get(key)) {
                                                SoundManager.getInstance().stopSound(viewStreamMap.get(waveViews[key]));
                                            }
                                        }
                                    }, delayMs);
                                }

                                if (event.getActionIndex() == i) {
                                    // Removes this pointer's slot: each later slot shifts one
                                    // place to the left and the last slot is emptied. The
                                    // remaining pointers' indices drop by one once this pointer
                                    // goes up.
                                    for (int j = i; j < 20; j++) {
                                        if (j != 19) {
                                            if (pointerKeys[j + 1] >= 0) {
                                                pointerKeys[j] = pointerKeys[j + 1]; // 通过后移消除空项
                                            } else {
                                                pointerKeys[j] = -1;
                                            }
                                        } else {
                                            pointerKeys[j] = -1;
                                        }
                                    }

                                    // 其他触点不再按着该音符时，标记为抬起
                                    boolean stillPressed = false;
                                    // keyPressed is cleared only when no remaining slot holds the
                                    // same key. Lifting one of two fingers on a key keeps it
                                    // marked as pressed.
                                    for (int j = 0; j < pointerKeys.length; j++) {
                                        if (pointerKeys[j] == key) {
                                            stillPressed = true;
                                            break;
                                        }
                                    }
                                    if (!stillPressed) {
                                        keyPressed[key] = false;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                               if (bendMode.equals("1")) {
                                    // The stream id is resolved once per gesture. It resets to -1
                                    // on up or when the pointer leaves the keys.
                                    if (bendStreamId == -1) {
                                        // If the key has no bound stream, the id stays -1 and
                                        // setRate is then called with -1.
                                        Integer streamId = viewStreamMap.get(waveViews[key]);
                                        if (streamId == null) {
                                            bendStreamId = -1;
                                        } else {
                                            bendStreamId = streamId;
                                        }
                                    }

                                    // Each event applies at most one step. After a 12 px drag
                                    // down, the first event raises the rate to 1.01 and moves the
                                    // reference 5 px, which leaves 7 px. The next event then
                                    // raises the rate to 1.02.
                                    float dy = touchY - touchStartY;

                                    if (dy > 0 && Math.abs(dy) > 5) {
                                        touchStartY = touchStartY + 5;
                                        // Increments stop once the rate is above 2, and decrements
                                        // stop once it falls below 0.10. The rate therefore stays
                                        // within one step of those bounds.
                                        if (speedFactor <= 2) {
                                            speedFactor = speedFactor + 0.01f;
                                        }
                                        SoundManager.getInstance().setRate(bendStreamId, speedFactor);
                                    }

                                    if (dy < 0 && Math.abs(dy) > 5) {
                                        touchStartY = touchStartY - 5;
                                        if (speedFactor >= 0.10f) {
                                            speedFactor = speedFactor - 0.01f;
                                        }
                                        SoundManager.getInstance().setRate(bendStreamId, speedFactor);
                                    }

                                   break;
                                } else {// 手指已按下时，切换触点会产生Action_move
                                    // Marks that this pointer is on a key. If it stays false, the
                                    // block after the switch releases the pointer's key.
                                    isActionMove = true;
                                    final int activeKey = findWaveIndex(event.getX(i), event.getY(i), waveViews);
                                    // Key that this pointer held before the move, read from its
                                    // slot.
                                    int lastKey = pointerKeys[i];
                                    if (activeKey >= 0 && activeKey < waveViews.length) {
                                        if (waveViews[activeKey] != null) {
                                            if (activeKey != lastKey) {
                                                // The slot is emptied before the scan, so the
                                                // pointer's own old key does not count as held by
                                                // another pointer.
                                                pointerKeys[i] = -1;

                                                boolean duplicate = false;
                                                boolean found = false;
                                                // Scans the slots of the current pointers. duplicate
                                                // means another pointer still holds the old key, and
                                                // found means some pointer already holds the new
                                                // key.
                                                for (int j = 0; j < pointerCount; j++) {
                                                    if (pointerKeys[j] == lastKey) duplicate = true;
                                                    if (pointerKeys[j] == activeKey) {
                                                        found = true;
                                                    }
                                                }
                                                if (!found) {// 音符没有被触点按下，视为新按下
                                                    // Sliding onto a free key presses it like a new
                                                    // touch, with a 1-based key number.
                                                    if (soundEnabled && keyListener != null) keyListener.onKeyPressed(activeKey + 1);

                                                    // Repeat mode schedules stops, after delayMs, for
                                                    // both the gesture's first key and the newly slid-to
                                                    // key, when the slide played it.
                                                    if (repeatMode == 1 && soundEnabled) {
                                                        if (pressedKey != -1) {
                                                            // pressedKey is read when the stop runs, not when it
                                                            // is posted. If a later gesture changes it, this
                                                            // stops a different note.
                                                            new Handler().postDelayed(new Runnable() {
                                                                public void run() {
                                                                    SoundManager.getInstance().stopSound(viewStreamMap.get(waveViews[pressedKey]));
                                                                }
                                                            }, delayMs);
                                                        }

                                                        new Handler().postDelayed(new Runnable() {
                                                            public void run() {
                                                                SoundManager.getInstance().stopSound(viewStreamMap.get(waveViews[activeKey]));
                                                            }
                                                        }, delayMs);
                                                    }

                                                    // Marks the new key as held, so other pointers
                                                    // sliding onto it do not fire it again.
                                                    keyPressed[activeKey] = true;
                                                }

                                                pointerKeys[i] = activeKey;
                                                // The old key is released only when no other pointer
                                                // still holds it.
                                                if (!duplicate) {
                                                    keyPressed[lastKey] = false;
                                                }
                                            }
                                        } else {
                                            isActionMove = false;
                                        }
                                    } else {
                                        isActionMove = false;
                                    }
                                }
                        }
                    } else {
                        // Leaving the keys ends any bend and resets the rate, so the next bend
                        // resolves its stream again.
                        bendStreamId = -1;
                        speedFactor = 1;
                    }

                    // Releases the key of a moving pointer whose slide was not handled. In bend
                    // mode isActionMove stays false, so this also runs there. The slot compaction
                    // is the same as on pointer up.
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !isActionMove) {
                        if (pointerKeys[i] != -1) {
                            keyPressed[pointerKeys[i]] = false;
                            for (int j = i; j < 20; j++) {
                                if (j != 19) {
                                    if (pointerKeys[j + 1] >= 0) {
                                        pointerKeys[j] = pointerKeys[j + 1]; // 通过后移消除空项
                                    } else {
                                        pointerKeys[j] = -1;
                                    }
                                } else {
                                    pointerKeys[j] = -1;
                                }
                            }
                        }
                    }
                }}
        };
        ((MainActivity)getActivity()).addTouchListener(touchListener);

        return v;
    }

    /**
     * index is 1-based, like the stn views. streamId is the stream id later passed to SoundManager.
     */
    public void bindKeyToView(int index, int streamId){

        // Must run after onCreateView, once waveViews exists. Rebinding a key replaces its earlier
        // stream id, and an index of 0 or above the key count throws
        // ArrayIndexOutOfBoundsException.
        viewStreamMap.put(waveViews[index-1],streamId);

    }

    /**
     * Classifies a drag by its larger axis and returns a character code: 'r' or 'l' for horizontal
     * drags, 'b' for down and 't' for up. Equal magnitudes count as vertical, and a zero drag
     * gives 't'.
     */
    private int directionCode(float deltaX, float deltaY) {
        if (Math.abs(deltaX) > Math.abs(deltaY)) {//横向移动
            if (deltaX > 0) {//右
                return 'r';
            } else {//左
                return 'l';
            }
        } else {//纵向移动
            if (deltaY > 0) {//往下
                return 'b';
            } else {//往上
                return 't';
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement KeyListener, or this cast throws ClassCastException.
        keyListener = (KeyListener) getActivity();

        // Cached for the dp-to-pixel offsets in findWaveIndex.
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        keyListener = (KeyListener) getActivity();

        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Moves the seek bar to one of four positions by key number: n = 12 or 35 gives 36, n = 20
     * gives 72, n = 25 gives 100, and n = 5 or 30 gives 0. setProgress triggers the scroll through
     * the seek bar listener.
     */
    public void scrollToKey(int n) {
        if (n > 10 && (n < 27 || n > 32) && (n < 49 || n > 54) && (n < 71 || n > 76)) {
            if((n> 10 && n <= 16) || (n> 32 && n <= 38) || (n> 54 && n <= 60) ||(n> 76 && n <= 82)) {
                seekBar.setProgress(36);
            }else if((n> 16 && n <= 22) || (n> 38 && n <= 44) || (n> 60 && n <= 66) ||(n> 82 && n <= 88)) {
                seekBar.setProgress(72);
            }else {
                seekBar.setProgress(100);
            }
        } else {
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared, and the listener removed, so that MainActivity stops forwarding events to this
        // fragment.
        tracking = false;

        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    /**
     * Together with registerListener, lets the host pause and resume touch forwarding without
     * rebuilding the view.
     */
    public void unregisterListener() {
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    public void registerListener() {
        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }

    /**
     * Receives 1-based key numbers from presses and from slides onto a key.
     */
    public interface KeyListener {
        public void onKeyPressed(int keyStation);// 处理触点对应的音符， 包括手指按下和滑动时
    }

    /**
     * Returns the index of the first key whose bounds, shifted into the event's coordinates,
     * contain the point, or -1 if none do. The first four keys are offset only vertically. The
     * rest also shift right by LEFT_OFFSET and left by scrollOffset, so they follow the strip as
     * it scrolls. Offsets are dp rounded to pixels: at density 2.0 a phone gets 90 × 2 + 0.5 =
     * 180.5, truncated to 180. The bounds are exclusive, so a touch exactly on an edge matches no
     * key.
     */
    private int findWaveIndex(float x, float y, WaveView[] views) {

        int TOP_OFFSET = 0;
        int LEFT_OFFSET = 0;
        if(isTablet(getActivity())){
            LEFT_OFFSET = (int) (120 * density + 0.5f);
            TOP_OFFSET = (int) (200 * density + 0.5f);
        } else{
            LEFT_OFFSET = (int) (90 * density + 0.5f);
            TOP_OFFSET = (int) (135 * density + 0.5f);
        }

        for (int i = 0; i < views.length; i++) {
            if (i < 4) {
                if (x > views[i].getLeft()
                        && x < views[i].getRight()
                        && y > views[i].getTop() + TOP_OFFSET
                        && y < views[i].getBottom() + TOP_OFFSET) {
                    return i;
                }
            } else {
                if (x > views[i].getLeft() + LEFT_OFFSET - scrollOffset
                        && x < views[i].getRight() + LEFT_OFFSET - scrollOffset
                        && y > (float) views[i].getTop() + TOP_OFFSET
                        && y < (float) views[i].getBottom() + TOP_OFFSET) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts the LARGE and XLARGE screen size classes as tablets, by comparing the masked size
     * bits of screenLayout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Same test as findWaveIndex for one view, but always with phone offsets.
     */
    private boolean hitTest(float x, float y, WaveView waveView, int index) {
        int LEFT_OFFSET = DensityUtils.dpToPx(getActivity(), 90.0f);
        int TOP_OFFSET = DensityUtils.dpToPx(getActivity(), 135.0f);

        if (index < 4) {
            if (x > waveView.getLeft()
                    && x < waveView.getRight()
                    && y > waveView.getTop() + TOP_OFFSET
                    && y < waveView.getBottom() + TOP_OFFSET) {
                return true;
            }
        } else {
            if (x > waveView.getLeft() + LEFT_OFFSET - scrollOffset
                    && x < waveView.getRight() + LEFT_OFFSET - scrollOffset
                    && y > (float) waveView.getTop() + TOP_OFFSET
                    && y < (float) waveView.getBottom() + TOP_OFFSET) {
                return true;
            }
        }
        return false;
    }

    /**
     * Controls only the KeyListener calls. keyPressed and the pointer slots are updated either
     * way.
     */
    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public void setNumber(int numberIndex) {
        numberText.setText(numberIndex + "");
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setNumberVisibility(int visibility){
        numberText.setVisibility(visibility);
    }
}
