/*
 * Shows a vehicle's drivers in a RecyclerView, one row per driver. The two lists are read by
 * position: the name at index i and the number at index i fill the same row. The list of names
 * alone sets the row count.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;

import java.util.ArrayList;

/**
 * One row per driver of a vehicle: the name and the mobile number at the same position.
 */
public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.ViewHolder> {
    private Context context;
    /**
     * Parallel lists. numbers needs at least as many entries as names, or binding a row past its
     * end throws IndexOutOfBoundsException.
     */
    private ArrayList<String> names, numbers;

    public DriverAdapter(Context context, ArrayList<String> names, ArrayList<String> numbers) {
        this.context = context;
        this.names = names;
        this.numbers = numbers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, while the parent still supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.lay_driver_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvDriverName.setText(names.get(position));
        holder.tvDriverNo.setText(numbers.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDriverName, tvDriverNo;

        ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so rebinding a recycled row skips the
            // search.
            tvDriverName = (TextView) itemView.findViewById(R.id.tvDriverName);
            tvDriverNo = (TextView) itemView.findViewById(R.id.tvDriverNo);
        }
    }
}
