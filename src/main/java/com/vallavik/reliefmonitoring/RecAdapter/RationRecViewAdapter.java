/*
 * Binds RationModel rows to checkbox rows. The ticked state lives in each model, so a recycled
 * view is restored from its model on every bind. lastChecked and lastCheckedPos remember the one
 * ticked row, so a new tick can untick the old one. The chosen package is stored in PrefsManager.
 * Tapping the row's layout, rather than its checkbox, hands the whole model to NgoRationDetail.
 */
package com.vallavik.reliefmonitoring.RecAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Activities.Ngo.NgoRationDetail;
import com.vallavik.reliefmonitoring.Model.RationModel;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The NGO's ration packages. One package is ticked at a time: ticking stores it as the package to
 * issue (isRation "1", rationId), unticking clears the choice (isRation "0"). Tapping a row opens
 * its detail screen.
 */
public class RationRecViewAdapter extends RecyclerView.Adapter<RationRecViewAdapter.ViewHolder> {

    private Context mContext;
    public ArrayList<RationModel> mList;
    /**
     * The checkbox view ticked last, or null when nothing is ticked. RecyclerView reuses views, so
     * it may be showing another row by the time it is read.
     */
    private CheckBox lastChecked = null;
    /**
     * The list position of the ticked row. It starts at 0 but is read only while lastChecked is
     * set.
     */
    private int lastCheckedPos = 0;

    public RationRecViewAdapter(Context mContext, ArrayList<RationModel> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public RationRecViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_ration_detail_layout, parent, false);
        return new RationRecViewAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final RationModel model = mList.get(position);

        holder.orgName.setText(model.PackageName + " : ");
        // PackagePrice must be a whole number in a string, or parseInt throws. For example,
        // "12500" is shown as "Rs 12,500"; Locale.US fixes the grouping to commas.
        holder.orgPrice.setText("Rs " + NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(model.PackagePrice)));
        // A recycled view keeps its last checked state, so it is reset from the model here before
        // the listener is attached.
        holder.checkBox.setChecked(model.isChecked());
        // Tags the view with the position it now shows, so the click handler can tell whether
        // lastChecked still belongs to lastCheckedPos.
        holder.checkBox.setTag(position);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    if (lastChecked != null) {
                        // A recycled view may show another row by now: only the model is cleared then.
                        if (lastChecked.getTag().equals(lastCheckedPos)) lastChecked.setChecked(false);
                        // The model is cleared as well, so the old row shows unticked the next
                        // time it is bound.
                        mList.get(lastCheckedPos).setChecked(false);
                    }
                    lastChecked = cb;
                    lastCheckedPos = position;
                    // Ticking always overwrites both keys; for example, ticking package "5" stores
                    // isRation "1" and rationId "5".
                    PrefsManager.write(PrefsManager.isRation, "1");
                    PrefsManager.write(PrefsManager.rationId, model.PackageId);
                } else {
                    // Unticking leaves rationId as it was; isRation "0" alone marks that no
                    // package is chosen.
                    lastChecked = null;
                    PrefsManager.write(PrefsManager.isRation, "0");
                }
                // Keeps the model in step with the box, so rebinding after scrolling shows the
                // same state.
                model.setChecked(cb.isChecked());
            }
        });

        holder.orgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NgoRationDetail.class);
                // The model travels as an extra, so RationModel is Serializable or Parcelable.
                intent.putExtra("OBJ", model);
                mContext.startActivity(intent);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout orgLayout;
        CheckBox checkBox;
        TextView orgName, orgPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The checkbox is looked up under the id descTv in this layout.
            checkBox = itemView.findViewById(R.id.descTv);
            orgName = itemView.findViewById(R.id.org_name);
            orgPrice = itemView.findViewById(R.id.org_price);
            orgLayout = itemView.findViewById(R.id.singleOrgLayout);
        }
    }
}
