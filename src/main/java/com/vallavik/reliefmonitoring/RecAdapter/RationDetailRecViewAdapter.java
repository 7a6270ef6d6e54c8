/*
 * Shows RationDetailModel packages as single_ration_detail_layout rows, each with a name, a
 * formatted price and a checkbox, and lets at most one package be ticked. The tick is kept in each
 * model's checked flag, so recycled views redraw correctly from the list. lastChecked and
 * lastCheckedPos remember the ticked view and its row, so the next tick can clear them. Each click
 * stores that row's PackageId under PrefsManager.rationId.
 */
package com.vallavik.reliefmonitoring.RecAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Model.RationDetailModel;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RationDetailRecViewAdapter extends RecyclerView.Adapter<RationDetailRecViewAdapter.ViewHolder> {

    private Context mContext;
    public ArrayList<RationDetailModel> mList;
    /**
     * The current selection of this adapter's list; a new adapter starts with none.
     */
    private CheckBox lastChecked = null;
    /**
     * The row index that lastChecked was bound to. It only matters while lastChecked is non-null.
     */
    private int lastCheckedPos = 0;

    public RationDetailRecViewAdapter(Context mContext, ArrayList<RationDetailModel> mList) {
        this.mContext = mContext;
        this.mList = mList;

    }


    @Override
    public int getItemCount() {

        return mList.size();
    }

    @NonNull
    @Override
    public RationDetailRecViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.single_ration_detail_layout, parent, false);

        RationDetailRecViewAdapter.ViewHolder viewHolder = new RationDetailRecViewAdapter.ViewHolder(listItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final RationDetailModel model = mList.get(position);

        // For example, a PackageName of "Family Pack" shows as "Family Pack : ".
        holder.orgName.setText(mList.get(position).PackageName + " : ");

        // Any value that is not a whole number within int range makes parseInt throw
        // NumberFormatException out of this bind.
        int packagePrice = Integer.parseInt(mList.get(position).PackagePrice);


        // Uses US grouping regardless of the device locale. For example, 12500 becomes "12,500"
        // and shows as "Rs 12,500".
        String formattedPrice = NumberFormat.getNumberInstance(Locale.US).format(packagePrice);

        holder.orgPrice.setText("Rs " + formattedPrice);


        holder.checkBox.setVisibility(View.VISIBLE);
        // A recycled view shows this row's own tick, and its tag says which row it shows.
        holder.checkBox.setChecked(model.isChecked());
        holder.checkBox.setTag(position);
        // A row 0 whose model arrives ticked becomes the tracked selection, so the first tick on
        // another row clears it.
        if (position == 0 && model.isChecked() && holder.checkBox.isChecked()) {
            lastChecked = holder.checkBox;
            lastCheckedPos = 0;
        }
        // Only one package can be selected at a time
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking a box unticks the previous one, if its view still shows that row, and
                // clears its model flag; unticking only drops the reference.
                CheckBox cb = (CheckBox) v;
                int clickedPos = position;
                if (cb.isChecked()) {
                    if (lastChecked != null) {
                        // getTag returns the Integer set at bind time. equals compares it by value
                        // with lastCheckedPos, which is boxed to an Integer.
                        if (lastChecked.getTag().equals(lastCheckedPos)) lastChecked.setChecked(false);
                        // The model flag is cleared even when the view has been recycled, so the
                        // old row draws unticked when it scrolls back into view.
                        mList.get(lastCheckedPos).setChecked(false);
                    }

                    lastChecked = cb;
                    lastCheckedPos = clickedPos;
                } else
                    lastChecked = null;

                // Runs for both tick and untick, so after a click the model always matches the
                // box.
                mList.get(clickedPos).setChecked(cb.isChecked());
                Log.e("value", mList.get(position).PackageId);
                // Written on every click, including an untick, so it holds the PackageId of the
                // last row clicked.
                PrefsManager.write(PrefsManager.rationId, mList.get(position).PackageId);

            }
        });

    }


    /**
     * Holds the row's views so that binding needs no further findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout orgLayout;
        CheckBox checkBox;
        TextView orgName, orgPrice;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.descTv);
            orgName = itemView.findViewById(R.id.org_name);
            orgPrice = itemView.findViewById(R.id.org_price);
            orgLayout = itemView.findViewById(R.id.singleOrgLayout);

            itemView.setTag(itemView);
        }
    }
}
