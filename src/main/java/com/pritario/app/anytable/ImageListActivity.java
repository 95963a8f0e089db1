/*
 * Shows a gallery of image URLs passed in through the "portfolio" intent extra, with a large
 * preview at the top and a horizontal strip of thumbnails below it. onCreate reads the list, loads
 * its first entry into the preview, and hands the same list to ImageAdapter, which binds one
 * thumbnail per entry. Tapping a thumbnail loads that entry into the same preview view through
 * Glide, so the preview ImageView is state shared between the activity and the adapter's view
 * holders. The back button only finishes the activity.
 */
package com.pritario.app.anytable;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pritario.app.helper.EqualSpacingItemDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ImageListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the list from the intent; the adapter then holds a reference to that
     * same list.
     */
    ArrayList<String> myList=new ArrayList<>();
    RecyclerView recyclerView;
    TextView titleTxt;
    ImageView backImg,fullImage;
    ImageAdapter imageAdapter;
    private static final String TAG = "ImageListActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list);
        backImg=findViewById(R.id.back);
        titleTxt=findViewById(R.id.title);
        fullImage=findViewById(R.id.full_image);
        recyclerView=findViewById(R.id.recyclerview);
        // The extra is read as a serialized ArrayList of URL strings, and its first entry also
        // serves as the initial preview.
        myList=(ArrayList<String>) getIntent().getSerializableExtra("portfolio");
        // When the first URL is empty, no load is requested and the preview stays blank. The
        // placeholder only appears while a real load is pending or after it fails.
        if(!myList.get(0).equalsIgnoreCase("")) {

            Glide.with(getApplicationContext()).load(myList.get(0))
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder).into(fullImage);
        }
        Log.i(TAG, "imagelistonCreate: "+myList);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start of the reading direction.
        if(AnyTableApplication.isRTL(ImageListActivity.this))
            backImg.setRotation(180);
        else
            backImg.setRotation(0);
        // Converts 10 dp to pixels for the current screen density, for example 30 px on a 3x
        // screen, and uses the result as the gap between thumbnails.
        int image_side = AnyTableApplication.dpToPx(getApplicationContext(), 10);
        imageAdapter=new ImageAdapter(ImageListActivity.this,myList);
        // A horizontal, non-reversed layout, so thumbnails run from left to right in list order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(image_side));
        backImg.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.photos));
        backImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int _id=v.getId();
        if(_id==R.id.back){
            finish();
        }
    }
    /**
     * Binds each URL in Items to a thumbnail. Every position reports TYPE_ITEM, so
     * onCreateViewHolder only ever takes its TYPE_ITEM branch.
     */
    public class ImageAdapter extends RecyclerView.Adapter {
        ArrayList<String> Items;
        Context context;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public ImageAdapter(Context context, ArrayList<String> data) {
            Items = data;
            this.context = context;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder=null;
            switch (viewType) {
                case TYPE_ITEM:
                    // The view is inflated without attaching it to parent, because RecyclerView
                    // attaches item views itself.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolioimage_item, parent, false);
                    holder = new ImageAdapter.MyViewHolder(view);
                    break;
            }
            return holder;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ImageAdapter.MyViewHolder) {
                ImageAdapter.MyViewHolder myViewHolder = (ImageAdapter.MyViewHolder) holder;
                Log.i(TAG, "imagelistonCreateonBindViewHolder: "+Items);
                if(!Items.get(position).equalsIgnoreCase("")) {
                    Glide.with(context).load(Items.get(position))
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.ic_placeholder)
                            .into(myViewHolder.image);
                } else {
                    Glide.with(context).clear(myViewHolder.image);
                }
            }

        }

        @Override
        public int getItemCount() {
            // One thumbnail per list entry, including empty entries, which bind without any image
            // load.
            return Items.size();
        }

        public int getItemViewType(int position) {

            return TYPE_ITEM;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                this.pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                this.pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }

        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                this.loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Holds the thumbnail and a cancel icon. The icon is hidden here, so the strip is
         * view-only, and a click on the thumbnail reloads the preview.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image,cancel;
            public MyViewHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(R.id.imageitem);
                this.cancel = (ImageView) view.findViewById(R.id.cancel);
                image.setOnClickListener(this);
                cancel.setVisibility(View.GONE);

            }

            @Override
            public void onClick(View v) {
                int _id=v.getId();
                if(_id==R.id.imageitem){
                    Log.i(TAG, "imagelistonClick: click");
                    // Looks up the URL by the holder's adapter position at the moment of the
                    // click. It loads that URL into the activity's preview, replacing whatever was
                    // shown there.
                    Glide.with(context).load(Items.get(getAdapterPosition()))
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.ic_placeholder).into(fullImage);
                }
            }
        }

    }
}
