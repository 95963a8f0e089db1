/*
 * Binds certificate names to rows, each with a remove button. The adapter keeps the caller's list
 * object itself, so a tap on a row's cancel button removes that entry from the caller's data
 * directly and then redraws every row.
 */
package com.pritario.app.anytable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of uploaded certificates (the names the upload returned), each with a remove button that
 * takes it out of the caller's list.
 */
public class CertificationAdapter extends RecyclerView.Adapter<CertificationAdapter.MyViewHolder> {
    ArrayList<String> Items;
    Context context;

    public CertificationAdapter(Context context, ArrayList<String> items) {
        // The list is stored, not copied, so the caller sees each removal and must notify the
        // adapter after its own changes.
        Items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.certification_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.certName.setText(Items.get(position));
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView certName;
        ImageView cancel;

        public MyViewHolder(View view) {
            super(view);
            certName = view.findViewById(R.id.certName);
            cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel) {
                // Removes from the caller's list, so the certificate is not sent at signup
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while a layout is pending or after the
                // row is gone; returning avoids removing at index -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Items.remove(position);
                // Rebinding every row lets the rows after the removed one pick up their shifted
                // positions.
                notifyDataSetChanged();
            }
        }
    }
}
