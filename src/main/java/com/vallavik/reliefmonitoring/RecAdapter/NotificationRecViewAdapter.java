/*
 * Shows a list of NotificationModel entries in a RecyclerView, one notification_single_layout row
 * for each. onCreateViewHolder inflates a row, and its ViewHolder looks up the child views once.
 * onBindViewHolder then fills the text and date and has Picasso load the picture. The adapter
 * reads mList in place, so code that changes the list must call one of RecyclerView's notify
 * methods before the screen updates.
 */
package com.vallavik.reliefmonitoring.RecAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vallavik.reliefmonitoring.Model.NotificationModel;
import com.vallavik.reliefmonitoring.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationRecViewAdapter extends RecyclerView.Adapter<NotificationRecViewAdapter.ViewHolder> {

    private Context mContext;
    public ArrayList<NotificationModel> mList;

    public NotificationRecViewAdapter(Context mContext, ArrayList<NotificationModel> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }


    @Override
    public int getItemCount() {

        return mList.size();
    }

    @NonNull
    @Override
    public NotificationRecViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the row's layout params.
        View listItem = layoutInflater.inflate(R.layout.notification_single_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(listItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationRecViewAdapter.ViewHolder holder, final int position) {

        final NotificationModel value = mList.get(position);

        // The title text is set but the view stays hidden, so a row shows only text, date and
        // picture.
        holder.title.setVisibility(View.GONE);
        holder.title.setText(mList.get(position).notification_title);
        holder.text.setText(mList.get(position).notification_text);
        // notification_udt is shown exactly as received, with no date formatting.
        holder.date.setText(mList.get(position).notification_udt);

        // sub_image must not be null. An empty string cancels any load still meant for this view
        // and shows the loading drawable, as a new row does; otherwise the loading drawable shows
        // while fetching and on failure.
        String imgUrl = value.sub_image;

        if (imgUrl.equals("")) {
            Picasso.with(mContext).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.loading);

        } else {
            // Picasso ties each load to its target view, so a recycled row's earlier load is
            // replaced by this one rather than landing on the wrong notification.
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.loading).error(R.drawable.loading).into(holder.profileImage);

        }


    }


    /**
     * Holds the row's views so that binding needs no further findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView title, text, date;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.notification_user_profileImage);

            title = itemView.findViewById(R.id.notification_Title);
            text = itemView.findViewById(R.id.notification_Text);
            date = itemView.findViewById(R.id.notification_date);

            itemView.setTag(itemView);
        }
    }


}
