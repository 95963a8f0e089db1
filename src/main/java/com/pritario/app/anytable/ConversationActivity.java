/*
 * Shows one chat thread between the logged-in account and one other party and keeps it live. A
 * Volley POST to getconversation loads the history ten messages at a time, and a Socket.IO
 * connection joined with the conversation id pushes incoming messages and typing state. Text is
 * sent twice: once over the socket for live delivery and once through a sendconversation POST,
 * whose reply adds the row locally. Every row sits in messageArray, which ConversationAdapter
 * renders by reference: older pages are put in front of it, and socket and send results are
 * appended. Block, expiry and deleted-account flags from the load reply decide whether the input
 * bar shows. Audio rows are cached in per-direction folders, fetched on demand by DownloadAudio
 * and played through MediaPlayerUtils, with playingPosition marking the active row.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.external.TimeAgo;
import com.pritario.app.helper.ImageStorage;
import com.pritario.app.helper.MediaPlayerUtils;
import com.pritario.app.helper.NetworkReceiver;
import com.pritario.app.helper.ProgressWheel;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, TextWatcher {
    public static final String TAG = "ConversationActivity";
    /**
     * Static, so it can be read without an instance. onCreate sets it to true, and it goes back to
     * false when the screen is left through the back button or onBackPressed.
     */
    static public boolean isOnChat = false;
    /**
     * Assigned in onCreate from the same "AnyTablePref" file that sharedPreferences reads. It is
     * used there to copy the stored login fields back into GetSet.
     */
    public static SharedPreferences pref;
    /**
     * Read only by resumeExternalAudio, which clears it and broadcasts a single play command while
     * it is true.
     */
    private static boolean isExternalPlay;
    public static String chatlanguageStr = "";
    /**
     * Paging state shared by loadConversation, onScroll and getView. loadmore is false while a
     * page request is pending and true after a successful reply. loading blocks overlapping
     * requests and is set back to true once an empty page arrives, which ends paging. pulldown
     * marks a load started by scrolling to the top, so the reply keeps the list position instead
     * of jumping to the newest row.
     */
    public boolean loadmore = false, loading = true, pulldown = false, hide = false;
    /**
     * Set to true when the reply's block_id names someone other than the logged-in user. The popup
     * menu then hides its block item, because this user cannot undo that block.
     */
    public boolean isOtherBlocked = false;
    /**
     * Cleared in uploadAudio.onPostExecute whatever the upload result was.
     */
    public boolean imageUploading = false;
    /**
     * While true, the next binding of a sent audio row, or the next tap on a sent play button,
     * resets that seek bar to zero and clears the flag again.
     */
    public boolean mediaPlay = false;
    /**
     * True between emitting a "type" event and the delayed "untype" event. onTextChanged checks it
     * so that only the first keystroke of a burst reaches the socket.
     */
    public boolean meTyping;
    /**
     * Progress dialog built at the end of onCreate. uploadAudio shows it before the upload and
     * dismisses it when the upload finishes.
     */
    public Dialog pd;
    /**
     * Set to true once getconversation reports delete_status "true" and never reset. It hides the
     * input bar and the block menu item, and it keeps the unblock path from showing the input bar
     * again.
     */
    public Boolean isuserdeleted = false;
    RelativeLayout expiredlay;
    ListView conversationList;
    View header;
    AVLoadingIndicatorView loader, typing;
    View footer;
    EditText messageEdit;
    ImageView listImage, send, back, menuIcon, languagetranslat;
    TextView status, title, customEditTextCheck, listName, infoText;
    Dialog progressDialog;
    ConversationAdapter conversationAdapter;
    Runnable runnable;
    Display display;
    /**
     * Runs the stop-typing runnable that afterTextChanged schedules. onTextChanged cancels it
     * through this same handler.
     */
    Handler handler = new Handler();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * The single list of chat rows, oldest first. The adapter holds the same instance, so any
     * change here must be followed by notifyDataSetChanged on the UI thread. Each row maps keys
     * such as message, user_id, date, time, chat_type and audio_duration. The key isPlaying is
     * added only to audio rows that have been played.
     */
    ArrayList<HashMap<String, String>> messageArray = new ArrayList<>();
    /**
     * Scratch list for the page just received. It is cleared and refilled on every successful
     * load, and after a load its size is the number of rows that were put in front.
     */
    ArrayList<HashMap<String, String>> tempAry = new ArrayList<>();
    /**
     * Avatar URLs. hostImageURL starts from the load reply's user_image. Either one is filled from
     * the first rendered row that carries user_image if it is still empty when that row is drawn.
     */
    String hostImageURL = "", userImageURL = "";
    Socket socket;
    /**
     * messageId is the conversation id from the launching intent and is used for loading, the
     * socket join, sending and blocking. userId and listId, the other party and the listing, stay
     * null until the first getconversation reply. A blockId of "0" or empty means nobody has
     * blocked the chat. Otherwise it holds the id of the user who blocked it.
     */
    String messageId, orderId = "", name, image, sendmessage, from, userId, listId, lastId = "", blockId = "",
            hideChat = "", bookingId = "", delete_status = "";
    TextView txtdelete;
    LinearLayout deleteLay;
    String recordVoicePath = null;
    /**
     * Booked date and time passed in by the caller. It is empty when the extra is absent, and it
     * is appended to the first message once all history is loaded.
     */
    String stringBookingDateTime;
    /**
     * currentPage is the zero-based history page last requested. playingPosition is the adapter
     * index of the audio row that owns the shared player, or -1 when no row does.
     */
    int currentPage = 0, playingPosition = -1;
    RelativeLayout messageSendLayout;
    RelativeLayout topLayout;
    private TextView txtAudioTime;
    private boolean visible = false;
    /**
     * A MediaPlayer separate from the one MediaPlayerUtils drives. moveSeekBarThread polls it, and
     * onDestroy releases it.
     */
    private MediaPlayer player = new MediaPlayer();
    private SeekBar seekBar;
    private Handler seekHandler = new Handler();
    private Emitter.Listener onConnect, onDisconnect;
    /**
     * Redraws the seekBar field from player while audio plays. It stops rescheduling itself the
     * first time player is not playing, so it has to be posted again to resume updates.
     */
    private Runnable moveSeekBarThread = new Runnable() {

        public void run() {
            boolean mIsPlaying = player.isPlaying();
            if (mIsPlaying) {

                // Converted by milliSecondsToTimer. For example, 75000 ms shows as "1:15".
                long mCurrentPosition = player.getCurrentPosition() ;
                if (txtAudioTime != null) {
                    txtAudioTime.setText(milliSecondsToTimer(mCurrentPosition));

                }
                int mediaPos_new = player.getCurrentPosition();
                int mediaMax_new = player.getDuration();
                // The maximum is set before the progress so the new position is not clamped
                // against an older, shorter maximum.
                seekBar.setMax(mediaMax_new);
                seekBar.setProgress(mediaPos_new);
                seekHandler.postDelayed(this, 100);
            }//if, tells the app to update every 100 milliseconds
        }
    };


    // Socket Listeners

    private Emitter.Listener onTyping = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO calls this listener off the main thread, so every view change is posted to
            // the UI thread. Only the receiver field is compared with the logged-in id. A payload
            // whose message is "type" shows the indicator, and any other payload, such as
            // "untype", hides it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject socketData = (JSONObject) args[0];
                        Log.d(TAG, "onTyping: " + socketData);
                        if (socketData.getString("receiver").equals(GetSet.getUserId()) && socketData.getString("message").equals("type")) {
                            // Without this check, every repeated "type" event would restart the
                            // show animation.
                            if (typing.getVisibility() != View.VISIBLE) {
                                typing.setVisibility(View.VISIBLE);
                                typing.smoothToShow();
                                if (messageArray.size() > 0 && messageArray.size() < conversationList.getLastVisiblePosition()) {
                                    conversationList.setSelection(messageArray.size() - 1);
                                }
                            }
                        } else {
                            typing.setVisibility(View.INVISIBLE);
                            typing.smoothToHide();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Builds the row on the socket thread and appends it on the UI thread. Only events addressed
     * to the logged-in user are kept. The user's own sent messages come back through the
     * sendconversation reply instead.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final JSONObject socketData = (JSONObject) args[0];
            Log.d(TAG, "onMessage: " + socketData);
            try {
                if (socketData.getString("receiver").equals(GetSet.getUserId())) {
                    final HashMap<String, String> MsgHashMap = new HashMap<>();
                    MsgHashMap.put("message", socketData.getString("message"));
                    MsgHashMap.put("user_id", socketData.getString("sender"));
                    MsgHashMap.put("receiver", socketData.getString("receiver"));
                    // The socket payload carries no timestamp. "0" keeps Long.parseLong in getView
                    // from failing, and TimeAgo receives 0 and 0 for live rows.
                    MsgHashMap.put("date", "0");
                    MsgHashMap.put("time", "0");
                    // Missing fields become empty strings so the chat_type comparisons in getView
                    // never see null. An empty type falls through to the plain-text layout.
                    MsgHashMap.put("chat_type", socketData.has("chat_type") ? socketData.getString("chat_type") : "");
                    MsgHashMap.put("audio_duration", socketData.has("audio_duration") ? socketData.getString("audio_duration") : "");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The list is changed only on the UI thread because the adapter reads
                            // it during layout.
                            messageArray.add(MsgHashMap);
                            if (messageArray.size() > 0) {
                                typing.setVisibility(View.INVISIBLE);
                                typing.smoothToHide();
                                conversationAdapter.notifyDataSetChanged();
                                conversationList.smoothScrollToPosition(messageArray.size() - 1);
                                // smoothScrollToPosition animates, and setSelection then jumps
                                // straight to the last row in case the animation is cut short.
                                conversationList.setSelection(messageArray.size() - 1);
                            }

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order: login check, view binding, list header and footer, intent
        // extras, adapter, first page request, socket wiring and menu. The adapter has to exist
        // before loadConversation because that reply calls notifyDataSetChanged on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_layout);
        sharedPreferences = getApplicationContext().getSharedPreferences("AnyTablePref", Context.MODE_PRIVATE);
        // An account that is not logged in is sent to LoginActivity and this screen finishes. The
        // receiver is registered only when the stored user id matches the one GetSet holds.
        if (!sharedPreferences.getBoolean("isLogged", false)) {
            Intent k = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(k);
            finish();
        } else if (sharedPreferences.getString("user_id", "").equalsIgnoreCase(GetSet.getUserId())) {
            AnyTableApplication.registerReceiver(this);
        }
        // Creates a "folder" directory in the app cache. mkdir returns false when it already
        // exists, and that result is ignored.
        File cacheDir = new File(this.getCacheDir(), "folder");
        cacheDir.mkdir();
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));
        isOtherBlocked = false;
        display = getWindowManager().getDefaultDisplay();
        menuIcon = (ImageView) findViewById(R.id.menu);
        menuIcon.setVisibility(View.VISIBLE);

        // Reuses the toolbar's R.id.reset text view as a "Booking Details" link and then hides it.
        // Its click handler in onClick stays attached anyway.
        customEditTextCheck = (TextView) findViewById(R.id.reset);
        customEditTextCheck.setVisibility(View.VISIBLE);
        customEditTextCheck.setText("Booking Details");
        customEditTextCheck.setVisibility(View.GONE);
        // Context.getColor needs API 23. On older devices the text keeps its layout color.
        if (Build.VERSION.SDK_INT >= 23) {
            customEditTextCheck.setTextColor(getColor(R.color.white));
        }
        listImage = (ImageView) findViewById(R.id.listImage);
        listName = (TextView) findViewById(R.id.listName);
        title = (TextView) findViewById(R.id.title);
        conversationList = (ListView) findViewById(R.id.conversationList);
        messageEdit = (EditText) findViewById(R.id.messageInput);
        send = (ImageView) findViewById(R.id.send);
        back = (ImageView) findViewById(R.id.back);
        messageSendLayout = (RelativeLayout) findViewById(R.id.messageSendLayout);
        // Bound to the same R.id.listName view as listName, so both fields point at one TextView.
        // The translated order_status set in loadConversation appears there.
        status = (TextView) findViewById(R.id.listName);
        expiredlay = (RelativeLayout) findViewById(R.id.expiredlayout);
        deleteLay = (LinearLayout) findViewById(R.id.chatblocklay);
        txtdelete = (TextView) findViewById(R.id.txtdelete);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        // The header holds the spinner shown while an older page loads. The footer holds the
        // typing indicator, so the indicator always sits below the last message.
        header = getLayoutInflater().inflate(R.layout.loadmore_layout, null, false);
        conversationList.addHeaderView(header);
        loader = (AVLoadingIndicatorView) header.findViewById(R.id.loadingIndicator);
        footer = getLayoutInflater().inflate(R.layout.chat_footer, null);
        conversationList.addFooterView(footer);
        typing = (AVLoadingIndicatorView) footer.findViewById(R.id.typing);
        // Limits the message input to 500 characters.
        AnyTableApplication.setMaxCharacter(messageEdit, 500);
        send.setOnClickListener(this);
        back.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        customEditTextCheck.setOnClickListener(this);
        conversationList.setOnScrollListener(this);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        isOnChat = true;
        messageEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});
        // The activity itself is the TextWatcher. Its three callbacks drive the type and untype
        // socket events.
        messageEdit.addTextChangedListener(this);
        AnyTableApplication.hideKeyboard(this, findViewById(R.id.toolbar));
        AnyTableApplication.hideKeyboard(this, findViewById(R.id.topLayout));
        // getExtras() must not be null here. The launching intent has to carry "from", "id" and
        // "booking_id", and "id" becomes messageId.
        from = getIntent().getExtras().getString("from");
        messageId = getIntent().getExtras().getString("id");
        bookingId = getIntent().getExtras().getString("booking_id");
        if (getIntent().hasExtra("StringBookedDateTime")) {
            stringBookingDateTime = getIntent().getStringExtra("StringBookedDateTime");
            Log.d("StringBookingDateTime", "onResume: " + stringBookingDateTime);
        } else {
            stringBookingDateTime = "";
        }

        setAdapter();
        loadConversation(currentPage);
        // Copies the stored login fields back into GetSet. These include user_id, which later
        // socket payloads and request parameters read.
        pref = getApplicationContext().getSharedPreferences("AnyTablePref", Context.MODE_PRIVATE);// 0 - for private mode
        if (pref.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            GetSet.setUserType(pref.getString("user_type", ""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));

        }
        // The join payload is {"joinId": messageId}, which ties this socket to the conversation.
        JSONObject joindata = new JSONObject();
        try {
            joindata.put("joinId", messageId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        AnyTableApplication app = (AnyTableApplication) getApplication();
        // The socket comes from the Application object and is not created here. onDestroy
        // therefore removes the listeners this screen added.
        socket = app.getSocket();


        socket.on("message", onMessage);
        socket.on("messageTyping", onTyping);
        // The connect and disconnect listeners are stored in fields so onDestroy can remove
        // exactly these instances and only log the events.
        socket.on(Socket.EVENT_CONNECT, onConnect = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.v("EVENT_CONNECT", "EVENT_CONNECT");
            }
        }).on(Socket.EVENT_DISCONNECT, onDisconnect = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.v("EVENT_DISCONNECT", "EVENT_DISCONNECT");
            }
        });
        socket.connect();
        socket.emit("join", joindata);


        // Item 1 of sell_menu is the block toggle. It is hidden when the other party blocked the
        // chat or the account is deleted. Its title reads block when nobody has blocked and
        // unblock when this user did. Otherwise it keeps the title from the menu resource.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ConversationActivity.this, menuIcon);
                popup.getMenuInflater().inflate(R.menu.sell_menu, popup.getMenu());
                MenuItem item = popup.getMenu().getItem(1);
                if (isOtherBlocked) {
                    item.setVisible(false);
                }
                if (isuserdeleted) {
                    item.setVisible(false);
                }

                if (blockId.equalsIgnoreCase("0") || blockId.equalsIgnoreCase("")) {
                    item.setTitle(getResources().getString(R.string.block));

                } else {
                    if (blockId.equalsIgnoreCase(GetSet.getUserId())) {
                        item.setTitle(getResources().getString(R.string.unblock));
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Opening booking details also finishes this chat, so returning from
                        // BookingDetails does not come back here.
                        if (item.getItemId() == R.id.bookingdetail) {
                            AnyTableApplication.hideKeyboard(ConversationActivity.this, v);
                            HashMap<String, String> mValues = new HashMap<>();
                            mValues.put("booking_id", bookingId);
                            Intent iBookingDetails = new Intent(ConversationActivity.this, BookingDetails.class);
                            iBookingDetails.putExtra("ValuesBookingDetails", mValues);
                            iBookingDetails.putExtra("FragmentStatus", "");
                            iBookingDetails.putExtra("StringBookedDateTime", stringBookingDateTime);
                            startActivity(iBookingDetails);
                            finish();



                        } else if (item.getItemId() == R.id.block) {
                            // The dialog is shown before the request, and blockUser dismisses it
                            // on every path, including when there is no network.
                            progressDialog.show();
                            blockUser();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // Built here but shown only by uploadAudio.onPreExecute.
        pd = AnyTableApplication.showProgressBar(ConversationActivity.this, getString(R.string.loading));
    }



    /**
     * Calling off with only an event name drops every handler for message and messageTyping,
     * including any added elsewhere, and then disconnects the shared socket.
     */
    private void disconnectSocket() {
        if (socket != null) {
            socket.off("message");
            socket.off("messageTyping");
            socket.disconnect();
        }
    }

    private void setAdapter() {
        conversationAdapter = new ConversationAdapter(ConversationActivity.this, messageArray);
        conversationList.setAdapter(conversationAdapter);
    }

    @Override
    public void onBackPressed() {
        // The socket is disconnected before leaving so no more chat events reach this screen.
        disconnectSocket();

        isOnChat = false;
        // Sets the static resume flags on both MessageFragment and HotelMessage.
        MessageFragment.resume = HotelMessage.resume = true;
        // When this chat is the only activity in its task, a main screen is started in a fresh
        // task that matches the user type: UserMainActivity for "user" and HotelMainActivity for
        // "hotel". For any other type nothing more happens here. When other activities sit below,
        // normal back handling applies.
        if (isTaskRoot()) {
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent mainIntent = new Intent(this, UserMainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            } else if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                finish();
                Intent mainIntent = new Intent(this, HotelMainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }

        } else {

            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Guards against double taps before the text is read.
                AnyTableApplication.preventMultipleClick(send);
                sendmessage = messageEdit.getText().toString().trim();
                // Blank or whitespace-only input shows an error on the field, which clears itself
                // after 3000 ms.
                if (sendmessage.length() == 0) {
                    messageEdit.setError(getString(R.string.emptymessage)); // Set Error Message
                    messageEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageEdit.setError(null);
                        }
                    }, 3000);
                } else {
                    // The socket emit gives the other party live delivery. The local row appears
                    // only when the sendconversation reply arrives.
                    callSocket(sendmessage, "text", "");
                    send.setEnabled(false);
                    Logger.v("Message is ready to be sent", "Ready");
                    // The input is cleared at once. sendConversation's error listener puts the
                    // text back if the POST fails and the field is still empty.
                    messageEdit.setText("");
                    HashMap<String, String> sendchat = new HashMap<>();
                    sendchat.put("user_id", GetSet.getUserId());
                    sendchat.put("id", messageId);
                    sendchat.put("message", sendmessage);
                    // userId and listId are filled by the getconversation reply, so a send before
                    // that reply posts them as null.
                    sendchat.put(Constants.TAG_RECEIVER_ID, userId);
                    sendchat.put(Constants.TAG_LISTING_ID, listId);
                    sendchat.put("chat_type", "text");
                    sendConversation(sendchat);
                    send.setEnabled(true);
                }

                break;

            case R.id.back:
                AnyTableApplication.preventMultipleClick(back);
                isOnChat = false;
                MessageFragment.resume = true;
                // Leaves through onBackPressed, which also disconnects the socket.
                onBackPressed();
                disconnectSocket();

                break;
            // Same booking-details navigation as the popup menu: it passes booking_id and the
            // booked date and time, then finishes this chat.
            case R.id.reset:
                AnyTableApplication.preventMultipleClick(topLayout);
                AnyTableApplication.hideKeyboard(this, v);
                HashMap<String, String> mValues = new HashMap<>();
                mValues.put("booking_id", bookingId);
                Intent iBookingDetails = new Intent(ConversationActivity.this, BookingDetails.class);
                iBookingDetails.putExtra("ValuesBookingDetails", mValues);
                iBookingDetails.putExtra("FragmentStatus", "");
                iBookingDetails.putExtra("StringBookedDateTime", stringBookingDateTime);
                startActivity(iBookingDetails);
                finish();

                break;


        }
    }

    /**
     * Requests one page of ten messages. The offset is page times ten, so page 0 gives offset 0
     * and page 2 gives offset 20. A successful reply updates the conversation flags, the header
     * texts and the input-bar visibility, then puts the page in front of messageArray.
     */
    private void loadConversation(final int page) {
        // Setting loadmore to false stops onScroll from starting another request while this one is
        // pending.
        loadmore = false;
        loading = true;
        StringRequest messageRequest = new StringRequest(Request.Method.POST, Configs.URL + "getconversation", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "loadConversationonResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than "true" leaves loadmore false and loading true, so
                    // scrolling starts no further loads.
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        userId = DefensiveClass.optString(object, "user_id");
                        listId = DefensiveClass.optString(object, "list_id");
                        blockId = DefensiveClass.optString(object, "block_id");
                        hideChat = DefensiveClass.optString(object, "hidechat");
                        delete_status = DefensiveClass.optString(object, "delete_status");

                        // This only ever sets the flag to true. A later page that reports false
                        // does not clear it.
                        if (delete_status.equalsIgnoreCase("true")) {
                            isuserdeleted = true;
                        }


                        if (isuserdeleted) {
                            deleteLay.setVisibility(View.VISIBLE);
                            txtdelete.setText(R.string.account_has_been_deleted);
                            messageSendLayout.setVisibility(View.INVISIBLE);
                        }

                        Log.d(TAG, "onResponse: " + "delete_status");
                        // order_id is kept only for conversations whose type is not "inquiry".
                        if (!DefensiveClass.optString(object, "type").equalsIgnoreCase("inquiry"))
                            orderId = DefensiveClass.optString(object, "order_id");
                        title.setText(DefensiveClass.optString(object, "user_name"));
                        status.setText(AnyTableApplication.translateString(ConversationActivity.this, DefensiveClass.optString(object, "order_status"), "status"));
                        Log.i(TAG, "onResponse: ");

                        hostImageURL = DefensiveClass.optString(object, "user_image");
                        // An expired chat ("true") shows the expired banner and hides the input
                        // bar.
                        if (hideChat.equalsIgnoreCase("true")) {
                            expiredlay.setVisibility(View.VISIBLE);
                            messageSendLayout.setVisibility(View.INVISIBLE);
                        }
                        // Either way a block hides the input bar. Only a block by someone else
                        // sets isOtherBlocked, which removes the block item from the menu.
                        if (blockId != null && !blockId.equalsIgnoreCase("0") && !blockId.equalsIgnoreCase("")) {
                            if (blockId.equalsIgnoreCase(GetSet.getUserId())) {

                                messageSendLayout.setVisibility(View.INVISIBLE);
                            } else {
                                isOtherBlocked = true;
                                messageSendLayout.setVisibility(View.INVISIBLE);


                            }
                        }


                        ApiParsing apiParsing = new ApiParsing(ConversationActivity.this);
                        // The page is reversed so it reads oldest to newest, then it is placed
                        // ahead of the rows already shown. For example, if m11 to m20 are on
                        // screen and page 1 brings m1 to m10, messageArray becomes m1 to m20.
                        tempAry.clear();
                        tempAry.addAll(apiParsing.getConversation(response));
                        Collections.reverse(tempAry);

                        ArrayList<HashMap<String, String>> backUpAry = new ArrayList<>();
                        backUpAry.addAll(messageArray);
                        messageArray.clear();
                        messageArray.addAll(tempAry);
                        messageArray.addAll(backUpAry);
                        Log.i(TAG, "loadConversationonResponse: " + messageArray);
                        loader.setVisibility(View.GONE);
                        // For a scroll-triggered load, the selection moves to the row at
                        // tempAry.size(). That keeps the reader near the rows that were at the top
                        // instead of jumping to the bottom.
                        if (pulldown) {
                            pulldown = false;

                            conversationList.setSelection(messageArray.size() - 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                            });
                            conversationList.setSelection(tempAry.size());
                        } else {
                            // On the first load, or any load not caused by scrolling, the list
                            // jumps to the newest row.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    conversationAdapter.notifyDataSetChanged();
                                    if (messageArray.size() > 0) {
                                        Log.e("getcheck", "-" + messageArray.size());
                                        conversationList.setSelection(messageArray.size() - 1);
                                        conversationList.smoothScrollToPosition(messageArray.size() - 1);
                                    }

                                }
                            });

                        }
                        // After a success, loadmore true and loading false let onScroll fetch
                        // again. An empty page sets loading back to true, which ends paging. That
                        // same combination, loadmore and loading both true, is what getView checks
                        // before appending the booking date to row 0.
                        loadmore = true;
                        loading = false;
                        if (tempAry.size() == 0) {
                            loader.setVisibility(View.GONE);

                            loading = true;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("exception", "-" + e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden, but loadmore stays false, so scrolling does
                // not retry.
                loader.setVisibility(View.GONE);
                Log.e(TAG, "loadConversationonErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("id", messageId);
                String pageLength = "10";
                params.put("limit", pageLength);
                // pageLength is parsed back to an int to compute the offset, so both values come
                // from the one "10".
                params.put("offset", Integer.toString(page * Integer.parseInt(pageLength)));
                SharedPreferences BootstrapPref = getSharedPreferences("LangPref", 0);
                // The chat language comes from LangPref and defaults to "en" when it was never
                // set.
                String languagefrombootstrap = BootstrapPref.getString("language_code", "en");
                params.put("language", languagefrombootstrap);
                Log.i(TAG, "loadConversationgetParams: " + params);
                return params;
            }
        };
        // 20000 ms timeout, no retries, backoff multiplier 1.
        messageRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(messageRequest);

    }

    /**
     * Emits a "message" event carrying the conversation id, the receiver, the sender, the text or
     * audio URL, the chat type and the audio duration. Text sends pass an empty duration. Any
     * exception, including a missing socket, is only logged.
     */
    private void callSocket(String conversationMessage, String msgType, String duration) {
        try {

            JSONObject socketData = new JSONObject();
            socketData.put(Constants.TAG_INQUIRY_ID, messageId);
            socketData.put(Constants.TAG_RECEIVER_ID, userId);
            socketData.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
            socketData.put("message", conversationMessage);
            socketData.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
            socketData.put("chat_type", msgType);
            socketData.put("audio_duration", duration);
            Log.v(TAG, "sendjsoninsocket=" + socketData);
            socket.emit("message", socketData);
        } catch (Exception e) {
            Log.e("socketExecption", "-" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Posts the row map as form fields. On success the server's version of the message is parsed
     * and appended, and the list scrolls to it.
     */
    private void sendConversation(final HashMap<String, String> data) {
        StringRequest sendmessageRequest = new StringRequest(Request.Method.POST, Configs.URL + "sendconversation", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                new ApiParsing(ConversationActivity.this);
                HashMap<String, String> sendhash = sendConversation(response);
                messageArray.add(sendhash);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        conversationAdapter.notifyDataSetChanged();
                        conversationList.smoothScrollToPosition(messageArray.size() - 1);
                        conversationList.setSelection(messageArray.size() - 1);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failed text goes back into the input only for text messages and only when
                // the user has not typed something new.
                if ("text".equals(data.get("chat_type")) && messageEdit.getText().length() == 0) {
                    messageEdit.setText(data.get("message"));
                }
                AnyTableApplication.normalToast(ConversationActivity.this, getString(R.string.neterror));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(data);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        sendmessageRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(sendmessageRequest);
    }

    /**
     * Parses a sendconversation reply into a row map. With status "true" the result object fills
     * the row keys. With "error" the app-wide disabled dialog opens unless one is already showing.
     * With "false" showDialog opens, and its OK button closes the chat. Every other outcome, and
     * any exception, returns an empty map.
     */
    public HashMap<String, String> sendConversation(String response) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(response);
            String status = DefensiveClass.optString(object, "status");
            if (status.equalsIgnoreCase("true")) {
                JSONObject result = object.getJSONObject("result");
                map.put("chat_id", DefensiveClass.optString(result, "chat_id"));
                map.put("user_id", DefensiveClass.optString(result, "user_id"));
                map.put("user_image", DefensiveClass.optString(result, "user_image"));

                map.put("user_name", DefensiveClass.optString(result, "user_name"));
                // date and time are read through optInt and stored as strings. getView later
                // parses them with Long.parseLong.
                map.put("date", DefensiveClass.optInt(result, "date"));
                map.put("time", DefensiveClass.optInt(result, "time"));
                map.put("message", DefensiveClass.optString(result, "message"));
                map.put("chat_type", DefensiveClass.optString(result, "chat_type"));
                map.put("audio_duration", DefensiveClass.optString(result, "audio_duration"));
            } else if (status.equalsIgnoreCase("error")) {
                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                    AnyTableApplication.disabledDialog(this, DefensiveClass.optString(object, "message"));
            } else if (status.equalsIgnoreCase("false")) {
                showDialog(DefensiveClass.optString(object, "message"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return map;
    }


    /**
     * A one-button alert. OK finishes this activity. The message text and buttons use the
     * gotham_medium font from assets.
     */
    private void showDialog(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.create();
        alert.setMessage(result);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.primary));
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.primary));
        TextView tv = alert.getWindow().findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(this.getAssets(), "gotham_medium.ttf");
        tv.setTypeface(face);
        pbutton.setTypeface(face);
        nbutton.setTypeface(face);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Flip bitmap method
    public Drawable flipBackground(Bitmap d) {
        // Builds a mirror image with a scale of -1 on x. Bitmap.createBitmap applies the matrix
        // and places the result at the origin, so the size stays the same.
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap src = d;
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        Drawable a = new BitmapDrawable(getResources(), dst);
        return a;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any edit clears an error left by an empty send.
        messageEdit.setError(null);
        // Cancels the pending "untype" so continuous typing keeps the peer's indicator on.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // Only the first change after a stop emits "type". For keystrokes at 0, 200 and 400 ms,
        // one "type" goes out at 0 and one "untype" goes out at about 900 ms. Clearing the field
        // after a send also counts as a change.
        if (!meTyping) {
            meTyping = true;
            JSONObject data = new JSONObject();
            try {
                data.put(Constants.TAG_INQUIRY_ID, messageId);
                data.put(Constants.TAG_RECEIVER_ID, userId);
                data.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                data.put("message", "type");
                data.put(Constants.TAG_LISTING_ID, listId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            socket.emit("messageTyping", data);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit schedules a fresh "untype" 500 ms later. onTextChanged cancels the previous
        // one first, so only the last edit's runnable fires.
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "stop typing");
                // Resetting meTyping lets the next keystroke emit "type" again.
                meTyping = false;
                JSONObject data = new JSONObject();
                try {
                    data.put(Constants.TAG_INQUIRY_ID, messageId);
                    data.put(Constants.TAG_RECEIVER_ID, userId);
                    data.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                    data.put("message", "untype");
                    data.put(Constants.TAG_LISTING_ID, listId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                socket.emit("messageTyping", data);
            }
        };
        handler.postDelayed(runnable, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in the foreground.
        AnyTableApplication.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences pref = getSharedPreferences("AnyTablePref", 0);
        SharedPreferences.Editor editor = pref.edit();
        // Resets the saved chat_language to "none" when the screen is destroyed.
        editor.putString("chat_language", "none");
        editor.commit();
        editor.apply();
        // The shared MediaPlayerUtils player is paused and released only if audio is playing. The
        // local player is always released.
        if (MediaPlayerUtils.isPlaying()) {
            MediaPlayerUtils.pauseMediaPlayer();
            MediaPlayerUtils.releaseMediaPlayer();
        }
        player.release();
        // Removes the four listener instances this screen added. Unlike disconnectSocket, this
        // leaves the socket connected.
        if (socket != null) {
            socket.off("message", onMessage);
            socket.off("messageTyping", onTyping);
            socket.off(Socket.EVENT_CONNECT, onConnect);
            socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls return the new intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnyTableApplication.unregisterReceiver(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next older page when the header, item 0, comes into view. loadmore must be
        // true and loading false, so only one page is ever pending and paging stops after an empty
        // page.
        if (loadmore)

            if (firstVisibleItem == 0) {
                if (!loading) {
                    loading = true;
                    loader.setVisibility(View.VISIBLE);
                    // currentPage is incremented before the request. With ten rows per page, the
                    // first scroll asks for offset 10.
                    currentPage++;
                    pulldown = true;
                    loadConversation(currentPage);  // load the next older page
                }
            }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Asks a music player to resume by sending the "com.android.music.musicservicecommand"
     * broadcast with command "play". It does this at most once per time isExternalPlay is set.
     */
    public void resumeExternalAudio(Context context) {
        if (isExternalPlay) {
            isExternalPlay = false;
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            context.sendBroadcast(i);
        }
    }

    /**
     * Sends the block toggle for this conversation. It runs only when checkNetwork passes, and
     * otherwise it just dismisses the dialog opened by the menu.
     */
    private void blockUser() {
        if (checkNetwork()) {
            StringRequest detailsConfirmRequest = new StringRequest(Request.Method.POST, Configs.URL + "block", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The dialog is dismissed first so it closes even if parsing below throws.
                        progressDialog.dismiss();
                        Log.e("response", "- cancelBook " + response);
                        JSONObject object = new JSONObject(response);
                        String message = DefensiveClass.optString(object, "message");
                        String status = DefensiveClass.optString(object, "status");
                        if (status.equalsIgnoreCase("true")) {
                            // The block call acts as a toggle. blockId decides which way it went:
                            // if it was not our id we just blocked, so blockId becomes our id;
                            // otherwise we unblocked, so blockId resets to "0". The input bar stays
                            // hidden for an expired chat or a deleted user.
                            if (!GetSet.getUserId().equalsIgnoreCase(blockId)) {
                                blockId = GetSet.getUserId();
                                messageSendLayout.setVisibility(View.INVISIBLE);
                            } else {
                                blockId = "0";
                                if (!"true".equalsIgnoreCase(hideChat) && !isuserdeleted) {
                                    messageSendLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else if (status.equalsIgnoreCase("error")) {
                            AnyTableApplication.defaultdialog(ConversationActivity.this, getResources().getString(R.string.alert), object.getString("message"));
                        }
                        /*
                         *  To show false response
                         * */
                        else if (status.equalsIgnoreCase("false")) {
                            AnyTableApplication.defaultdialog(ConversationActivity.this, getResources().getString(R.string.alert), message);
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Error", "Error: " + error.getMessage());
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Adding parameters
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                    // The conversation id goes out as chat_id, so the server resolves the other
                    // party from it.
                    params.put("chat_id", messageId);
                    Log.e("parameters", " blocl api " + params.toString());
                    return params;
                }

            };
            // 20000 ms timeout and no retries, like the other chat requests.
            detailsConfirmRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

            AnyTableApplication.getInstance().addToRequestQueue(detailsConfirmRequest);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Applies val to the message input. The send button is hidden when val is VISIBLE and
     * otherwise takes val too. VISIBLE gives an input with no send button, and GONE hides both.
     */
    private void setButtonVisibility(int val) {
        Log.e("isCheckaudio", "-" + val);
        messageEdit.setVisibility(val);
        send.setVisibility(val == View.VISIBLE ? View.GONE : val);
    }

    /**
     * Returns a folder under the app's external music directory and creates it one level deep if
     * it is missing. It returns null when external storage is unavailable.
     */
    private File getInternalCacheDirectory(String folderName) {
        File audioFile = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (audioFile == null)
            return null;


        File file = new File(audioFile, folderName);
        if (!file.exists()) {
            file.mkdir();
        }

        return file;
    }

    /**
     * Callback from DownloadAudio. Only onAudioDownloaded is called, and only after a successful
     * download.
     */
    public interface DownloadListener {

        void onAudioDownloaded(String filePath);

        void onDownloading();
    }

    /**
     * Clears the isPlaying flag on the active audio row so its button redraws as play.
     * playingPosition itself is left unchanged.
     */
    private void voicePlaying() {
        if (playingPosition != -1) {
            messageArray.get(playingPosition).put("isPlaying", "false");
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats milliseconds as [h:]m:ss, without padding the minutes. For example, 3725000 gives 1
     * hour, 2 minutes and 5 seconds, which is "1:2:05". 65000 gives "1:05".
     */
    private String milliSecondsToTimer(long milliseconds) {

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
// Add hours if there
        String finalTimerString = "";
        String secondsString;

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        finalTimerString = finalTimerString + minutes;

// Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
            finalTimerString = finalTimerString + ":" + secondsString;

        } else {
            secondsString = "" + seconds;
            finalTimerString = finalTimerString + ":" + secondsString;
        }
        // return  timer string


        return finalTimerString;
    }


    /**
     * Uploads a recorded clip as multipart form data with a type field of "audio", a sitename
     * field and a file part named "images". On success it moves the local file into audio_sent
     * under the name the server returns and posts an audio row. It also emits that row on the
     * socket. execute takes two arguments: the file path, then the duration text.
     */
    class uploadAudio extends AsyncTask<String, String, String> {

        String filePath;

        String duration;

        @Override
        protected String doInBackground(String... params) {

            URL url;
            HttpURLConnection con = null;
            DataOutputStream outputStream;
            DataInputStream inputStream;
            int maxBufferSize = 1024 * 1024;
            FileInputStream fileInputStream = null;
            String response = "";
            try {
                filePath = params[0];
                duration = params[1];

                String twoHyphens = "--";
                String crlf = "\r\n";
                // The boundary written between parts must match the one declared in the
                // Content-Type header, or the server cannot split the body.
                String boundary = "*****";
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;
                Log.v(TAG, "LocalfilePath: " + filePath);
                Log.v(TAG, "duration: " + duration);

                //Create file object
                File sourceFile = new File(filePath);
                //open FileInputStream to the file
                fileInputStream = new FileInputStream(sourceFile);
                //open url connection to Url
                url = new URL(Configs.SITE_URL + "imageuploadapi.php");
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                //use post method
                con.setRequestMethod("POST");

                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(con.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes("audio");
                outputStream.writeBytes(crlf);

                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(Configs.SITE_URL);
                outputStream.writeBytes(crlf);

                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + filePath + "\"" + crlf);
                outputStream.writeBytes(crlf);
                Log.e(TAG, "doInBackground: " + outputStream);
                bytesAvailable = fileInputStream.available();

                // The file is copied in chunks of at most 1 MB (1024 * 1024 bytes).
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                //read file and write it into for uploading.
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(crlf);
                // The closing delimiter has two hyphens before and after the boundary, which ends
                // the multipart body.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                BufferedReader br;
                StringBuilder sb = new StringBuilder();
                String line;
                // The reply lines are joined with no separators. The result must be one JSON
                // object for onPostExecute to parse.
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    Log.i("MediaPlayer", "File is writing");

                }
                fileInputStream.close();
                response = sb.toString();
                outputStream.flush();
                outputStream.close();

            } catch (MalformedURLException ex) {
                Log.e(TAG, "MalformedURLException: " + ex.getMessage(), ex);
            } catch (IOException ioe) {
                Log.e(TAG, "IOException: " + ioe.getMessage(), ioe);
            } finally {
                closeQuietly(fileInputStream);
            }
            if (con != null) {
                try {

                    inputStream = new DataInputStream(con.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e(TAG, "Server Response" + line);
                    }

                    inputStream.close();

                } catch (IOException ioex) {
                    Log.e(TAG, "IOException: " + ioex.getMessage(), ioex);
                }
                con.disconnect();
            }
            return response;
        }


        @Override
        protected void onPreExecute() {
            // The dialog is not shown when the activity is already finishing.
            if (!isFinishing()) {

                pd.show();


            }
        }

        @Override
        protected void onPostExecute(String results) {
            // The dialog is dismissed and imageUploading is cleared before parsing, so both happen
            // whether or not the upload succeeded.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            imageUploading = false;
            try {
                Log.i(TAG, "onPostExecute: " + results);
                JSONObject object = new JSONObject(results);
                // A failed upload returns an empty string. JSONObject then throws, the exception
                // is caught, and no chat row is sent.
                if (object.getString("status").equals("true")) {
                    JSONObject result_object = object.getJSONObject("result");

                    String image_str = DefensiveClass.optString(result_object, "image");
                    String name = DefensiveClass.optString(result_object, "name");
                    new ImageStorage(ConversationActivity.this);
                    File audioFile = getInternalCacheDirectory("audio_sent");
                    // The recording is renamed to the server's file name inside audio_sent. The
                    // sent-audio row then finds it locally and shows play instead of download.
                    if (audioFile.exists()) {
                        File newFile = new File(filePath);
                        File From = new File(audioFile + "/" + name);
                        if (newFile.exists()) {
                            newFile.renameTo(From);
                        }
                        Log.v(TAG, "filePath: " + From.getAbsolutePath());

                    }

                    HashMap<String, String> sendchat = new HashMap<>();
                    sendchat.put("user_id", GetSet.getUserId());
                    sendchat.put("id", messageId);
                    sendchat.put("message", image_str);
                    sendchat.put(Constants.TAG_RECEIVER_ID, userId);
                    sendchat.put(Constants.TAG_LISTING_ID, listId);
                    sendchat.put("chat_type", "audio");
                    sendchat.put("audio_duration", duration);

                    // The audio URL is posted as the message with chat_type "audio" and the
                    // duration, and the same values are emitted on the socket.
                    sendConversation(sendchat);
                    Log.i(TAG, "chatonPostExecute: " + sendchat);

                    callSocket(image_str, "audio", duration);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            conversationAdapter.notifyDataSetChanged();
                            if (messageArray.size() > 0) {
                                conversationList.setSelection(messageArray.size() - 1);
                            }

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders messageArray by reference, so it sees every change the activity makes once
     * notifyDataSetChanged runs. getItem returns null, and code here reads Items directly. A row
     * from the logged-in user uses the right-hand bubble and myImage. Any other row uses the left
     * bubble and hostImage. Within each side, chat_type picks plain text, a GIF or an audio
     * player.
     */
    public class ConversationAdapter extends BaseAdapter {

        ViewHolder holder = null;
        ArrayList<HashMap<String, String>> Items;
        ImageStorage imageStorage;
        private Context mContext;

        public ConversationAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            mContext = context;
            Items = items;
            imageStorage = new ImageStorage(mContext);
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // Recycled views keep their holder in the view tag. Each bind writes position i into
            // the audio layout and seek bar tags, which the click handlers use to find their row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.conversation_item, viewGroup, false);
                holder = new ViewHolder();
                holder.messageLayout = (RelativeLayout) convertView.findViewById(R.id.messageLayout);
                holder.hostImage = (ImageView) convertView.findViewById(R.id.hostImage);
                holder.myImage = (ImageView) convertView.findViewById(R.id.myImage);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.containerlay = (LinearLayout) convertView.findViewById(R.id.containerlay);
                holder.divider = (View) convertView.findViewById(R.id.divider);
                holder.worldicon = (ImageView) convertView.findViewById(R.id.worldicon);
                holder.audioSentLay = (RelativeLayout) convertView.findViewById(R.id.audioSentLay);
                holder.audioReceiveLay = (RelativeLayout) convertView.findViewById(R.id.audioReceiveLay);
                holder.btnSentPlay = (ImageView) convertView.findViewById(R.id.btnSentPlay);
                holder.sentSeekbar = (SeekBar) convertView.findViewById(R.id.sentSeekbar);
                holder.btnReceivePlay = (ImageView) convertView.findViewById(R.id.btnReceivePlay);
                holder.receiveSeekbar = (SeekBar) convertView.findViewById(R.id.receiveSeekbar);
                holder.txtReceiveDuration = (TextView) convertView.findViewById(R.id.txtReceiveDuration);
                holder.downloadProgress = (ProgressWheel) convertView.findViewById(R.id.downloadProgress);
                holder.btnDownload = (ImageView) convertView.findViewById(R.id.btnDownload);
                holder.btnDownloadSent = (ImageView) convertView.findViewById(R.id.btnDownloadsent);
                holder.txtSentDuration = (TextView) convertView.findViewById(R.id.txtSentDuration);
                holder.leftGif = (ImageView) convertView.findViewById(R.id.left_gifView);
                holder.rightGif = (ImageView) convertView.findViewById(R.id.right_gifView);
                convertView.setTag(holder);
                holder.audioSentLay.setTag(i);
                holder.btnSentPlay.setTag(i);
                holder.sentSeekbar.setTag(i);
                holder.audioReceiveLay.setTag(i);
                holder.receiveSeekbar.setTag(i);
                holder.btnReceivePlay.setTag(i);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.audioSentLay.setTag(i);
                holder.sentSeekbar.setTag(i);
                holder.audioReceiveLay.setTag(i);
                holder.receiveSeekbar.setTag(i);
            }
            // Both audio layouts are hidden on every bind because views are recycled. The matching
            // branch below shows the one this row needs.
            holder.audioReceiveLay.setVisibility(View.GONE);
            holder.audioSentLay.setVisibility(View.GONE);
            // Sent seek bars are tinted white for the right-hand bubble, and received ones take
            // the primary color.
            holder.sentSeekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
            holder.sentSeekbar.getThumb().setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);

            holder.receiveSeekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.receiveSeekbar.getThumb().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            try {
                final HashMap<String, String> tempMap = Items.get(i);
                holder.message.setGravity(Gravity.START);
                holder.date.setGravity(Gravity.START);
                // Once every older page is loaded, the first row is the opening system message and
                // has the booking date and time appended. Two known texts are replaced with
                // localized strings.
                if (i == 0 && loadmore && loading) {
                    if (tempMap.get("message").equalsIgnoreCase("Appointment created")) {
                        holder.message.setText(mContext.getResources().getString(R.string.appointcreated) + "," + stringBookingDateTime);
                    } else if (tempMap.get("message").equalsIgnoreCase("Booking requested")) {
                        holder.message.setText(mContext.getResources().getString(R.string.bookrequested) + "," + stringBookingDateTime);
                    } else {
                        holder.message.setText(tempMap.get("message") + "," + stringBookingDateTime);
                    }
                } else {
                    holder.message.setText(tempMap.get("message"));
                }
                // Missing date or time becomes 0. A non-numeric value throws
                // NumberFormatException, which the catch at the end absorbs, leaving the row
                // partly bound.
                long date = 0, time = 0;
                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    date = Long.parseLong(tempMap.get("date"));
                    time = Long.parseLong(tempMap.get("time"));
                }
                TimeAgo timeago = new TimeAgo(mContext);
                holder.date.setText(timeago.getTimeAgo(date, time));
                holder.leftGif.setVisibility(View.GONE);
                holder.rightGif.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);


                // lastId holds this row's sender so the next row can be compared with it. When the
                // next row has the same sender, this row's avatar is made INVISIBLE, which keeps
                // its space, and the gap shrinks to 5 dp. Otherwise the avatar shows with a 10 dp
                // gap. For rows A, A, B, only row 0 hides its avatar. The last row always shows
                // its avatar.
                lastId = tempMap.get("user_id");
                Log.i(TAG, "getViewmsgcheck: " + tempMap.get("user_id"));
                // Rows whose user_id matches the logged-in id use the right-hand, sent layout.
                if (tempMap.get("user_id") != null && tempMap.get("user_id").equals(GetSet.getUserId())) {
                    holder.message.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
                    holder.date.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
                    holder.containerlay.setGravity(Gravity.END);
                    holder.messageLayout.setGravity(Gravity.START);
                    // isPlaying is written by the play handlers and decides whether the pause or
                    // the play icon shows.
                    if (tempMap.containsKey("isPlaying") && tempMap.get("isPlaying").equals("true")) {
                        holder.btnSentPlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause_white));
                    } else {
                        holder.btnSentPlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_white));
                    }
                    if (AnyTableApplication.isRTL(ConversationActivity.this)) {
                        holder.btnSentPlay.setRotation(180);
                        holder.btnReceivePlay.setRotation(180);
                    } else {
                        holder.btnSentPlay.setRotation(0);
                        holder.btnReceivePlay.setRotation(0);
                    }
                    // userImageURL is filled from the first own row that carries an avatar and is
                    // reused for every later own row.
                    if (userImageURL.equals("")) {
                        userImageURL = tempMap.get("user_image");
                    }
                    // The placeholder shown while Picasso loads depends on the user type.
                    int placehlder = AnyTableApplication.getMessageuserPlaceholder(GetSet.getUserType());
                    Picasso.get()
                            .load(userImageURL)
                            .fit().centerCrop().placeholder(placehlder)
                            .into(holder.myImage);
                    if (AnyTableApplication.isRTL(getBaseContext())) {
                        holder.messageLayout.setBackground(getResources().getDrawable(R.drawable.chatright_rtl));
                    } else {
                        holder.messageLayout.setBackground(getResources().getDrawable(R.drawable.chatright));
                    }
                    holder.hostImage.setVisibility(View.GONE);
                    if (i == getCount() - 1) {
                        holder.myImage.setVisibility(View.VISIBLE);
                        holder.divider.getLayoutParams().height = AnyTableApplication.dpToPx(mContext, 10);
                    } else {
                        if (lastId != null) {
                            if (Items.get(i + 1).get("user_id").equals(lastId)) {
                                holder.myImage.setVisibility(View.INVISIBLE);
                                holder.divider.getLayoutParams().height = AnyTableApplication.dpToPx(mContext, 5);
                            } else {
                                holder.myImage.setVisibility(View.VISIBLE);
                                holder.divider.getLayoutParams().height = AnyTableApplication.dpToPx(mContext, 10);
                            }
                        }
                    }
                    // GIF rows hide the text bubble and load the message text as a GIF URL with
                    // Glide. A row with no chat_type makes equals throw, and the catch below
                    // absorbs it.
                    if (tempMap.get("chat_type").equals("gif")) {
                        holder.rightGif.setVisibility(View.VISIBLE);
                        holder.messageLayout.setVisibility(View.GONE);
                        Glide.with(mContext).asGif().load(tempMap.get("message")).into(holder.rightGif);
                    } else if (tempMap.get("chat_type").equalsIgnoreCase("audio")) {

                        // The local file name is the last path segment of the message URL. For
                        // example, ".../audio/voice_12.mp3" gives "voice_12.mp3", which is looked
                        // up in audio_sent.
                        final String audio = getImageName(tempMap.get("message"));
                        holder.audioSentLay.setVisibility(View.VISIBLE);

                        holder.messageLayout.setVisibility(View.GONE);
                        String duration = tempMap.get("audio_duration");
                        holder.txtSentDuration.setText(duration == null ? "0:00" : duration);


                        // A sent clip already on disk shows its duration and play button.
                        // Otherwise a download button shows.
                        if (imageStorage.checkIfInternalFileExists("audio_sent", audio)) {
                            holder.txtSentDuration.setVisibility(View.VISIBLE);
                            holder.btnSentPlay.setVisibility(View.VISIBLE);
                            holder.btnDownloadSent.setVisibility(View.GONE);
                        } else {
                            holder.txtSentDuration.setVisibility(View.GONE);
                            holder.btnSentPlay.setVisibility(View.GONE);
                            holder.btnDownloadSent.setVisibility(View.VISIBLE);

                        }
                        if (mediaPlay) {
                            holder.sentSeekbar.setProgress(0);
                            notifyDataSetChanged();
                            mediaPlay = false;
                        }

                        // For a clip on disk, the seek bar's maximum is the clip length in
                        // milliseconds read from MediaMetadataRetriever. A clip that is not on
                        // disk gets a maximum of 0.
                        if (imageStorage.checkIfInternalFileExists("audio_sent", audio)) {
                            File file = new File(getInternalCacheDirectory("audio_sent"), audio);

                            // FileProvider must be declared with the authority
                            // "com.pritario.app.anytable.provider" for this content URI to
                            // resolve.
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritario.app.anytable.provider", file);

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(mContext, uri);
                            String durationMeta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            retriever.release();

                            // get mp3 length
                            int timeInmillisec = Integer.parseInt(durationMeta);
                            holder.sentSeekbar.setMax(timeInmillisec);
                        } else {
                            holder.sentSeekbar.setMax(0);
                        }


                        if (AnyTableApplication.isRTL(getBaseContext())) {
                            holder.audioSentLay.setBackground(getResources().getDrawable(R.drawable.chatright_rtl));
                        } else {
                            holder.audioSentLay.setBackground(getResources().getDrawable(R.drawable.chatright));
                        }
                        // A drag by the user seeks the shared player only when this row is the
                        // active one and audio is playing. The first drag when no row is active
                        // claims playingPosition for this row.
                        holder.sentSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    Log.d(TAG, "onProgressChanged: 1");
                                    if (playingPosition == -1)
                                        playingPosition = i;

                                    if (playingPosition == i && MediaPlayerUtils.isPlaying()) {
                                        MediaPlayerUtils.applySeekBarValue(progress);
                                    }
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {


                            }
                        });

                        // The play button has three cases. On a different row it marks the old row
                        // stopped, marks this row playing and starts this clip. On the active row
                        // while audio plays it pauses. On the active row while paused it starts
                        // the clip again. Each start passes the seek bar's current progress to
                        // startAndPlayMediaPlayer.
                        holder.btnSentPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("image", "-" + imageStorage.checkIfInternalFileExists("audio_sent", audio) + " audio " + audio);
                                if (imageStorage.checkIfInternalFileExists("audio_sent", audio)) {

                                    if (playingPosition != i) {
                                        if (playingPosition != -1) {
                                            Items.get(playingPosition).put("isPlaying", "false");
                                            notifyDataSetChanged();
                                        }
                                        playingPosition = i;
                                        Items.get(playingPosition).put("isPlaying", "true");
                                        notifyDataSetChanged();
                                        Log.e("checkVoice", "-" + playingPosition);
                                        File file1 = new File(getInternalCacheDirectory("audio_sent"), audio);
                                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritario.app.anytable.provider", file1);
                                        Log.e("VoiceUri", "-" + uri);
                                        int getPos = (int) v.getTag(); //<-- get id here with v.getTag()

                                        RelativeLayout gaParent = (RelativeLayout) ((FrameLayout) v.getParent()).getParent();   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                        SeekBar seekBar = (SeekBar) gaParent.findViewById(R.id.sentSeekbar); //<-- use the parent to call findViewById to let a valid id be found
                                        final TextView txtDuration = (TextView) gaParent.findViewById(R.id.txtSentDuration);

                                        if (mediaPlay) {
                                            seekBar.setProgress(0);
                                            notifyDataSetChanged();
                                            mediaPlay = false;
                                        }

                                        // This seek listener takes over from the bind-time one for
                                        // as long as the clip plays, and forwards user drags to
                                        // the player while audio is playing.
                                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                            @Override
                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                if (fromUser) {
                                                    Log.d(TAG, "onProgressChanged: 2");
                                                    if (MediaPlayerUtils.isPlaying()) {
                                                        MediaPlayerUtils.applySeekBarValue(progress);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onStartTrackingTouch(SeekBar seekBar) {
                                            }

                                            @Override
                                            public void onStopTrackingTouch(SeekBar seekBar) {
                                            }
                                        });
                                        try {
                                            Log.v("seekprog", "=" + seekBar.getProgress());

                                            // The callbacks move the bar and the elapsed-time text
                                            // as playback advances, and set the maximum to the
                                            // reported length. On completion they reset the bar
                                            // and clear the row's isPlaying flag.
                                            MediaPlayerUtils.startAndPlayMediaPlayer(ConversationAdapter.this.mContext, uri, new MediaPlayerUtils.Listener() {
                                                @Override
                                                public void onAudioComplete() {

                                                    if (seekBar != null) {
                                                        seekBar.setProgress(0);
                                                    }
                                                    if (playingPosition != -1) {
                                                        Items.get(playingPosition).put("isPlaying", "false");
                                                        conversationAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onAudioUpdate(int seek) {
                                                    if (seekBar != null) {
                                                        seekBar.setProgress(seek);
                                                        txtDuration.setText("" + milliSecondsToTimer(seek));
                                                    }
                                                }

                                                @Override

                                                public void onTotalLength(int seekTime) {
                                                    seekBar.setMax(seekTime);
                                                }
                                            }, seekBar.getProgress());
                                        } catch (IOException e) {
                                            Log.e(TAG, "startPlayer: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The button is tagged again with the current position
                                        // because a recycled view may still carry an older one.
                                        v.setTag(i);
                                        if (MediaPlayerUtils.isPlaying()) {
                                            MediaPlayerUtils.pauseMediaPlayer();
                                            Items.get(i).put("isPlaying", "false");
                                            notifyDataSetChanged();
                                        } else {
                                            playingPosition = i;
                                            Items.get(playingPosition).put("isPlaying", "true");
                                            notifyDataSetChanged();
                                            File file = new File(getInternalCacheDirectory("audio_sent"), audio);
                                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritario.app.anytable.provider", file);
                                            RelativeLayout gaParent = (RelativeLayout) ((FrameLayout) v.getParent()).getParent();   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                            SeekBar seekBar = (SeekBar) gaParent.findViewById(R.id.sentSeekbar); //<-- use the parent to call findViewById to let a valid id be found
                                            final TextView txtDuration = (TextView) gaParent.findViewById(R.id.txtSentDuration);

                                            if (mediaPlay) {
                                                seekBar.setProgress(0);
                                                notifyDataSetChanged();
                                                mediaPlay = false;
                                            }
                                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                    if (fromUser) {
                                                        if (MediaPlayerUtils.isPlaying()) {
                                                            MediaPlayerUtils.applySeekBarValue(progress);

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }

                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }
                                            });
                                            try {
                                                Log.v("seekprog2", "=" + seekBar.getProgress());

                                                MediaPlayerUtils.startAndPlayMediaPlayer(ConversationAdapter.this.mContext, uri, new MediaPlayerUtils.Listener() {
                                                    @Override
                                                    public void onAudioComplete() {

                                                        if (seekBar != null) {
                                                            seekBar.setProgress(0);
                                                        }
                                                        if (playingPosition != -1) {
                                                            Items.get(playingPosition).put("isPlaying", "false");
                                                            conversationAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onAudioUpdate(int seek) {

                                                        seekBar.setProgress(seek);
                                                        txtDuration.setText("" + milliSecondsToTimer(seek));
                                                    }

                                                    @Override
                                                    public void onTotalLength(int seekTime) {
                                                        Log.d(TAG, "onTotalLength: " + seekTime);
                                                        seekBar.setMax(seekTime);
                                                    }
                                                }, seekBar.getProgress());
                                            } catch (IOException e) {
                                                Log.e(TAG, "startPlayer: " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    if (NetworkReceiver.isConnected()) {
                                        final int getPos = (int) v.getTag(); //<-- get id here with v.getTag()
                                        View gvParent = (View) v.findViewWithTag(getPos).getParent();
                                        View ggiParent = (View) gvParent.getParent();
                                        final ProgressWheel downloadProgressSent = (ProgressWheel) gvParent.findViewById(R.id.downloadsentProgress);   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                        final ImageView btnDownload = (gvParent.findViewById(R.id.btnDownloadsent)); //<-- use the parent to call findViewById to let a valid id be found
                                        final TextView txtDuration = (TextView) ggiParent.findViewById(R.id.txtSentDuration);
                                        downloadProgressSent.setVisibility(View.VISIBLE);
                                        downloadProgressSent.spin();
                                        String duration = Items.get(getPos).get("audio_duration");
                                        txtDuration.setText(duration == null ? "0:00" : duration);
                                        // Downloads the clip into audio_sent. On success it hides
                                        // the spinner and the download button and shows the
                                        // duration.
                                        new DownloadAudio(mContext, tempMap.get("message"), "sent", new DownloadListener() {
                                            @Override
                                            public void onAudioDownloaded(String filePath) {
                                                downloadProgressSent.stopSpinning();
                                                downloadProgressSent.setVisibility(View.GONE);
                                                btnDownload.setVisibility(View.GONE);
                                                txtDuration.setVisibility(View.VISIBLE);

                                                txtDuration.setVisibility(View.VISIBLE);

                                            }

                                            @Override
                                            public void onDownloading() {

                                            }
                                        }).execute();
                                    } else {
                                        Toast.makeText(mContext, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        });
                        // Downloads a sent clip that is not on disk. On success the play button
                        // replaces the download button. With no connection, a snackbar is shown on
                        // the main layout.
                        holder.btnDownloadSent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkReceiver.isConnected()) {
                                    RelativeLayout gaParent = (RelativeLayout) ((FrameLayout) v.getParent()).getParent();   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                    final ProgressWheel downloadProgressSent = (ProgressWheel) gaParent.findViewById(R.id.downloadsentProgress);
                                    final ImageView btnDownload = (ImageView) gaParent.findViewById(R.id.btnDownloadsent);
                                    final ImageView btnSentPlay = (ImageView) gaParent.findViewById(R.id.btnSentPlay);
                                    final TextView txtDuration = (TextView) gaParent.findViewById(R.id.txtSentDuration);
                                    downloadProgressSent.setVisibility(View.VISIBLE);
                                    downloadProgressSent.spin();
                                    String duration = Items.get(i).get("audio_duration");
                                    txtDuration.setText(duration == null ? "0:00" : duration);

                                    new DownloadAudio(mContext, tempMap.get("message"), "sent", new DownloadListener() {
                                        @Override
                                        public void onAudioDownloaded(String filePath) {
                                            downloadProgressSent.stopSpinning();
                                            downloadProgressSent.setVisibility(View.GONE);
                                            btnDownload.setVisibility(View.GONE);
                                            btnSentPlay.setVisibility(View.VISIBLE);
                                            txtDuration.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onDownloading() {


                                        }
                                    }).execute();

                                } else {
                                    AnyTableApplication.showSnack(mContext, findViewById(R.id.mainLay), false);
                                }

                            }
                        });
                    }


                } else {
                    // Rows from the other party use the left bubble and hostImage. The GIF views
                    // and the world icon are reset first because views are recycled.
                    holder.leftGif.setVisibility(View.GONE);
                    holder.rightGif.setVisibility(View.GONE);
                    holder.worldicon.setVisibility(View.GONE);
                    holder.message.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
                    holder.date.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));


                    Log.i(TAG, "getViewimgchec: " + tempMap);
                    Log.i(TAG, "getViewimgcheck: " + tempMap.get("user_image"));
                    // The avatar URL from the load reply is used. When it is empty, it is filled
                    // from this row's user_image. Picasso is skipped only when the URL is null.
                    if (hostImageURL != null) {
                        if (hostImageURL.equals("")) {
                            hostImageURL = tempMap.get("user_image");
                        }
                    }
                    if (hostImageURL != null) {
                        Picasso.get()
                                .load(hostImageURL)
                                .fit().centerCrop()
                                .into(holder.hostImage);
                    }
                    holder.containerlay.setGravity(Gravity.START);
                    if (AnyTableApplication.isRTL(getBaseContext())) {
                        holder.messageLayout.setBackground(getResources().getDrawable(R.drawable.chatleft_rtl));
                    } else {
                        holder.messageLayout.setBackground(getResources().getDrawable(R.drawable.chatleft));
                    }
                    holder.myImage.setVisibility(View.GONE);


                    if (i == getCount() - 1) {
                        holder.hostImage.setVisibility(View.VISIBLE);
                        holder.divider.getLayoutParams().height = AnyTableApplication.dpToPx(mContext, 10);
                    } else {
                        if (lastId != null) {
                            if (Items.get(i + 1).get("user_id").equals(lastId)) {
                                holder.hostImage.setVisibility(View.INVISIBLE);

                                holder.divider.getLayoutParams().height = AnyTableApplication.dpToPx(mContext, 5);
                            } else {
                                holder.hostImage.setVisibility(View.VISIBLE);
                                holder.divider.getLayoutParams().height = AnyTableApplication.dpToPx(mContext, 10);
                            }
                        }
                    }
                    // The receive button swaps play and pause icons from the same isPlaying flag
                    // the sent rows use.
                    if (tempMap.containsKey("isPlaying") && tempMap.get("isPlaying").equals("true")) {
                        holder.btnReceivePlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause_white));
                    } else {
                        holder.btnReceivePlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_white));
                    }
                    // Received GIFs go into the left GIF view, mirroring the sent branch.
                    if (tempMap.get("chat_type").equals("gif")) {
                        holder.messageLayout.setVisibility(View.GONE);
                        holder.leftGif.setVisibility(View.VISIBLE);
                        Glide.with(mContext).asGif().load(tempMap.get("message")).into(holder.leftGif);
                    } else if (tempMap.get("chat_type").equals("audio")) {
                        // The received clip is looked up under its URL file name in the
                        // audio_receive folder.
                        final String audio = getImageName(tempMap.get("message"));

                        holder.audioReceiveLay.setVisibility(View.VISIBLE);
                        holder.audioSentLay.setVisibility(View.GONE);

                        holder.messageLayout.setVisibility(View.GONE);
                        String duration = tempMap.get("audio_duration");
                        holder.txtReceiveDuration.setText(duration == null ? "0:00" : duration);

                        // A received clip already on disk shows play and its duration. Otherwise
                        // the download button and a stopped spinner show until the user taps the
                        // button.
                        if (imageStorage.checkIfInternalFileExists("audio_receive", audio)) {
                            holder.btnReceivePlay.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.btnDownload.setVisibility(View.GONE);
                            holder.txtReceiveDuration.setVisibility(View.VISIBLE);
                            holder.downloadProgress.stopSpinning();
                        } else {
                            holder.btnReceivePlay.setVisibility(View.GONE);
                            holder.txtSentDuration.setVisibility(View.GONE);
                            holder.btnDownload.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.stopSpinning();
                            holder.txtReceiveDuration.setVisibility(View.GONE);
                        }


                        if (AnyTableApplication.isRTL(getBaseContext())) {
                            holder.audioReceiveLay.setBackground(getResources().getDrawable(R.drawable.chatleft_rtl));
                        } else {
                            holder.audioReceiveLay.setBackground(getResources().getDrawable(R.drawable.chatleft));
                        }
                        // Downloads the received clip into audio_receive. On success the spinner
                        // and download button give way to play and the duration. With no
                        // connection, a snackbar is shown.
                        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkReceiver.isConnected()) {
                                    RelativeLayout gaParent = (RelativeLayout) ((FrameLayout) v.getParent()).getParent();   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                    final ProgressWheel downloadProgress = (ProgressWheel) gaParent.findViewById(R.id.downloadProgress);
                                    final ImageView btnDownload = (ImageView) gaParent.findViewById(R.id.btnDownload);
                                    final ImageView btnReceivePlay = (ImageView) gaParent.findViewById(R.id.btnReceivePlay);
                                    final TextView txtDuration = (TextView) gaParent.findViewById(R.id.txtReceiveDuration);
                                    downloadProgress.setVisibility(View.VISIBLE);
                                    downloadProgress.spin();
                                    String duration = Items.get(i).get("audio_duration");
                                    txtDuration.setText(duration == null ? "0:00" : duration);
                                    new DownloadAudio(mContext, tempMap.get("message"), "receive", new DownloadListener() {
                                        @Override
                                        public void onAudioDownloaded(String filePath) {
                                            downloadProgress.stopSpinning();
                                            downloadProgress.setVisibility(View.GONE);
                                            btnDownload.setVisibility(View.GONE);
                                            btnReceivePlay.setVisibility(View.VISIBLE);
                                            txtDuration.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onDownloading() {


                                        }
                                    }).execute();
                                } else {
                                    AnyTableApplication.showSnack(mContext, findViewById(R.id.mainLay), false);
                                }
                            }
                        });
                        // Same seek rule as sent rows: a user drag seeks only when this row is
                        // active and audio is playing.
                        holder.receiveSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    if (playingPosition == -1)
                                        playingPosition = i;

                                    if (playingPosition == i && MediaPlayerUtils.isPlaying()) {
                                        MediaPlayerUtils.applySeekBarValue(progress);

                                    }
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {


                            }
                        });
                        // Same three-way play, pause and restart logic as sent rows, but reading
                        // from audio_receive and the receive seek bar.
                        holder.btnReceivePlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageStorage.checkIfInternalFileExists("audio_receive", audio)) {

                                    if (playingPosition != i) {
                                        if (playingPosition != -1) {
                                            Items.get(playingPosition).put("isPlaying", "false");
                                            notifyDataSetChanged();
                                        }
                                        playingPosition = i;
                                        Items.get(playingPosition).put("isPlaying", "true");
                                        notifyDataSetChanged();
                                        File file1 = new File(getInternalCacheDirectory("audio_receive"), audio);
                                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritario.app.anytable.provider", file1);
                                        RelativeLayout gaParent = (RelativeLayout) ((FrameLayout) v.getParent()).getParent();   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                        final SeekBar seekBar = (SeekBar) gaParent.findViewById(R.id.receiveSeekbar); //<-- use the parent to call findViewById to let a valid id be found
                                        final TextView txtDuration = (TextView) gaParent.findViewById(R.id.txtReceiveDuration);
                                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                            @Override
                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                if (fromUser) {

                                                    if (MediaPlayerUtils.isPlaying()) {
                                                        MediaPlayerUtils.applySeekBarValue(progress);

                                                    }
                                                }
                                            }

                                            @Override
                                            public void onStartTrackingTouch(SeekBar seekBar) {
                                            }

                                            @Override
                                            public void onStopTrackingTouch(SeekBar seekBar) {
                                            }
                                        });
                                        try {

                                            Log.v("seekprogr", "=" + seekBar.getProgress());

                                            // The callbacks keep the receive bar and time text in
                                            // step with playback, and clear isPlaying when the
                                            // clip ends.
                                            MediaPlayerUtils.startAndPlayMediaPlayer(ConversationAdapter.this.mContext, uri, new MediaPlayerUtils.Listener() {
                                                @Override
                                                public void onAudioComplete() {

                                                    if (seekBar != null) {
                                                        seekBar.setProgress(0);
                                                    }
                                                    if (playingPosition != -1) {
                                                        Items.get(playingPosition).put("isPlaying", "false");
                                                        conversationAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onAudioUpdate(int seek) {
                                                    Log.i(TAG, "onAudioUpdatere: " + seek);
                                                    if (seekBar != null) {
                                                        seekBar.setProgress(seek);
                                                        txtDuration.setText("" + milliSecondsToTimer(seek));
                                                    }
                                                }

                                                @Override
                                                public void onTotalLength(int seekTime) {
                                                    seekBar.setMax(seekTime);
                                                }
                                            }, seekBar.getProgress());
                                        } catch (IOException e) {
                                            Log.e(TAG, "startPlayer: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    } else {
                                        v.setTag(i);
                                        if (MediaPlayerUtils.isPlaying()) {
                                            MediaPlayerUtils.pauseMediaPlayer();
                                            Items.get(i).put("isPlaying", "false");
                                            notifyDataSetChanged();
                                        } else {
                                            playingPosition = i;
                                            Items.get(playingPosition).put("isPlaying", "true");
                                            notifyDataSetChanged();
                                            File file = new File(getInternalCacheDirectory("audio_receive"), audio);
                                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritario.app.anytable.provider", file);
                                            RelativeLayout gaParent = (RelativeLayout) ((FrameLayout) v.getParent()).getParent();   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                            final SeekBar seekBar = (SeekBar) gaParent.findViewById(R.id.receiveSeekbar); //<-- use the parent to call findViewById to let a valid id be found
                                            final TextView txtDuration = (TextView) gaParent.findViewById(R.id.txtReceiveDuration);
                                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                    if (fromUser) {
                                                        if (MediaPlayerUtils.isPlaying()) {
                                                            MediaPlayerUtils.applySeekBarValue(progress);

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }

                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }
                                            });
                                            try {
                                                Log.v("seekprogre", "=" + seekBar.getProgress());

                                                MediaPlayerUtils.startAndPlayMediaPlayer(ConversationAdapter.this.mContext, uri, new MediaPlayerUtils.Listener() {
                                                    @Override
                                                    public void onAudioComplete() {

                                                        if (seekBar != null) {
                                                            seekBar.setProgress(0);
                                                        }
                                                        if (playingPosition != -1) {
                                                            Items.get(playingPosition).put("isPlaying", "false");
                                                            conversationAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onAudioUpdate(int seek) {

                                                        Log.i(TAG, "onAudioUpdaterec: " + seek);
                                                        seekBar.setProgress(seek);
                                                        txtDuration.setText("" + milliSecondsToTimer(seek));
                                                    }

                                                    @Override
                                                    public void onTotalLength(int seekTime) {
                                                        seekBar.setMax(seekTime);
                                                    }
                                                }, seekBar.getProgress());
                                            } catch (IOException e) {
                                                Log.e(TAG, "startPlayer: " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    if (NetworkReceiver.isConnected()) {
                                        final int getPos = (int) v.getTag(); //<-- get id here with v.getTag()
                                        View gvParent = (View) v.findViewWithTag(getPos).getParent();
                                        View ggiParent = (View) gvParent.getParent();
                                        final ProgressWheel downloadProgress = (ProgressWheel) gvParent.findViewById(R.id.downloadProgress);   //<-- assuming there is two embedded layout, if not just change this to v.getParent()
                                        final ImageView btnDownload = (gvParent.findViewById(R.id.btnDownload)); //<-- use the parent to call findViewById to let a valid id be found
                                        final ImageView btnReceivePlay = (gvParent.findViewById(R.id.btnReceivePlay));
                                        final TextView txtDuration = (TextView) ggiParent.findViewById(R.id.txtReceiveDuration);
                                        downloadProgress.setVisibility(View.VISIBLE);
                                        downloadProgress.spin();
                                        String duration = Items.get(getPos).get("audio_duration");
                                        txtDuration.setText(duration != null ? duration : "0:00");

                                        btnDownload.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.i(TAG, "downloadonClick: " + "download");
                                                new DownloadAudio(mContext, tempMap.get("message"), "receive", new DownloadListener() {
                                                    @Override
                                                    public void onAudioDownloaded(String filePath) {
                                                        downloadProgress.stopSpinning();
                                                        downloadProgress.setVisibility(View.GONE);
                                                        btnDownload.setVisibility(View.GONE);
                                                        btnReceivePlay.setVisibility(View.VISIBLE);
                                                        txtDuration.setVisibility(View.VISIBLE);

                                                    }

                                                    @Override
                                                    public void onDownloading() {


                                                    }
                                                }).execute();

                                            }
                                        });

                                        Log.d(TAG, "onClick: " + duration);


                                    } else {
                                        AnyTableApplication.showSnack(mContext, findViewById(R.id.mainLay), false);
                                    }
                                }

                            }
                        });


                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's child views so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            ImageView hostImage, myImage, worldicon;
            SeekBar sentSeekbar, receiveSeekbar;
            ImageView btnSentPlay, btnReceivePlay, leftGif, rightGif;
            TextView txtSentDuration, txtReceiveDuration;
            ProgressWheel downloadProgress;
            ImageView btnDownload, btnDownloadSent;
            RelativeLayout audioSentLay, audioReceiveLay;
            TextView message, date;
            View divider;
            LinearLayout containerlay;
            RelativeLayout messageLayout;

        }
    }

    /**
     * Downloads one audio file into audio_sent when type is "sent", otherwise into audio_receive,
     * using the URL's last path segment as the file name. The listener is called on the UI thread
     * with the path only when the download succeeded.
     */
    private class DownloadAudio extends AsyncTask<String, Integer, String> {

        /**
         * Fields filled by the constructor. fileName and filePath are computed in doInBackground.
         */
        ImageStorage imageStorage;
        String filePath, fileName, fileurl;
        int fileLength;
        DownloadListener downloadListener;
        String waytype = "";

        public DownloadAudio(Context context, String urlStr, String type, DownloadListener downloadListener) {
            this.fileurl = urlStr;
            this.downloadListener = downloadListener;
            this.imageStorage = new ImageStorage(context);
            this.waytype = type;
        }

        @Override
        protected String doInBackground(String... values) {
            String fileurl = this.fileurl;
            Log.i(TAG, "doInBackground: " + fileurl);
            // The target file name is the URL's last path segment, and waytype "sent" selects the
            // audio_sent folder.
            fileName = getImageName(fileurl);
            if (waytype.equalsIgnoreCase("sent")) {
                filePath = new File(getInternalCacheDirectory("audio_sent"), fileName).getAbsolutePath();
            } else {
                filePath = new File(getInternalCacheDirectory("audio_receive"), fileName).getAbsolutePath();
            }
            Log.i(TAG, "doInBackgroundaudio: " + filePath + " image name " + fileName);
            Log.i(TAG, "doInBackgroundaudios: ");
            BufferedInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                URL url = new URL(fileurl);
                inputStream = new BufferedInputStream(url.openStream());
                outputStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024];
                int bufferLength;
                // The download is copied in 1 KB chunks until read returns -1 at the end of the
                // stream.
                while ((bufferLength = inputStream.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, bufferLength);
                }
                outputStream.close();
                // Setting the stream to null after a clean close keeps the finally block from
                // closing it twice.
                outputStream = null;

            } catch (Exception e) {
                // On any failure the partial file is deleted and null is returned, which
                // onPostExecute turns into a toast.
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
                closeQuietly(outputStream);
                new File(filePath).delete();
                return null;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
            return filePath;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            // Runs on the UI thread. A null path shows "file not found" and refreshes the list so
            // the row redraws with its download button.
            if (filePath != null) {
                downloadListener.onAudioDownloaded(filePath);
            } else {
                Toast.makeText(ConversationActivity.this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                conversationAdapter.notifyDataSetChanged();
            }
        }


    }


    /**
     * Returns the text after the last "/". For example, "a/b/c.mp3" gives "c.mp3", a string with
     * no slash comes back unchanged, and a trailing slash gives "". A null URL throws.
     */
    private String getImageName(String url) {
        int start = -1;
        start = url.lastIndexOf("/");
        if (start != (-1)) {
            start += 1;
            url = url.substring(start, url.length());
        }

        return url;

    }

    /**
     * Closes the stream if it is not null. A failure to close is only logged, so cleanup code can
     * call this unconditionally.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A network that is CONNECTED or CONNECTING counts as available. No active network, or any
     * other state, shows a network-error toast and returns false.
     */
    private boolean checkNetwork() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(this, getString(R.string.neterror));

            return false;

        }
    }

    private String getDate(long timeStamp) {

        String date = "";
        // Uses an English-locale calendar in the device's default time zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The timestamp is in seconds and is scaled to milliseconds. For example, 1500 becomes
        // 1500000.
        cal.setTimeInMillis(timeStamp * 1000);
        date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

}
