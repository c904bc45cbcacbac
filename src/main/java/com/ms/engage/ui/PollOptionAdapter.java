/*
 * Lists poll options under a pie chart: each row shows a color swatch and the option's label.
 * Tapping a row reports its PieEntry to the chart listener through PieEntryClickListener. The
 * swatch color comes either from the PieDataSet or from FeedDetailsView.pieColors, as
 * ColorConfigureUtil chooses on each bind.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;

import java.util.ArrayList;

class PollOptionAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<PieEntry> items;
    /**
     * Shared with each row's PieEntryClickListener, which calls it on tap.
     */
    OnChartValueSelectedListener chartListener;
    PieDataSet dataSet;

    public PollOptionAdapter(Context context, ArrayList<PieEntry> items , OnChartValueSelectedListener listener ,PieDataSet pieDataSet) {
        this.context = context;
        this.items = items;
        chartListener = listener;
        dataSet = pieDataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PollOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.poll_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PollOptionViewHolder optionHolder = (PollOptionViewHolder) holder;
        // The entry is read with the original position, before the position is wrapped for
        // coloring below.
        PieEntry option = items.get(position);

        // Colors cycle every ten options: position 13 uses color index 3, the same as position 3.
        if (position >= 10) {
            position = position % 10;
        }
        // Checked on each bind. True uses the data set's color at the wrapped index; otherwise a
        // background resource from pieColors is used.
        if(ColorConfigureUtil.INSTANCE.isPollColor()){
            optionHolder.colorView.setBackgroundColor(dataSet.getColor(position));

        }else {
            optionHolder.colorView.setBackgroundResource(FeedDetailsView.pieColors[position]);

        }
        optionHolder.optionName.setText(option.getLabel());
        // A new listener is set on each bind, so a recycled row reports the entry it now shows.
        optionHolder.itemView.setOnClickListener(new PieEntryClickListener(this, option));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the swatch and label views, looked up once per inflated row.
     */
    class PollOptionViewHolder extends RecyclerView.ViewHolder {

        View colorView;
        EllipsizeTextView optionName;
        public PollOptionViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            optionName = itemView.findViewById(R.id.optionName);
        }
    }
}
