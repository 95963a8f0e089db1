/*
 * A RecyclerView adapter that lists conversation summaries, each stored as a map of string keys,
 * and shows a loading row for any null entry in the list. getItemViewType marks null entries as
 * footers and the rest as items, and onCreateViewHolder inflates the layout for that type.
 * onBindViewHolder fills an item row from its map, and tapping the row's card opens
 * ConversationActivity with ids and booking details read from the same map. The adapter holds the
 * caller's list itself, so the caller must notify the adapter when it changes that list.
 */
package com.pritario.app.external;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.anytable.AnyTableApplication;
import com.pritario.app.anytable.ConversationActivity;
import com.pritario.app.anytable.R;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter  {
    /**
     * Used as the log tag and also passed to ConversationActivity as its "from" extra.
     */
    String TAG;
    /**
     * Each non-null map is one conversation row, and a null entry stands for the loading footer.
     */
    ArrayList<HashMap<String, String>> Items;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Holds the translated status of the most recently bound row and is overwritten on every bind.
     */
    String status = "";
    private Context mContext;

    public MessageAdapter(Context mContext, ArrayList<HashMap<String, String>> Items, String TAG) {
        this.TAG = TAG;
        this.mContext = mContext;
        this.Items = Items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the three constants.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header_title, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        }else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            viewHolder = new MyViewHolder(itemView);
        }
        return viewHolder;

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a footer. For example, a list of [map, map, null] gives ITEM, ITEM,
        // FOOTER.
        return Items.get(position) == null ? TYPE_FOOTER : TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder tag = (MyViewHolder) holder;
            // Views are recycled, so the pending image load from an earlier row is cancelled and
            // every field is cleared. A row whose binding fails partway then cannot show the
            // previous row's picture or text.
            Picasso.get().cancelRequest(tag.userImage);
            tag.userImage.setImageResource(R.drawable.ic_placeholder);
            tag.userNameTxt.setText("");
            tag.statusTxt.setText("");
            tag.messageTxt.setText("");
            tag.bookDateTxt.setText("");
            tag.dateTxt.setText("");
            // Any missing key or non-numeric timestamp stops binding at that point and leaves the
            // rest of the row blank.
            try {
                final HashMap<String, String> list = Items.get(position);
                status = AnyTableApplication.translateString(mContext, list.get("status"), "status");
                // An empty user_image gets the generic placeholder. A missing key makes get()
                // return null, which throws here and is caught below.
                if (list.get("user_image").equalsIgnoreCase("")) {
                    tag.userImage.setImageResource(R.drawable.ic_placeholder);
                } else {
                    int PlaceholderImage = AnyTableApplication.getMessageuserPlaceholder(GetSet.getUserType());
                    // The role-specific placeholder is what shows while loading.
                    Picasso.get().load(list.get("user_image")).placeholder(PlaceholderImage).error(R.drawable.ic_placeholder).fit().centerCrop().into(tag.userImage);
                }

                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    tag.userNameTxt.setText(list.get("user_name"));
                } else {
                    tag.userNameTxt.setText(list.get("user_name"));
                }

                Log.i(TAG, "statusonBindViewHolder: " + status);
                // Per-hour bookings add a time range after the status. The start shows day, month
                // and time, while the end shows only the time.
                if (list.get("duration_type").equalsIgnoreCase("perhour")) {
                    tag.statusTxt.setText(status + " " + AnyTableApplication.getGMTDate(Long.parseLong(list.get("start_date")), "dd MMM hh:mm aa") + " - " + AnyTableApplication.getGMTDate(Long.parseLong(list.get("end_date")), "hh:mm aa"));
                } else {
                    tag.statusTxt.setText(status + " ");
                }
                if (list.get("read").equalsIgnoreCase("0")) {
                    tag.messageTxt.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                    tag.userNameTxt.setTextColor(mContext.getResources().getColor(R.color.primary_text));
                    tag.messageImage.setVisibility(View.GONE);
                } else {
                    tag.messageTxt.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                    tag.userNameTxt.setTextColor(mContext.getResources().getColor(R.color.primary_text));
                    tag.messageImage.setVisibility(View.GONE);
                }
                // The two fixed last_message texts are checked before chat_type, so they win even
                // for audio or gif chats. Audio and gif get localized labels, and anything else
                // shows the raw message text.
                if (list.get("last_message").equalsIgnoreCase("Appointment created")) {
                    tag.messageTxt.setText(mContext.getResources().getString(R.string.appointcreated));
                } else if (list.get("last_message").equalsIgnoreCase("Booking requested")) {
                    tag.messageTxt.setText(mContext.getResources().getString(R.string.bookrequested));
                } else if (list.get("chat_type").equalsIgnoreCase("audio")) {
                    tag.messageTxt.setText(mContext.getResources().getString(R.string.sentaudio));
                }else if (list.get("chat_type").equalsIgnoreCase("gif")) {
                    tag.messageTxt.setText(mContext.getResources().getString(R.string.sentgif));
                } else {
                    tag.messageTxt.setText(list.get("last_message"));
                }
                // booking_date must parse as a long timestamp, and booking_time is appended
                // unchanged after a space.
                String bookingDate = AnyTableApplication.getGMTDate(Long.parseLong(list.get("booking_date")), "dd MMM yyyy") + " " + list.get("booking_time");
                tag.bookDateTxt.setText(bookingDate);
                TimeAgo timeago = new TimeAgo(mContext);
                // Both chat_time and time must be numeric, and a failure here leaves the date text
                // blank.
                String ago = timeago.getTimeAgo(Long.parseLong(list.get("chat_time")), Long.parseLong(list.get("time")));
                tag.dateTxt.setText(ago);

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null footer entries, so every position maps to an index in Items.
        return Items.size();
    }

    /**
     * Holds the views of one conversation row and opens the conversation when its card is tapped.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView userImage;
        TextView userNameTxt, dateTxt, messageTxt, statusTxt, bookDateTxt;
        CardView mainLay;
        ImageView messageImage;

        public MyViewHolder(View view) {
            super(view);

            userImage = (RoundedImageView) view.findViewById(R.id.userImage);
            userNameTxt = (TextView) view.findViewById(R.id.userNameTxt);
            dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            messageTxt = (TextView) view.findViewById(R.id.messageTxt);
            statusTxt = (TextView) view.findViewById(R.id.statusTxt);
            mainLay = (CardView) view.findViewById(R.id.mainLay);
            messageImage = (ImageView) view.findViewById(R.id.messageImage);
            bookDateTxt = (TextView) view.findViewById(R.id.bookDateTxt);
            mainLay.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The card is the only view registered with this listener.
            switch (v.getId()) {
                case R.id.mainLay:

                    AnyTableApplication.preventMultipleClick(mainLay);   // prevent double clicks
                    // getAdapterPosition() can be NO_POSITION (-1) while the list is changing, so
                    // such a click is ignored. The rest of this click is not wrapped in a try block.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        break;
                    }
                    HashMap<String, String> list = Items.get(pos);
                    Intent i = new Intent(mContext, ConversationActivity.class);
                    i.putExtra("id", list.get("message_id"));
                    i.putExtra("from", TAG);
                    // A bad booking_date leaves the date empty, as it does during binding.
                    String bookDate = "";
                    try {
                        bookDate = AnyTableApplication.getGMTDate(Long.parseLong(list.get("booking_date")), "dd MMM yyyy");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String bookTime = list.get("booking_time");
                    // Builds a string with a leading space: the localized date label, the
                    // formatted date, a dash, then the localized time label and booking_time. A
                    // null booking_time is concatenated as the text "null".
                    String bookDateTime = " " + mContext.getResources().getString(R.string.date) + ": " + bookDate + " - " + mContext.getResources().getString(R.string.time) + ": " + bookTime;
                    i.putExtra("StringBookedDateTime", bookDateTime);
                    i.putExtra("booking_id", list.get("booking_id"));
                    // If ConversationActivity is already in the task, the activities above it are
                    // cleared and that instance receives this intent.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(i);
                    break;
            }
        }
    }

    /**
     * The page title is set once, when the holder is created, and is not changed during binding.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView pageTitle;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            pageTitle = (TextView) headerView.findViewById(R.id.pageTitle);
            pageTitle.setText(mContext.getString(R.string.message));
        }
    }

    /**
     * The loading indicator is made visible at creation, and onBindViewHolder does nothing for
     * footers.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder  {
        AVLoadingIndicatorView loadingIndicator;

        public FooterViewHolder(View footerView) {
            super(footerView);
            loadingIndicator = (AVLoadingIndicatorView) footerView.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

    }
}
