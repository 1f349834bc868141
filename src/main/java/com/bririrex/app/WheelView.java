/*
 * Shows a vertical list of text rows, each with an optional tip line and a ring icon marking the
 * one selected row. setItems copies the caller's lists into the view's own lists and redraws.
 * Tapping a row's icon or calling setSeletion moves the selection, and getSeletedItem reads it
 * back. The adapter reads the outer items, itemTips and seletion fields directly.
 */
package com.bririrex.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpplugins5.R;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends RecyclerView {
    private Context context;
    public static final String TAG = "WheelView";
    private List<String> items;
    /**
     * Either empty, which hides every tip line, or read by row position, so when non-empty it
     * needs at least as many entries as items.
     */
    List<String> itemTips = new ArrayList<>();
    /**
     * Defaults to the second row; getSeletedItem throws until items has at least two entries or
     * setSeletion picks a valid index.
     */
    int seletion = 1;
    private SettingParamAdapter settingParamAdapter;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not show until setItems is
     * called again; neither argument may be null.
     */
    public void setItems(List<String> items, List<String> itemTips) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        if (this.itemTips == null) {
            this.itemTips = new ArrayList<>();
        }
        this.itemTips.clear();
        this.itemTips.addAll(itemTips);
        settingParamAdapter.notifyDataSetChanged();
    }

    public void setItems(List<String> items) {
        // Clearing the tips makes every row hide its tip line.
        if (null != itemTips) {
            itemTips.clear();
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        settingParamAdapter.notifyDataSetChanged();
    }

    private void init(Context context) {
        this.context = context;
        initData();
    }


    private void initData() {
        setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        setLayoutManager(linearLayoutManager);
        settingParamAdapter = new SettingParamAdapter();
        setAdapter(settingParamAdapter);
    }

    /**
     * No range check here; an index outside the list marks no visible row and makes getSeletedItem
     * throw.
     */
    public void setSeletion(int selectedIndex) {
        this.seletion = selectedIndex;
        settingParamAdapter.notifyDataSetChanged();
    }

    //当前选中项名字
    public String getSeletedItem() {
        // Throws if setItems has not run yet, since items is still null.
        return items.get(seletion);
    }

    //当前选中项索引
    public int getSeletedIndex() {
        return seletion;
    }

    private class SettingParamAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.layout_setting_params_item, parent, false);
            return new SettingViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            final String title = items.get(position);
            holder.mTitleTv.setText(title);
            // Tips are all-or-nothing: an empty itemTips hides the line on every row.
            holder.mTipsTv.setVisibility(itemTips.isEmpty() ? GONE : VISIBLE);
            if (!itemTips.isEmpty()) {
                holder.mTipsTv.setText(itemTips.get(position));
            }
            holder.mCheckIv.setImageResource(position == seletion ?
                    R.drawable.shape_ring_007dff_radius_9999 : R.drawable.shape_ring_not_check_radius_9999);
            // Only the ring icon changes the selection, not the whole row; redrawing all rows
            // moves the filled ring to the tapped one.
            holder.mCheckIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seletion = position;
                    notifyDataSetChanged();
                }
            });
            // The divider is hidden on the last row; with 3 items, rows 0 and 1 show it and row 2
            // does not.
            holder.mViewDivider.setVisibility(position != items.size() - 1 ? VISIBLE : GONE);
        }

        @Override
        public int getItemCount() {
            // items stays null until setItems is called; until then the list has no rows.
            return items == null ? 0 : items.size();
        }
    }

    private class SettingViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        private TextView mTitleTv;
        private TextView mTipsTv;
        private ImageView mCheckIv;
        private View mViewDivider;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mTipsTv = itemView.findViewById(R.id.tv_title_tips);
            mCheckIv = itemView.findViewById(R.id.iv_setting_check);
            mViewDivider = itemView.findViewById(R.id.view_divider_setting);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
