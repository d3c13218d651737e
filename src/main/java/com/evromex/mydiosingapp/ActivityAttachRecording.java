/*
 * Lets the user pick one of their recordings to share into a chat, then opens the chat screen with
 * a share link. Recordings not yet uploaded are read from the local database first. Pages of the
 * user's library are then fetched from the server and appended to the same list the adapter shows.
 * The server offset skips local items by subtracting totalLocalData from the list size, so that
 * counter and songesList must always change together. Scrolling near the end and pull-to-refresh
 * both call prepareData, and a tap asks the server for a share URL for that recording.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.LibraryAdapter;
import com.evromex.chats.MessageActivity;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model._Share;
import com.evromex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActivityAttachRecording extends AppCompatActivity implements LibraryAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG="FragmentLibrary";

    private RecyclerView recyclerView;
    private LibraryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private  EndlessRecyclerViewScrollListener endScrollListener;
    private ProgressDialog pd;

    /**
     * Chat partner details read from the launching intent and passed on unchanged to
     * MessageActivity when a recording is chosen.
     */
    private String receiverId,receiverName,receiverImage;

    /**
     * Number of entries at the head of songesList that came from the local database; it turns the
     * list size into a server-side offset.
     */
    private int totalLocalData=0;
    /**
     * Backing list shared with mAdapter; every change here must be followed by an adapter notify
     * call.
     */
    private List<ModelLibrary.Item> songesList = new ArrayList<>();
    /**
     * limitLoad is the page size requested from the server on each prepareData call.
     */
    private int offsetLoad=0; private int limitLoad=10;

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_recording);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.chat_select_recording));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        Intent getIntent=getIntent();
        receiverId=getIntent.getStringExtra(getString(R.string.chat_receiver_id));
        receiverName=getIntent.getStringExtra(getString(R.string.chat_receiver_name));
        receiverImage=getIntent.getStringExtra(getString(R.string.chat_receiver_image));

        recyclerView = findViewById(R.id.listUserSong);
        mAdapter = new LibraryAdapter(this, songesList, this);

        pd = Helper.progressDialog(this);

        // Six columns in landscape and three in portrait; the layout manager is also handed to the
        // scroll listener, so it must exist before that listener is built.
        if (ScreenParent.isLandscape) {
            mLayoutManager = new GridLayoutManager(this, 6);
        } else {
            mLayoutManager = new GridLayoutManager(this, 3);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Runs before prepareData because prepareData subtracts totalLocalData from the list size
        // to get its server offset.
        loadLocalData();
        prepareData();


        // Each time scrolling reaches the end of the loaded items, another server page is
        // requested.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }

    /**
     * Copies each recording with isUpload 0 into a library item with zeroed counters and status,
     * marks it unread, appends it to songesList and counts it in totalLocalData; recordings with
     * any other isUpload value are skipped.
     */
    void loadLocalData(){
        DatabaseConfig data = new DatabaseConfig(AppMain.getContext());
        data.getAllRecording((error, result) -> {
           for(DatabaseConfig.Item.Recording recording : result){
               if(recording.isUpload == 0) {
                   ModelLibrary.Item itemLibrary = new ModelLibrary.Item();
                   itemLibrary.recordingId = recording.id;
                   itemLibrary.songId = recording.songId;
                   itemLibrary.title = recording.title;
                   itemLibrary.name = recording.artist;
                   itemLibrary.dtUpload = recording.createDate;
                   itemLibrary.urlPoster = recording.urlPoster;
                   itemLibrary.urlRecording = recording.url;
                   itemLibrary.localFile = recording.filename;
                   itemLibrary.status = 0;
                   itemLibrary.isRead = "unread";
                   itemLibrary.countLike = 0;
                   itemLibrary.countListen = 0;

                   songesList.add(itemLibrary);
                   totalLocalData++;
               }
           }
        });
        data.close();
    }

    private void prepareData(){
        try {pd.show();} catch (Exception ignored) {}

        // For example, 2 local rows and 10 server rows give a size of 12 and an offset of 10, so
        // the next request starts at the eleventh server item.
        int offset = songesList.size() - totalLocalData;

        ModelLibrary.queryAllLibrary(Global.getUserId(), offset, limitLoad, (data, total, unread, error) -> {
            if(error==null) {
                if(data.size()>0) {
                    // Drops returned rows already in the list, as judged by ModelLibrary.Item
                    // equality, so overlapping pages do not repeat entries.
                    data.removeAll(songesList);
                    songesList.addAll(data);
                    offsetLoad+=limitLoad;
                    mAdapter.notifyDataSetChanged();
                }
            } else if (!this.isFinishing()){
                Helper.snackBar(error.toString());
            }
            // The dialog is hidden on every outcome, and any exception from dismissing it is
            // ignored.
            try {pd.dismiss();} catch (Exception e){ }
        });
    }

    @Override // konten clicked
    public void onItemClick(ModelLibrary.Item item, int position) {
        // A reply with shareUrl opens the chat, a reply with error shows that text, and a reply
        // with neither does nothing.
        _Share.queryShare(item.recordingId, (data, error) -> {
           if(error==null){
               if(data.has("shareUrl")){
                   try {
                       String shareUrl = Utils.createShareRecordingUrl(this, data.getString("shareUrl"), item.title, item.name);
                       Intent intent = new Intent(this, MessageActivity.class);
                       // receiverId is passed on as an int here, so it must hold a decimal integer
                       // string.
                       intent.putExtra(getString(R.string.chat_receiver_id), Integer.parseInt(receiverId));
                       intent.putExtra(getString(R.string.chat_receiver_name), receiverName);
                       intent.putExtra(getString(R.string.chat_receiver_image), receiverImage);
                       intent.putExtra(getString(R.string.chat_share_url), shareUrl);
                       startActivity(intent);
                       // Closing the picker after starting the chat means going back from the chat
                       // does not return here.
                       finish();
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               } else if(data.has("error")){
                   try {
                       if (!this.isFinishing())
                           Toast.makeText(this, data.getString("error"), Toast.LENGTH_SHORT).show();
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           } else if(!this.isFinishing()){
               Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
           }
        });
    }

    @Override
    public void onDeleteClick(ModelLibrary.Item item, int position) {

    }

    @Override
    public void onUploadClick(ModelLibrary.Item item, int position) {

    }

    @Override
    public void onItemClickListen(ModelLibrary.Item item, int position) {
        // Tapping the listen control acts like tapping the item itself and shares the recording.
        onItemClick(item, position);
    }

    @Override
    public void onRefresh() {
        // Clears the list and the local counter together, so the next offset is 0 and the list
        // refills from the first server page; local recordings are not reloaded here.
        songesList.clear();
        totalLocalData = 0;
        mAdapter.notifyDataSetChanged();
        mLayoutManager.removeAllViews();
        prepareData();

        // The old listener is removed and a new one, built the same way as in onCreate, is
        // attached so scroll paging starts again on the emptied list.
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }
}
