/*
 * Flattens the categories from the arguments into one scrolling list in which each category adds a
 * header row and then one row per chord, kept as two parallel per-row lists. A pinned header
 * decoration draws over the top, scrolling reports the top row's category to the CheckListener,
 * and tapping a chord passes its frets, fingers and name to the activity. The host must implement
 * CallBackValue and call setListener before the list scrolls, and scrollToRow takes indices into
 * the flattened rows.
 */
package com.lordavia.bass.chord;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chords of every category in one list, a header row before each category's chords. Arguments:
 * the categories under "right".
 */
public class SortDetailFragment extends Fragment {
    private ArrayList<SortBean.CategoryOneArrayBean> categories;
    /**
     * Per row: its category, and its chord (null on a header row).
     */
    private List<Integer> rowCategories = new ArrayList<>();
    private List<SortBean.CategoryTwoArrayBean> rowChords = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private CheckListener checkListener;
    private CallBackValue callBackValue;
    /**
     * Category of the top row, last reported to checkListener.
     */
    private int topCategory;

    /**
     * Implemented by the activity the fragment is attached to; it receives the tapped chord.
     */
    public interface CallBackValue {
        void SendMessageValue(int[] frets, int[] fingers, String name);
    }

    public void setListener(CheckListener listener) {
        checkListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the activity does not implement CallBackValue.
        callBackValue = (CallBackValue) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate runs; the list is read from the Bundle under the
        // key "right".
        categories = getArguments().getParcelableArrayList("right");
        // Example: category 0 with two chords and category 1 with one give rowCategories 0,0,0,1,1
        // and rowChords null,c,c,null,c. A category's header therefore sits at its index plus the
        // chord count of all earlier categories.
        for (int i = 0; i < categories.size(); i++) {
            rowCategories.add(i);
            rowChords.add(null);
            for (SortBean.CategoryTwoArrayBean chord : categories.get(i).getCategoryTwoArray()) {
                rowCategories.add(i);
                rowChords.add(chord);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_detail_fragment, container, false);
        RecyclerView detailList = (RecyclerView) view.findViewById(R.id.rv_detail);
        layoutManager = new LinearLayoutManager(getActivity());
        detailList.setLayoutManager(layoutManager);
        detailList.addItemDecoration(new ItemHeaderDecoration(getActivity(), categories));
        detailList.setAdapter(new DetailAdapter());
        detailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a change of category reaches the listener, with isClick false; topCategory
                // starts at 0, which matches the first row.
                int category = rowCategories.get(layoutManager.findFirstVisibleItemPosition());
                if (category != topCategory) {
                    topCategory = category;
                    checkListener.check(category, false);
                }
            }
        });
        return view;
    }

    /**
     * Brings the given row to the top of the list.
     */
    public void scrollToRow(int row) {
        // Offset 0 puts the row's top edge at the top of the list, so a header row lands where the
        // pinned header is drawn.
        layoutManager.scrollToPositionWithOffset(row, 0);
    }

    class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.RowHolder> {
        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header row and type 1 a chord row; the view type picks the layout below.
            return rowChords.get(position) == null ? 0 : 1;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.sort_title_item : R.layout.sort_detail_item;
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            SortBean.CategoryTwoArrayBean chord = rowChords.get(position);
            holder.name.setText(chord == null ? categories.get(rowCategories.get(position)).getName() : chord.getName());
        }

        @Override
        public int getItemCount() {
            return rowChords.size();
        }

        class RowHolder extends RecyclerView.ViewHolder {
            TextView name;

            RowHolder(View itemView) {
                super(itemView);
                // The whole item view is cast, so both row layouts must have a TextView as their
                // root.
                name = (TextView) itemView;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SortBean.CategoryTwoArrayBean chord = rowChords.get(getAdapterPosition());
                        // Taps on header rows are ignored.
                        if (chord != null) {
                            callBackValue.SendMessageValue(chord.getFrets(), chord.getFingers(), chord.getName());
                        }
                    }
                });
            }
        }
    }
}
