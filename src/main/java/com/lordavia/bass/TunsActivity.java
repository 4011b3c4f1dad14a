/*
 * Lets the user build and keep a list of bass chords. onCreate loads the list, from the saved JSON
 * file or the bundled asset, into three index-aligned lists (names, frets, fingerings) shown in a
 * grid; onResume fills the left category list from mysort.json, and onResumeFragments attaches a
 * fresh detail fragment. The fragment reports a chosen chord through SendMessageValue, which draws
 * its finger dots and arms the add button; tapping a saved chord redraws it, and its remove button
 * deletes it. The back button and the back key both write the three lists to the JSON file before
 * finishing.
 */
package com.lordavia.bass;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.bass.chord.CheckListener;
import com.lordavia.bass.chord.ItemHeaderDecoration;
import com.lordavia.bass.chord.RvListener;
import com.lordavia.bass.chord.SortAdapter;
import com.lordavia.bass.chord.SortBean;
import com.lordavia.bass.chord.SortDetailFragment;
import com.lordavia.bass.sound.FileStorage;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TunsActivity extends BaseActivity implements CheckListener, SortDetailFragment.CallBackValue, ChordListAdapter.OnRemoveClickListener {
	private ChordListAdapter chordListAdapter;

	private ArrayList<String> chordNames;


	/**
	 * Finger dots on the fretboard, four per fret row, found by the ids ball1 to ball88 in
	 * onCreate.
	 */
	private TextView[] balls;
	private int[] ballIds;
	private static boolean ready = true;
	private ImageButton backButton;
	private GridView selectedChordsGrid;


	private int[] currentFrets;
	private int[] currentFingers;
	private String currentName;
	private ArrayList<Chords> chords;
	/**
	 * frets, fingerings and chordNames stay index-aligned: every add and remove touches all three,
	 * and saving walks them by the size of frets.
	 */
	private ArrayList<int[]> frets;
	private ArrayList<int[]> fingerings;
	private String chordsJson;
	private TextView addChordButton;
	private ImageView noSoundIcon;
	/**
	 * 侧栏list
	 */
	private RecyclerView sortList;
	/**
	 * 侧栏list adapter
	 */
	private SortAdapter sortAdapter;
	/**
	 * 侧栏list layoutManager
	 */
	private LinearLayoutManager layoutManager;
	private Context context;
	private SortDetailFragment detailFragment;
	private SortBean sortBean;
	/**
	 * 当前选中栏目
	 */
	private int selectedCategory;

	/**
	 * Set by a left-list click so that the next non-click check() leaves the highlighted category
	 * as it is, once.
	 */
	private boolean ignoreNextCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuns_activity);
		context = this;
		addChordButton = (TextView) findViewById(R.id.add_chord);


		currentFrets = new int[4];
		currentFingers = new int[4];


		selectedFrets = new int[4];
		selectedFingers = new int[4];


		ballIds = new int[88];
		// Resolves the ids by name at runtime; ball1 goes to index 0 and ball88 to index 87.
		for (int i = 1; i < 89; i++) {
			int id = getResources().getIdentifier("ball" + i, "id", getPackageName());

			ballIds[i - 1] = id;

		}
		balls = new TextView[88];
		for (int i = 0; i < ballIds.length; i++) {
			balls[i] = (TextView) findViewById(ballIds[i]);

		}

		noSoundIcon = (ImageView) findViewById(R.id.nosound);

		selectedChordsGrid = (GridView) findViewById(R.id.selected_chords_list);
		// A list saved by an earlier visit takes precedence, and the bundled asset is read only
		// when no saved file exists or it cannot be read. The bytes are decoded once, so a
		// character split between two chunks stays whole.
		String chordsFilePath = FileStorage.getDataDir(MyApp.getContext()) + File.separator + "default_chords_list.json";
		File chordsFile = new File(chordsFilePath);
		if (chordsFile.isFile() && chordsFile.exists()) {
			try (FileInputStream fin = new FileInputStream(chordsFilePath)) {
				int readBytes = 0;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// read returns -1 at the end of the stream, which ends the loop.
				while ((readBytes = fin.read(buffer)) > 0) {
					bytes.write(buffer, 0, readBytes);
				}
				chordsJson = bytes.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				chordsJson = readAsset("default_chords_list.json");
			} catch (IOException e) {
				e.printStackTrace();
				chordsJson = readAsset("default_chords_list.json");
			}

		} else {
			chordsJson = readAsset("default_chords_list.json");
		}


		Gson gson = new Gson();
		this.chords = new ArrayList<Chords>();
		this.frets = new ArrayList<int[]>();
		this.fingerings = new ArrayList<int[]>();
		// The TypeToken carries the generic List<Chords> type, which a plain class literal can't
		// express.
		List<Chords> list = gson.fromJson(chordsJson, new TypeToken<List<Chords>>() {
		}.getType());
		for (Chords item : list) {
			this.chords.add(item);
		}


		chordNames = new ArrayList<String>();
		for (int i = 0; i < this.chords.size(); i++) {
			// frets receives each chord's getCapo() array and fingerings its getFingers() array,
			// both taken from the parsed Chords objects.
			frets.add(this.chords.get(i).getCapo());
			fingerings.add(this.chords.get(i).getFingers());
			chordNames.add(this.chords.get(i).getName());
		}

		// The adapter gets chordNames itself, so changes to that list show after
		// notifyDataSetChanged; this activity handles the grid's item taps in onRemoveClick.
		chordListAdapter = new ChordListAdapter(TunsActivity.this, chordNames, this);
		selectedChordsGrid.setAdapter(chordListAdapter);

		addChordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentName stays null until the detail fragment has sent a chord through
				// SendMessageValue, so the button does nothing before then; the arrays appended
				// are the ones that callback received.
				if (currentName != null) {
					chordNames.add(currentName);
					frets.add(currentFrets);
					fingerings.add(currentFingers);
					chordListAdapter.notifyDataSetChanged();
				}


			}


		});
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String chordsSavePath = FileStorage.getDataDir(MyApp.getContext()) + File.separator + "default_chords_list.json";
					//写入文件
					List<Chords> chordsList = new ArrayList<Chords>(); //自己创建的实体类集合
					for (int i = 0; i < frets.size(); i++) {

						// Rebuilds Chords objects from the three aligned lists; the written file
						// is what onCreate reads on the next visit, and finish() runs whether or
						// not the write succeeded.
						chordsList.add(new Chords(frets.get(i), fingerings.get(i), chordNames.get(i)));
					}
					String jsonStr = JSON.toJSONString(chordsList, true);   //true是换行，false是不换行
					FileOutputStream fout = new FileOutputStream(chordsSavePath);
					fout.write(jsonStr.getBytes());
					fout.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				TunsActivity.this.finish();
			}


		});

	}

	/**
	 * 如下方法防止多次执行返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves exactly as the back button does; returning true consumes the key, so the default
		// back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				String chordsFilePath = FileStorage.getDataDir(MyApp.getContext()) + File.separator + "default_chords_list.json";
				//写入文件
				List<Chords> chordsList = new ArrayList<Chords>(); //自己创建的实体类集合
				for (int i = 0; i < frets.size(); i++) {

					chordsList.add(new Chords(frets.get(i), fingerings.get(i), chordNames.get(i)));
				}
				String jsonStr = JSON.toJSONString(chordsList, true);   //true是换行，false是不换行
				FileOutputStream fout = new FileOutputStream(chordsFilePath);
				fout.write(jsonStr.getBytes());
				fout.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//记录上一次显示的品与手指编号
	int lastFret = 0;
	/**
	 * Overwritten for each dot that showChordFingers draws, so they end up holding the last string
	 * drawn.
	 */
	String lastLabel = null;
	private int[] selectedFrets;
	private int[] selectedFingers;

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, recreating the layout manager and adapter each time; the divider is
		// added once.
		setupSortList();
		// loadSortData sets its adapter on the sortList found by setupSortList, so that call must
		// come first.
		loadSortData();
		// 这里加载详情是在 onResumeFragments 里做的，不会在 onCreate 就做
	}

	/**
	 * 初始化左侧的list
	 */
	private void loadSortData() {
		String json = readAsset("mysort.json");
		Gson gson = new Gson();
		sortBean = gson.fromJson(json, SortBean.class);
		//这里也是我的json文件中的第一层
		List<SortBean.CategoryOneArrayBean> firstSortBeanList = sortBean.getCategoryOneArray();
		List<String> textList = new ArrayList<>();
		// Only the first-level category names feed the left list.
		for (int i = 0; i < firstSortBeanList.size(); i++) {
			String text = firstSortBeanList.get(i).getName();
			textList.add(text);
		}

		sortAdapter = new SortAdapter(context, textList, new RvListener() {
			/**
			 * 左侧list的点击事件
			 */
			@Override
			public void onItemClick(int realPosition, int position) {
				// Clicks that come before onResumeFragments has created the detail fragment are
				// ignored.
				if (detailFragment == null) return;
				ignoreNextCheck = true;
				selectedCategory = position;
				selectCategory(position, true);

			}
		});
		sortList.setAdapter(sortAdapter);
	}

	//读取json文件内容，转换为String类型字符串
	private String readAsset(String fileName) {
		// Reads the whole asset in one read sized by available() and decodes it with the platform
		// default charset; on IOException the empty string is returned.
		String json = "";
		try {
			InputStream inputStream = getAssets().open(fileName);
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			json = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Creates a new fragment on every call, in place of the one shown before.
	 * commitAllowingStateLoss lets the commit go through even after instance state has been saved.
	 */
	public void showSortDetail() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		detailFragment = new SortDetailFragment();
		Bundle bundle = new Bundle();
		// The fragment gets the full category array under the key "right" and this activity as its
		// listener.
		bundle.putParcelableArrayList("right", sortBean.getCategoryOneArray());
		detailFragment.setArguments(bundle);
		detailFragment.setListener(this);
		ft.replace(R.id.lin_fragment, detailFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onResumeFragments() {
		// Runs before super.onResumeFragments, so each resume builds and commits a fresh fragment.
		showSortDetail();
		super.onResumeFragments();
	}


	/**
	 * onItemClick 事件的处理，会有back情况
	 */
	private void selectCategory(int category, boolean isClick) {
		Log.d("p-------->", String.valueOf(category));

		// The detail list holds one header per category plus its items. The target row is the item
		// count of all earlier categories plus their headers. For example, with categories of 3 and 5
		// items, category = 2 gives 3 + 5 + 2 = 10.
		int sectionSum = 0;
		if (isClick) {
			sortAdapter.setCheckedPosition(category);
			for (int i = 0; i < category; i++) {
				sectionSum += sortBean.getCategoryOneArray().get(i).getCategoryTwoArray().size();
			}
			detailFragment.scrollToRow(sectionSum + category);
			// selectedCategory equals category here, since onItemClick sets it just before
			// calling.
			ItemHeaderDecoration.setCurrentTag(String.valueOf(selectedCategory));
		} else {
			// The first non-click call after a left-list click skips setCheckedPosition and clears
			// the flag; the header tag is updated either way.
			if (ignoreNextCheck) {
				ignoreNextCheck = false;
			} else {
				sortAdapter.setCheckedPosition(category);
			}
			ItemHeaderDecoration.setCurrentTag(String.valueOf(category));
		}
		scrollToItem(category);
	}

	private void scrollToItem(int section) {
		// getChildAt takes an index among attached children, so the adapter position is offset by
		// the first visible one; a row that is not laid out gives null and no scroll.
		View moveToView = sortList.getChildAt(section - layoutManager.findFirstVisibleItemPosition());
		if (moveToView != null) {
			// Scrolls so the row's top lands at mid-height: a row at top 900 in a 1000-px list
			// scrolls by 400.
			int top = moveToView.getTop() - sortList.getHeight() / 2;
			sortList.smoothScrollBy(0, top);
		}
	}

	private void setupSortList() {
		sortList = (RecyclerView) findViewById(R.id.rv_sort);
		layoutManager = new LinearLayoutManager(context);
		sortList.setLayoutManager(layoutManager);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		if (sortList.getItemDecorationCount() == 0) sortList.addItemDecoration(itemDecoration);
	}

	/**
	 * CheckListener 接口的实现方法
	 */
	@Override
	public void check(int position, boolean isClick) {
		selectCategory(position, isClick);
	}

	@Override
	public void SendMessageValue(int[] currentFrets, int[] currentFingers, String currentName) {
		// The arrays are stored as received, for the add button to append later.
		this.currentFrets = currentFrets;
		this.currentFingers = currentFingers;
		this.currentName = currentName;
		showChordFingers(currentFrets, currentFingers);
	}

	public void showChordFingers(int[] currentFrets, int[] currentFingers) {

		//隐藏上一个和弦的指法

		noSoundIcon.setVisibility(View.INVISIBLE);
		// All 88 dots are reset first so nothing of the previous chord remains; noSoundIcon,
		// hidden above, shows again only if a string is -1.
		for (int i = 0; i < 88; i++) {
			balls[i].setBackgroundResource(R.drawable.finger_point_img);
			balls[i].setVisibility(View.INVISIBLE);

		}
		for (int i = 0; i < 4; i++) {// 显示品格上的黑色指法
			// A fret of 0 draws nothing for that string, -1 shows noSoundIcon, and any other value
			// places a dot labelled with that string's finger number.
			if (currentFrets[i] != 0) {
				if (currentFrets[i] == -1) {

					noSoundIcon.setVisibility(View.VISIBLE);
				} else {

					lastFret = currentFrets[i];
					lastLabel = "" + currentFingers[i];
					// String i maps to column 4 - i within its fret's row of four: string 0 at
					// fret 3 gives 4 + 8 - 1 = 11, string 3 at fret 1 gives 0. Frets 1 to 22 stay
					// inside the 88 dots.
					int ballIndex = ((4 - i) + (lastFret - 1) * 4) - 1;
					balls[ballIndex].setVisibility(View.VISIBLE);
					balls[ballIndex].setBackgroundResource(R.drawable.finger_point_img);
					balls[ballIndex].setText(lastLabel);
				}

			}
		}

	}


	@Override
	public void onRemoveClick(View v, final int position) {
		// The grid reports which child view was tapped: the name redraws that chord from the
		// aligned lists, the remove button deletes it from all three.
		switch (v.getId()) {
			case R.id.chords_name_textview:
				selectedFrets = frets.get(position);
				selectedFingers = fingerings.get(position);
				showChordFingers(selectedFrets, selectedFingers);
				break;
			case R.id.remove_chords_bt:
				chordNames.remove(position);
				frets.remove(position);
				fingerings.remove(position);
				chordListAdapter.notifyDataSetChanged();
				break;

		}

	}
}
