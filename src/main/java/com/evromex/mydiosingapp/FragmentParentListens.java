/*
 * Shows a paged feed of recordings in a RecyclerView and lets the user open a recording or a
 * poster's profile from it. ModelListen.queryAllFeeds is called once when the view is built and
 * again each time the endless scroll listener asks for more; each non-empty page is appended to
 * mList, the list the adapter was given, and offsetLoad moves forward. Opening a recording goes
 * through ScreenListen with request code 7890, and on return onActivityResult reloads that one
 * item and overwrites its fields in place. onAttach registers this fragment with the host
 * ScreenParent, so the activity can push filter text through passDataToFragment.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.ListenAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelListen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentParentListens extends Fragment implements ListenAdapter.OnItemClickListener, Interfaces.FragmentCommunicator, ListenAdapter.EventListener {
    final String TAG = "FragmentListen";
    /**
     * Fixed spinner entries, bound in onCreateView in this order through R.layout.list_spin.
     */
    String [] genre = {"Filter", "All", "My Following", "Indonesian","Thai","Philippine"};
    private ListenAdapter mAdapter;
    private ProgressDialog pd;
    private Spinner spinner;
    private Interfaces.ActivityCommunicator activityCommunicator;
    private String stringValue = "";
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Offset of the next page to request; it starts at 0 and grows after every non-empty page, for
     * example 0, 10, 20 with the default page size of 10.
     */
    private int offsetLoad = 0,
            limitLoad = 10;
    /**
     * Passed by reference to ListenAdapter, so adding to this list and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<ModelListen.Item> mList = new ArrayList<>();
    private EndlessRecyclerViewScrollListener endScrollListener;
    private View root;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity mActivity = getActivity();
        // Both casts throw ClassCastException unless the host activity implements
        // ActivityCommunicator and is a ScreenParent.
        activityCommunicator = (Interfaces.ActivityCommunicator) mActivity;
        ScreenParent parent = (ScreenParent) mActivity;
        // Registering here lets the activity reach passDataToFragment, which needs onCreateView to
        // have run first because it reads the adapter from recyclerView.
        parent.fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_listens, container, false);
        pd = Helper.progressDialog(getContext());
        recyclerView = root.findViewById(R.id.list_listen);
        spinner = root.findViewById(R.id.spinner);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_spin, genre);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // This fragment is passed as both the click listener and the event listener.
        mAdapter = new ListenAdapter(getActivity().getApplicationContext(), mList, this, this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The page arguments are ignored because offsetLoad already tracks how far the feed has
        // been loaded.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
        // Loads the first page as soon as the view exists.
        prepareData();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared menu marker each time this screen comes back to the foreground.
        Global.menu = 4;
    }

    @Override
    public void prepareData() { // membuat mata acara/timeline
        // The progress dialog is shown for every page request, including those triggered by
        // scrolling.
        pd.show();
        ModelListen.queryAllFeeds(offsetLoad, limitLoad, (value, offset, limit, e) -> {
                            try {
                                // Any exception thrown while dismissing is swallowed, so the
                                // result is still handled.
                                pd.dismiss();
                            }catch (Exception ee){}
                            if (e == null) {
                                if (value != null) {
                                        // An empty page leaves offsetLoad unchanged, so the next
                                        // scroll asks for the same offset again.
                                        if (value.size()>0){
                                            mList.addAll(value);
                                            mAdapter.notifyDataSetChanged();
                                            // Advances by the limit reported back in the callback
                                            // rather than by limitLoad.
                                            offsetLoad += limit;
                                        }
                                }
                            } else{
                                    // The error is only shown while the fragment is still
                                    // attached.
                                    if(isAdded()) {
                                        Helper.snackBar(e.toString());
                                    }
                            }
        });
    }

    @Override
    public void onItemClickListen(ModelListen.Item item, int p) {
        pd.show();
        String nameId = String.valueOf(item.nameId);
        // ScreenListen builds the intent and hands it back through the callback; the launch is
        // skipped if the fragment has been detached in the meantime.
        ScreenListen.startActivity(getContext(), String.valueOf(item.recordingId), p, intent -> {
                try {
                    pd.dismiss();
                }catch (Exception e){}
                if (isAdded())
                    startActivityForResult(intent,7890);
        });
    }

    @Override
    public void onItemClick(ModelListen.Item item, int p) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result code is accepted as long as an intent came back.
        if (requestCode == 7890 && intent != null){
            String recording_id = intent.getStringExtra(ScreenListen.INT_RECORDING_ID);
            // If the position extra is missing, the item at index 0 is the one updated.
            final int position = intent.getIntExtra("position",0);
            pd.show();
            // Fetches up to 10 rows for the recording and copies the first row's fields into the
            // existing item, so its position in the list and the object itself stay the same.
            ModelListen.queryByRecordingID(recording_id, 0, 10, (value, e) -> {
                    try {
                        pd.dismiss();
                    }catch (Exception ee){}
                    if (e == null){
                        if (value != null) {
                            if (value.size() > 0) {
                                mList.get(position).time = value.get(0).time;
                                mList.get(position).countListen = value.get(0).countListen;
                                mList.get(position).name = value.get(0).name;
                                mList.get(position).countLike = value.get(0).countLike;
                                mList.get(position).urlProfile = value.get(0).urlProfile;
                                mList.get(position).recordingId = value.get(0).recordingId;
                                mList.get(position).title = value.get(0).title;
                                mList.get(position).urlRecording = value.get(0).urlRecording;
                                mList.get(position).nameId = value.get(0).nameId;
                                mList.get(position).songId = value.get(0).songId;
                                mList.get(position).urlPicSong = value.get(0).urlPicSong;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            });
        }
    }

    @Override
    public void onIconClick(ModelListen.Item item, int p, ImageView iv) {
        // Guest logins get no response to an icon tap.
        if (!"guest".equals(Global.LOGINBY)) {
            String userId = String.valueOf(item.nameId);
            String sessionID = Global.sessionId;
            // Builds a 14-digit timestamp using the US locale, and the request signature is
            // derived from this timestamp and the global salt.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String signature = Helper.genSignature(timestamp, Global.salt);
            pd.show();
            ModelFollowers.isFollowing(userId, sessionID, timestamp, signature, Global.getUserId(), new ModelFollowers.IMOdelIsfollow() {
                @Override
                public void onIsFollow(int value, Exception e) {
                    try {
                        pd.dismiss();
                    }catch (Exception ee){}
                    if (e == null){
                        if (!isAdded()) return;
                        Global.menu = 8;
                        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
                        intent.putExtra("user_id", String.valueOf(item.nameId));
                        // A value of 1 means the current user already follows this person; any
                        // other value passes false.
                        if ( value == 1) {
                            intent.putExtra("isFollow", true);
                        } else {
                            intent.putExtra("isFollow", false);
                        }
                        // Animates the tapped image into the profile screen as a shared element
                        // named by R.string.profile, which requires getContext() to be an
                        // Activity.
                        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), iv, getString(R.string.profile)).toBundle());
                    }else{
                        if(isAdded()) {
                            Helper.snackBar(e.toString());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void passDataToFragment(String someValue) {
        // Keeps the latest filter text and applies it to the adapter straight away.
        this.stringValue = someValue;
        RecyclerView.Adapter mAdapter = recyclerView.getAdapter();
        ((ListenAdapter) mAdapter).setFilter(stringValue);
    }

}
