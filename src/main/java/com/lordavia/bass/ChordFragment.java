/*
 * Shows a four-string bass panel with a row of chord buttons and turns touches into string-play
 * requests for the host activity. onCreateView inflates the layout and registers a multi-touch
 * listener with MainActivity. Each onResume rebuilds the chord grid from a JSON list and sets up
 * the strum and stop buttons again. String touches and both strum buttons end in notifyStringPlay,
 * which sends a string number and a fret value computed from currentCapo to the
 * ChordSelectionListener that onAttach takes from the activity. The grid click handler writes
 * currentCapo, selectedChord and toggleState, and the strum threads read currentCapo while they
 * run, so the host activity must be both a MainActivity and a ChordSelectionListener.
 */
package com.lordavia.bass;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.bass.sound.FileStorage;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.bass.utils.DensityUtils;
import com.lordavia.core.service.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChordFragment extends Fragment {

    // 和弦列表
    private LinearLayout chordLayout;
    // 上扫弦按钮
    private WaveView upWave;
    // 下扫弦按钮
    private WaveView downWave;
    // 停止播放
    private ImageView stopButton;
    // 4条弦图
    private ImageView string1Image, string2Image, string3Image, string4Image;
    /**
     * Is 1 while the selected chord's capo values are in use, and 0 after a second tap on the same
     * chord has swapped them for open strings. The grid click handler flips it, and each rebuild
     * resets it to 1.
     */
    private int toggleState = 1;
    // 弦上左右移动标志位
    private boolean pressing = false;
    // 和弦名称
    ArrayList<String> chordNames;
    // 保存默认和弦的品位信息
    ArrayList<int[]> chordCapos;
    // 保存每个和弦的具体手指指法
    ArrayList<int[]> chordFingers;
    // 和弦key
    int selectedChord = 0;
    // 和弦列表
    private ArrayList<Chords> chords;
    //  GridView;
    GridView chordGrid;
    // 默认和弦列表
    private String chordsJson;
    // 和弦列表适配器
    private ChordAdapter chordAdapter;
    // 处理多点触屏事件
    private MainActivity.TouchListener touchListener;
    // 当前和弦各条弦的品位值
    int[] currentCapo;
    /**
     * Set from the host activity in onAttach. notifyStringPlay skips the callback while it is
     * still null.
     */
    private ChordSelectionListener selectionListener;

    // 四根弦视图的id
    int[] waveIds;
    /**
     * Holds the position from the previous updateSelection call and starts at 0, the int default.
     */
    private int selectedIndex;
    /**
     * True when updateSelection received the same position twice in a row.
     */
    private boolean sameSelection;
    /**
     * Both initViews and initTouchHandler look up their child views here, so onCreateView must
     * have inflated it before either runs.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The touch handler is installed once for each created view because it needs only the
        // string views, while initViews runs again on every resume.
        rootView = inflater.inflate(R.layout.chord_fragment, container, false);
        initTouchHandler();
        return rootView;
    }

    // 被摁住的弦的 stream id 集合
    private Set<Integer> pressedSet = new HashSet<>();

    /**
     * Stream ids recorded here are stopped and cleared by the stop button. Since this is a Set, a
     * stream added twice is stopped once.
     */
    public void addPlayingStream(int streamId) {
        pressedSet.add(streamId);
    }

    // 初始化 view
    private void initViews() {
        // Runs from every onResume, so views, listeners and all chord lists are built again and
        // the chord data is reloaded each time the fragment returns.
        string1Image = (ImageView) rootView.findViewById(R.id.tuns1);
        string2Image = (ImageView) rootView.findViewById(R.id.tuns2);
        string3Image = (ImageView) rootView.findViewById(R.id.tuns3);
        string4Image = (ImageView) rootView.findViewById(R.id.tuns4);
        chordLayout = (LinearLayout) rootView.findViewById(R.id.chord);
        // Moves the chord row to the end of its parent's drawing order so sibling views that
        // overlap it do not cover it.
        chordLayout.bringToFront();
        downWave = (WaveView) rootView.findViewById(R.id.stnzheng);
        // Only down and up are handled. The press starts strumDown on a background thread, and
        // returning true keeps the rest of the gesture coming to this view so the release can
        // restore the background.
        downWave.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 进行背景的替换
                        downWave.setBackground(getResources().getDrawable(R.drawable.sweep_chords_down_press));
                        strumDown();
                        break;
                    case MotionEvent.ACTION_UP:
                        downWave.setBackground(getResources().getDrawable(R.drawable.sweep_chords_down_unpress));
                        break;
                }
                return true;
            }
        });

        upWave = (WaveView) rootView.findViewById(R.id.stnfan);
        // Mirrors the down button, but strumUp plays the strings in reverse order, from the fourth
        // to the first.
        upWave.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        upWave.setBackground(getResources().getDrawable(R.drawable.sweep_chords_up_press));
                        strumUp();
                        break;
                    case MotionEvent.ACTION_UP:
                        upWave.setBackground(getResources().getDrawable(R.drawable.sweep_chords_up_unpress));
                        break;
                }
                return true;
            }
        });
        chordGrid = (GridView) rootView.findViewById(R.id.chordAdapter);
        stopButton = (ImageView) rootView.findViewById(R.id.stop_play);

        // Fresh lists on each resume keep an earlier load's chords from being appended a second
        // time.
        chordNames = new ArrayList<>();
        chords = new ArrayList<>();
        chordCapos = new ArrayList<>();
        chordFingers = new ArrayList<>();

        // 读取和弦
        String path = FileStorage.getDataDir(getActivity())
                + File.separator + "default_chords_list.json";

        // A copy in the app's data directory takes precedence over the asset of the same name
        // bundled with the app.
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            // The bytes are decoded once, so a character split between two chunks stays whole. A
            // file that cannot be read gives way to the bundled default.
            try (FileInputStream fileInputStream = new FileInputStream(path)) {
                byte[] buffer = new byte[1024];
                int length = 0;
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                // read returns -1 at end of file, which ends the loop.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    builder.write(buffer, 0, length);
                }
                // Decodes the collected bytes with the platform default charset.
                chordsJson = builder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                chordsJson = loadDefaultChords();
            } catch (IOException e) {
                e.printStackTrace();
                chordsJson = loadDefaultChords();
            }
        } else {
            // loadDefaultChords returns "[]", no chords, if the asset cannot be read.
            chordsJson = loadDefaultChords();
        }

        if (chordsJson.trim() != "[]") {
            // Gson needs the TypeToken to keep the List<Chords> element type, which erasure would
            // otherwise drop, so each element is built as a Chords object.
            Type type = new TypeToken<List<Chords>>() {
            }.getType();
            List<Chords> tempList = new Gson().fromJson(chordsJson, type);

            // Copies the parsed chords, then builds the capo, finger and name lists from them in
            // the same order, so index i in each list refers to the same chord and matches grid
            // position i.
            for (Chords obj : tempList) {
                chords.add(obj);
            }
            chordNames = new ArrayList<>();
            for (int i = 0; i < chords.size(); i++) {
                chordCapos.add(chords.get(i).getCapo());
                chordFingers.add(chords.get(i).getFingers());
                chordNames.add(chords.get(i).getName());
            }

            chordAdapter = new ChordAdapter(getActivity(), chordNames);
            chordGrid.setAdapter(chordAdapter);

            // With no chords every string gets capo 0. Otherwise the loop body runs once, so
            // currentCapo becomes whatever the first chord's getCapo returns.
            if (chords.size() == 0)
                currentCapo = new int[]{0, 0, 0, 0};
            else {
                currentCapo = new int[4];
                for (int i = 0; i < 1; i++)
                    currentCapo = chords.get(i).getCapo();
            }
            // The new adapter selects the first chord, so the selection starts there again.
            selectedChord = 0;
            toggleState = 1;
            // Sizes the grid to hold every chord in one row: 150 px per cell plus 30 px between
            // cells. For example, 5 chords give 150*5 + 4*30 = 870 px. Setting the column count to
            // the chord count keeps them all in a single row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((150 * chordAdapter.getCount()
                    + (chordAdapter.getCount() - 1) * 30), LinearLayout.LayoutParams.WRAP_CONTENT);
            chordGrid.setLayoutParams(params);
            chordGrid.setNumColumns(chordNames.size());

            // Tapping the chord that is already selected toggles between its capo values and
            // all-open strings {0,0,0,0}. Tapping any other chord selects it with its capo values
            // and resets the toggle to 1. Example: tap chord 2 for its capo values, tap 2 again
            // for open strings, and tap 2 a third time to get its capo values back.
            chordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int pos, long id) {
                    if (selectedChord == pos) {
                        if (toggleState == 1) {
                            chordAdapter.setSelectedPosition(pos);
                            selectedChord = pos;
                            currentCapo = new int[]{0, 0, 0, 0};
                            toggleState = 0;
                        } else {
                            chordAdapter.setSelectedPosition(pos);
                            selectedChord = pos;
                            currentCapo = chords.get(pos).getCapo();
                            toggleState = 1;
                        }
                    } else {
                        toggleState = 1;
                        chordAdapter.setSelectedPosition(pos);
                        selectedChord = pos;
                        currentCapo = chords.get(pos).getCapo();
                    }
                }
            });
        }

        stopButton.bringToFront();
        // Down stops every stream recorded in pressedSet and clears it, then shifts the string
        // images down by 2 to 5 px. Up runs the opposite offsets.
        stopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressing = true;
                        try {
                            for (int i : pressedSet) {
                                SoundManager.getInstance().stopSound(i);
                            }
                        } catch (ConcurrentModificationException exception) {
                            LogUtil.d("ConcurrentModificationException: ", exception.getMessage());
                        }
                        // Clearing after the stop loop means the next stop press acts only on
                        // streams added since this one.
                        pressedSet.clear();
                        ChordFragment.this.animateTranslate(string1Image, 0, 0, 0, 2);
                        ChordFragment.this.animateTranslate(string2Image, 0, 0, 0, 3);
                        ChordFragment.this.animateTranslate(string3Image, 0, 0, 0, 4);
                        ChordFragment.this.animateTranslate(string4Image, 0, 0, 0, 5);
                        break;
                    case MotionEvent.ACTION_UP:
                        pressing = false;
                        ChordFragment.this.animateTranslate(string1Image, 0, 0, 0, -2);
                        ChordFragment.this.animateTranslate(string2Image, 0, 0, 0, -3);
                        ChordFragment.this.animateTranslate(string3Image, 0, 0, 0, -4);
                        ChordFragment.this.animateTranslate(string4Image, 0, 0, 0, -5);
                        break;
                }
                return true;
            }
        });
    }

    // 弦移动动画
    private void animateTranslate(ImageView target, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // The deltas are pixels measured from the view's laid-out position, not from its current
        // drawn offset. With fill-after, the 20 ms animation leaves the image drawn at the end
        // offset until another animation starts on it.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(20);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        target.startAnimation(animationSet);
    }

    // 更新和弦
    public void updateSelection(int selectedPos) {
        // Compares against the previous call's position before overwriting it. On the first call
        // the comparison is with 0.
        if (selectedIndex == selectedPos)
            sameSelection = true;
        else
            sameSelection = false;
        selectedIndex = selectedPos;
    }

    // 多点触屏弦
    private WaveView[] stringViews;
    // 每根弦是否被按压
    private boolean[] pressedStrings;
    // 触屏各个弦的id
    private int[] pointerSlots;
    /**
     * When false, touches still track which strings are pressed but play nothing. setTouchEnabled
     * switches it.
     */
    private boolean touchEnabled;

    // 初始化触屏处理
    private void initTouchHandler() {
        // The four string views are looked up by the resource names ctn1 to ctn4, so string index
        // 0 is ctn1 and index 3 is ctn4.
        waveIds = new int[4];
        for (int i = 1; i < 5; i++) {
            int id;
            id = getResources().getIdentifier("ctn" + i, "id", getActivity().getPackageName());
            waveIds[i - 1] = id;
        }

        stringViews = new WaveView[4];
        pressedStrings = new boolean[4];

        for (int i = 0; i < waveIds.length; i++) {
            stringViews[i] = (WaveView) rootView.findViewById(waveIds[i]);
            // The strings are made non-clickable, and their presses are detected instead through
            // the activity-wide touch listener below.
            stringViews[i].setClickable(false);
            pressedStrings[i] = false;
        }

        // There is one slot for each pointer position, up to 10. Each slot holds the string index
        // that pointer is on, or -1 for none. Slots are kept packed at the front, and later slots
        // shift forward when a pointer lifts.
        pointerSlots = new int[10];
        for (int i = 0; i < pointerSlots.length; i++) {
            pointerSlots[i] = -1;
        }

        // Every pointer in the event is checked on every event, not just the pointer the action
        // belongs to. Coordinates come from the activity's touch events, and findTouchedString and
        // isTouchingView shift the view bounds by fixed dp offsets to match them.
        touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent e) {
                boolean current;
                int pointers = e.getPointerCount();
                for (int j = 0; j < pointers; j++) {
                    float x = e.getX(j);
                    float y = e.getY(j);

                    int touchedViewIndex;
                    touchedViewIndex = findTouchedString(x, y, stringViews);
                    if (touchedViewIndex != -1) {
                        // The masked action is the same for all pointers in one event, so on a
                        // pointer-down every pointer over a string goes through the down branch.
                        // For strings that are already held this only rewrites their slots,
                        // because a string plays only when its pressed flag changes.
                        int action = e.getActionMasked();
                        current = true;
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                // If the previous slot is still empty, the string goes there
                                // instead, which keeps the slots packed. A string plays only on
                                // the change from not pressed to pressed, so a second finger on a
                                // held string plays nothing.
                                if (j != 0 && pointerSlots[j - 1] == -1) {
                                    pointerSlots[j - 1] = touchedViewIndex;
                                } else {
                                    pointerSlots[j] = touchedViewIndex;
                                }
                                if (!pressedStrings[touchedViewIndex]) {
                                    if (touchEnabled)
                                        onStringPressed(touchedViewIndex);
                                    pressedStrings[touchedViewIndex] = true;
                                }
                                current = false;
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                // 抬起的手指之后的槽位依次前移
                                if (e.getActionIndex() == j) {
                                    for (int k = j; k < 10; k++) {
                                        if (k == 9)
                                            pointerSlots[k] = -1;
                                        else if (pointerSlots[k + 1] >= 0)
                                            pointerSlots[k] = pointerSlots[k + 1];
                                        else
                                            pointerSlots[k] = -1;

                                    }
                                    current = false;
                                    for (int k = 0; k < pointerSlots.length; k++) {
                                        if (pointerSlots[k] == touchedViewIndex) {
                                            // The user has another finger / button down on this string, so do nothing
                                            current = true;
                                            break;
                                        }
                                    }
                                    if (!current) {
                                        pressedStrings[touchedViewIndex] = false;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // With four strings and a slot value from -1 to 3, a window of 15
                                // either side covers every string. The search runs from the
                                // highest index down and switches to the first other string found
                                // under the pointer.
                                int currentIndex = pointerSlots[j];
                                int searchRange = 15;
                                current = false;
                                for (int k = currentIndex + searchRange; k >= currentIndex - searchRange; k--) {
                                    if (k >= 0 && k < stringViews.length) {
                                        if (isTouchingView(e.getX(j), e.getY(j), stringViews[k])) {
                                            if (k == currentIndex) {
                                                // 仍在原来的弦上，继续查找
                                                current = true;
                                                continue;
                                            }
                                            // The slot is cleared first so this pointer is not
                                            // counted in the search below. targetHeld means another
                                            // pointer already holds the target string, so it is
                                            // not played again. oldStringHeld means another pointer still
                                            // holds the old string, so that string stays pressed.
                                            pointerSlots[j] = -1;
                                            boolean targetHeld = false;
                                            boolean oldStringHeld = false;
                                            for (int l = 0; l < pointers; l++) {
                                                if (pointerSlots[l] == currentIndex) {
                                                    oldStringHeld = true;
                                                }
                                                if (pointerSlots[l] == k) {
                                                    targetHeld = true;
                                                }
                                            }
                                            if (!targetHeld) {
                                                if (touchEnabled)
                                                    onStringPressed(k);
                                                pressedStrings[k] = true;
                                            }
                                            pointerSlots[j] = k;
                                            if (!oldStringHeld) {
                                                pressedStrings[currentIndex] = false;
                                            }
                                            current = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            default:
                                current = false;
                                break;
                        }
                    } else {
                        current = false;
                    }

                    // After a move, a pointer that is off every string, or no longer over its own
                    // string, releases that string. Its slot is then dropped and later slots shift
                    // forward, so sliding off a string ends its press.
                    if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !current && pointerSlots[j] != -1) {
                        pressedStrings[pointerSlots[j]] = false;
                        for (int k = j; k < 10; k++) {
                            if (k == 9)
                                pointerSlots[k] = -1;
                            else if (pointerSlots[k + 1] >= 0)
                                pointerSlots[k] = pointerSlots[k + 1];
                            else
                                pointerSlots[k] = -1;
                        }
                    }
                }
            }
        };

        ((MainActivity) getActivity()).addTouchListener(touchListener);

    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in initTouchHandler so the activity stops forwarding
        // touches to this fragment.
        super.onDestroy();
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    /**
     * Lets the activity stop and later restart forwarding touches without destroying the fragment.
     * registerTouch adds back the same listener instance.
     */
    public void unregisterTouch() {
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    public void registerTouch() {
        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the views are rebuilt here, changes to the chord file made while the fragment
        // was paused are picked up when it returns.
        initViews();
    }

    // 加载默认的和弦
    private String loadDefaultChords() {
        String json = "";
        try {
            // Same file name as the data-directory copy, but read from the app's bundled assets.
            // The bytes are decoded with the platform default charset.
            InputStream is = getActivity().getAssets().open("default_chords_list.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        }

        return json;
    }


    /**
     * The host activity must implement this. Both onAttach methods cast the activity to it, so an
     * activity without it fails with ClassCastException on attach.
     */
    public interface ChordSelectionListener {
        // 和弦的弦号和弹奏顺序的品位号
        void onChordSelected(int stringNumber, int fretNumber, boolean fromGesture);
    }

    /**
     * Both onAttach overloads set the listener, because the platform calls the Context overload
     * from API 23 and the Activity overload on older versions.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        selectionListener = (ChordSelectionListener) getActivity();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        selectionListener = (ChordSelectionListener) getActivity();
    }

    /**
     * With no chords, string n sends fret value n (0 to 3). Otherwise the value comes from
     * currentCapo for that string through computeFretPosition; for example, string 2 at capo 5
     * sends 2*22 + 5 = 49. Indices outside 0 to 3 send nothing.
     */
    private void onStringPressed(int string) {
        if (chords.size() == 0) {
            if (string == 0)
                notifyStringPlay(string, 0);
            else if (string == 1)
                notifyStringPlay(string, 1);
            else if (string == 2)
                notifyStringPlay(string, 2);
            else if (string == 3)
                notifyStringPlay(string, 3);
        } else {
            if (string == 0)
                notifyStringPlay(string, computeFretPosition(currentCapo[0], 0));
            else if (string == 1)
                notifyStringPlay(string, computeFretPosition(currentCapo[1], 1));
            else if (string == 2)
                notifyStringPlay(string, computeFretPosition(currentCapo[2], 2));
            else if (string == 3)
                notifyStringPlay(string, computeFretPosition(currentCapo[3], 3));
        }
    }

    private void notifyStringPlay(int stringNumber, int fretNumber) {

        // The third argument is true exactly when no chords are loaded, the same case in which
        // onStringPressed sends the bare string number as the fret value.
        if (selectionListener != null)
            if (chords.size() == 0)
                selectionListener.onChordSelected(stringNumber, fretNumber, true);
            else
                selectionListener.onChordSelected(stringNumber, fretNumber, false);
    }

    // 计算每根弦的品位号
    private int computeFretPosition(int capo, int string) {
        // -1 is passed through unchanged rather than offset. Any other capo gives each string its
        // own block of 22 values; for example, string 3 at capo 4 gives 3*22 + 4 = 70.
        if (capo == -1)
            return -1;
        else
            return string * 22 + capo;
    }

    // 判断当前触摸的弦
    private int findTouchedString(float x, float y, WaveView[] views) {
        // Compares the touch point with each view's bounds shifted right and down by a fixed dp
        // offset: 120 by 200 dp on large screens and 90 by 135 dp otherwise. The first view
        // containing the point wins, points on an edge do not count because the comparisons are
        // strict, and -1 means no string.
        int topOffset;
        double leftOffset;
        if (isLargeScreen(getActivity())) {
            topOffset = DensityUtils.dpToPx(getActivity(), 200);
            leftOffset = DensityUtils.dpToPx(getActivity(), 120);
        } else {
            topOffset = DensityUtils.dpToPx(getActivity(), 135);
            leftOffset = DensityUtils.dpToPx(getActivity(), 90);
        }

        for (int i = 0; i < views.length; i++) {
            if (x > views[i].getLeft() + leftOffset
                    && x < views[i].getRight() + leftOffset
                    && y > views[i].getTop() + topOffset
                    && y < views[i].getBottom() + topOffset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies the same shifted-bounds test as findTouchedString to a single view, so any change to
     * the offsets must be made in both methods.
     */
    private boolean isTouchingView(float x, float y, WaveView view) {
        int topOffset;
        double leftOffset;
        if (isLargeScreen(getActivity())) {
            topOffset = DensityUtils.dpToPx(getActivity(), 200);
            leftOffset = DensityUtils.dpToPx(getActivity(), 120);
        } else {
            topOffset = DensityUtils.dpToPx(getActivity(), 135);
            leftOffset = DensityUtils.dpToPx(getActivity(), 90);
        }

        if (x > view.getLeft() + leftOffset &&
                x < view.getRight() + leftOffset &&
                y > view.getTop() + topOffset &&
                y < view.getBottom() + topOffset) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isLargeScreen(Context context) {
        // Masks the size bits of screenLayout. Both large and xlarge screens pass, because the
        // size constants increase with screen size.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private Thread playThread;
    private int playIndex;

    private void playStringsSequence(int startString) {
        // Each thread handles one string and then starts a new thread for the next lower
        // playIndex, stopping at -1. Any exception ends the chain without a log.
        playIndex = startString;
        // 为演奏和弦建立线程
        playThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (playIndex == -1)
                        return;
                    int pos = computeFretPosition(currentCapo[5 - playIndex], playIndex);
                    ChordFragment.this.notifyStringPlay(5 - playIndex, pos);
                    playIndex--;
                    sleep(10);
                    playStringsSequence(playIndex);
                } catch (Exception e) {

                }
            }
        };
        playThread.start();
    }

    // 扫弦
    private void strumUp() {

        // Plays strings 3, 2, 1 and 0 at 15 ms intervals on a background thread, so
        // notifyStringPlay and the listener run off the main thread. currentCapo is read again for
        // each string, so a chord change during a strum affects the strings still to come. An
        // exception logs and ends the strum.
        new Thread() {
            @Override
            public void run() {
                int i = 3;
                while (i > -1) {
                    try {
                        int pos = computeFretPosition(currentCapo[i], i);
                        ChordFragment.this.notifyStringPlay(i, pos);
                        sleep(15);
                        i--;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }.start();
    }

    private void strumDown() {
        // Uses the same timing as strumUp but plays in the order 0, 1, 2, 3, because i counts down
        // and the string played is 3 - i.
        new Thread() {
            @Override
            public void run() {
                int i = 3;
                while (i > -1) {
                    try {
                        int pos = computeFretPosition(currentCapo[3 - i], 3 - i);
                        ChordFragment.this.notifyStringPlay(3 - i, pos);
                        sleep(15);
                        i--;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }.start();
    }

    public void setTouchEnabled(boolean enabled) {
        // Gates sound only from the string touch handler. The strums and the stop button ignore
        // this flag.
        touchEnabled = enabled;

    }
}
