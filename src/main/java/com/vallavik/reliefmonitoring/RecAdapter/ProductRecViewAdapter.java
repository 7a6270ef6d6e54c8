/*
 * Binds ProductModel entries to single_product_layout rows, each with a name, a quantity field and
 * a checkbox. It keeps StoreMainActivity's static barCodeList and tempCounter in step with the
 * ticks. Binding rebuilds every row's tick and quantity from barCodeList by matching on ID. A
 * click changes that product's entries and sets the isProduct preference to "1" or "0". Because
 * barCodeList is static, every adapter instance and the activity share one selection, and that
 * selection outlives this adapter.
 */
package com.vallavik.reliefmonitoring.RecAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavik.reliefmonitoring.Activities.Store.StoreMainActivity;
import com.vallavik.reliefmonitoring.Model.ProductModel;
import com.vallavik.reliefmonitoring.Model.ProductModelForStore;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;

import java.util.ArrayList;

/**
 * Lists products; ticking one that has a quantity adds it to StoreMainActivity's static
 * barCodeList, and unticking it removes it again.
 */
public class ProductRecViewAdapter extends RecyclerView.Adapter<ProductRecViewAdapter.ViewHolder> {

    private Context mContext;
    public ArrayList<ProductModel> mList;
    private static CheckBox lastChecked = null;
    private static int lastCheckedPos = 0;

    public ProductRecViewAdapter(Context mContext, ArrayList<ProductModel> mList) {
        this.mContext = mContext;
        this.mList = mList;

    }


    @Override
    public int getItemCount() {

        return mList.size();
    }

    @NonNull
    @Override
    public ProductRecViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.single_product_layout, parent, false);

        ProductRecViewAdapter.ViewHolder viewHolder = new ProductRecViewAdapter.ViewHolder(listItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final ProductModel model = mList.get(position);

        holder.productName.setText(mList.get(position).Name);



        holder.checkBox.setVisibility(View.VISIBLE);
        // A recycled row shows this product's own state: ticked, with its quantity, only when
        // the product is in barCodeList.
        holder.checkBox.setChecked(false);
        holder.quantityField.setText("");
        // Scans the whole list on every bind. If several entries share this ID, the last one's
        // quantity is the one shown.
        for (ProductModelForStore item : StoreMainActivity.barCodeList) {
            if (item.ID.equals(model.ID)) {
                holder.checkBox.setChecked(true);
                holder.quantityField.setText(item.Quantity);
            }
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quantity is required before the product can be added to the store list
                if (holder.quantityField.getText().toString().equals("")){

                    // The click has already toggled the box, so it is forced back off. A product
                    // whose field is empty is never added.
                    holder.checkBox.setChecked(false);
                    Toast.makeText(mContext, "Enter Quantity First", Toast.LENGTH_SHORT).show();
                    PrefsManager.write(PrefsManager.isProduct,"0");

                }else if (!holder.checkBox.isChecked()) {

                    // A click that unticks drops this item's entry, so only ticked items are sent,
                    // and tempCounter counts only those.
                    for (int i = StoreMainActivity.barCodeList.size() - 1; i >= 0; i--) {
                        if (StoreMainActivity.barCodeList.get(i).ID.equals(mList.get(position).ID)) {
                            StoreMainActivity.barCodeList.remove(i);
                            StoreMainActivity.tempCounter--;
                        }
                    }
                    // isProduct goes back to "0" only once no product remains in the list.
                    if (StoreMainActivity.barCodeList.isEmpty()) {
                        PrefsManager.write(PrefsManager.isProduct,"0");
                    }

                }else {

                    // A click that ticks an item with a quantity appends its entry and increments
                    // tempCounter.
                    PrefsManager.write(PrefsManager.isProduct,"1");

                    ProductModelForStore productModel = new ProductModelForStore();
                    productModel.ID = mList.get(position).ID;
                    productModel.Name = mList.get(position).Name;
                    // Quantity is stored as the typed text, such as "5". It is read only at the
                    // moment of ticking, so later edits to the field do not reach the stored
                    // entry.
                    productModel.Quantity = holder.quantityField.getText().toString();

                    StoreMainActivity.barCodeList.add(productModel);
                    StoreMainActivity.tempCounter++;

                }

            }
        });

    }


    /**
     * Looks up the row's views once. The checkbox lives under the id descTv.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView productName,plusView,minusView;
        EditText quantityField;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.descTv);
            productName = itemView.findViewById(R.id.productName);
            minusView = itemView.findViewById(R.id.minus);
            plusView = itemView.findViewById(R.id.plus);
            quantityField = itemView.findViewById(R.id.quantity);

            itemView.setTag(itemView);
        }
    }
}
