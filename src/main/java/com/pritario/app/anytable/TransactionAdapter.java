/*
 * Binds transaction records, each a map of string fields, into transaction_item cards. A null
 * entry in the list is drawn instead as a loadmore_layout footer with a visible spinner. The list
 * is held by reference, so the owner adds or removes that null placeholder and then notifies the
 * adapter. The TAG passed in decides whether the status line is shown: only when it equals
 * TransactionOthers.TAG.
 */
package com.pritario.app.anytable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Held by reference, not copied. A null element marks the position of the load-more footer.
     */
    ArrayList<HashMap<String, String>> items;
    Context context;
    TransDetail transDetail;
    /**
     * Compared with TransactionOthers.TAG in onBindViewHolder to decide whether the status view is
     * shown.
     */
    String TAG;

    public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items, TransDetail transDetail, String TAG) {
        this.transDetail = transDetail;
        this.items = items;
        this.context = context;
        this.TAG = TAG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
            return new FooterViewHolder(v);
        } else if (viewType == TYPE_ITEM){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
            return new ViewHolder(v);
        }
        // Reached for no position, since getItemViewType only returns the two types handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            HashMap<String, String> map = items.get(position);
            viewHolder.tripDate.setText(map.get("guest_name"));
            // The date is a number string parsed as a long and formatted with the pattern "MMM dd,
            // yyyy"; an empty value skips formatting, and the view keeps whatever text it already
            // had.
            if (!map.get("ordered_date").equalsIgnoreCase("")) {
                String formatedDate = AnyTableApplication.getGMTDate(Long.parseLong(map.get("ordered_date")), "MMM dd, yyyy");
                viewHolder.orderDate.setText(formatedDate);
            }
            viewHolder.transactionId.setText(map.get("transaction_id"));
            viewHolder.listingName.setText(map.get("guest_name"));
            viewHolder.listingName.setVisibility(View.GONE);
            // The currency and total are joined with no space; for example, "$" and "25.00" show
            // as "$25.00".
            viewHolder.amount.setText(map.get("currency")+map.get("grand_total"));
            if (TAG.equals(TransactionOthers.TAG)) {
                // The status is made visible and translated only for the TransactionOthers caller;
                // for every other caller the view keeps its layout visibility.
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(AnyTableApplication.translateString(context, map.get("status"), "status"));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer placeholder, and any non-null map is an item row.
        if (items.get(position) == null){
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView orderDate, tripDate, transactionId, listingName, amount, status;
        View divider;
        CardView mainLay;

        public ViewHolder(View itemView) {
            super(itemView);
            orderDate = itemView.findViewById(R.id.orderDate);
            tripDate = itemView.findViewById(R.id.tripDate);
            transactionId = itemView.findViewById(R.id.transactionId);
            listingName = itemView.findViewById(R.id.listingName);
            amount = itemView.findViewById(R.id.amount);
            mainLay = itemView.findViewById(R.id.mainLay);
            divider = itemView.findViewById(R.id.divider);
            status= itemView.findViewById(R.id.status);
            mainLay.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        AVLoadingIndicatorView loadingIndicator;

        public FooterViewHolder(View view) {
            super(view);
            loadingIndicator = view.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public interface TransDetail{
        void showDetail(HashMap<String, String> item);
    }
}
