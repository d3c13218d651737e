/*
 * Shows the user's notifications in pages from ModelNotif.queryAllNotif and keeps each item's read
 * status in step with a local database through DatabaseConfig callbacks. After a page is appended,
 * compareData reads the local row for every item: onRead copies a stored status into the item, or
 * inserts a new row when none is found. When the index in pos is the last one, kalkulasi loads all
 * local rows and reports their count to the host activity. Swiping a row asks for confirmation,
 * deletes the notification on the server and then locally, and onDelete reruns compareData.
 * Pull-to-refresh and hiding the fragment reset the offset and reload, while tapping an item or an
 * icon marks it read or opens another screen.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evromex.adapter.NotificationAdapter;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelNotif;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentParentNotification extends Fragment implements NotificationAdapter.OnItemClickListener, DatabaseConfig.IRunTask.Delete, DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add, DatabaseConfig.IRunTask.GetAll, SwipeRefreshLayout.OnRefreshListener {
    final String TAG = "FragParentNotification";
    Context mContext;
    /**
     * The index that onRead, onAddNotif and kalkulasi act on; compareData sets it just before each
     * local read.
     */
    int pos;
    private RecyclerView recyclerView;
    private NotificationAdapter mAdapter;
    private ProgressDialog pd;
    private List<ModelNotif.Item> notifList = new ArrayList<>();
    private FloatingActionButton btn_scrolltop;
    /**
     * The host activity, which receives the count of stored notifications as a string.
     */
    private Interfaces.ActivityNotification listener;
    private EndlessRecyclerViewScrollListener scrollListener;
    SwipeRefreshLayout swipeRefreshLayout;
    View root;
    LinearLayoutManager mLayoutManager;
    private String stringValue = "";
    /**
     * Offset of the next page; it grows by limitLoad after each non-empty page and is reset to 0
     * on refresh or when the fragment is hidden.
     */
    private int offsetLoad = 0,
            limitLoad = 10;
    private ItemTouchHelper.SimpleCallback swipe;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException unless the host implements ActivityNotification.
        listener = (Interfaces.ActivityNotification) context;
        // Only outside booth and B2B modes is the host cast to ScreenParent and given a hook that
        // forwards filter text to the adapter's setFilter.
        if (!Global.isMydiosingBooth() && !Global.isB2B()) {
            ScreenParent screen = (ScreenParent) mContext;
            screen.fragmentNotification = new Interfaces.FragmentNotification() {
                @Override
                public void passFragmentNotification(String someValue) {
                    stringValue = someValue;
                    ((NotificationAdapter) recyclerView.getAdapter()).setFilter(stringValue);
                }
            };
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_notification, container, false);
        pd = Helper.progressDialog(mContext);
        recyclerView = root.findViewById(R.id.listNotif);
        mAdapter = new NotificationAdapter(getActivity().getApplicationContext(), notifList, this);
        swipeRefreshLayout = root.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // inisiasi swipe
        swipe = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The row's adapter position is captured now and used later inside the
                // confirmation callback.
                int position = viewHolder.getAdapterPosition();
                deleteNotification(position);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false disables reordering; only swipes are handled.
                return false;
            }
        };
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Loads the next page when scrolling nears the end of the list.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // attach registrasi swipe ke recylerview
        new ItemTouchHelper(swipe).attachToRecyclerView(recyclerView);

        btn_scrolltop = root.findViewById(R.id.btn_scrolltop);
        // The scroll-to-top button starts hidden; scrolling down shows it and scrolling up hides
        // it again.
        btn_scrolltop.hide();
        btn_scrolltop.setOnClickListener(view -> {
            recyclerView.smoothScrollToPosition(0);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0 && btn_scrolltop.isShown()) {
                    btn_scrolltop.hide();
                } else if (dy > 0 && !btn_scrolltop.isShown()) {
                    btn_scrolltop.show();
                }
            }
        });
        // Loads the first page as soon as the view exists.
        prepareData();
        return root;
    }

    private void deleteNotification(int position) {
        DialogNew.showMessage(getContext(), getString(R.string.delete_notification), getString(R.string.yes), getString(R.string.no), new DialogNew.IShowMessage() {
            @Override
            public void onShowMessage(DialogInterface dialog, String value) {
                // The notification id, session and signature are prepared before the answer is
                // checked, and are used only when the answer is yes.
                String notifId = String.valueOf(notifList.get(position).notifId);
                String sessionId = Global.sessionId;
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String signature = Helper.genSignature(timestamp, Global.salt);
                // Every outcome ends in notifyDataSetChanged, which redraws a row that was swiped
                // away but kept.
                if (value.equals(getString(R.string.yes))) {
                    ModelNotif.deleteNotification(notifId, sessionId, timestamp, signature, new ModelNotif.OnDeleteNotificationListener() {
                        @Override
                        public void onDeleted(Exception e, int value) {
                            if (e == null) {
                                // A value of 1 means the server deleted the notification; the
                                // local row and the list entry are removed only in that case.
                                if (value == 1) {
                                    // delete database and refresh
                                    DatabaseConfig config = new DatabaseConfig(getContext(), String.valueOf(notifList.get(position).notifId));
                                    // Passing this fragment as the listener routes the local
                                    // result to onDelete, which shows a toast and reruns
                                    // compareData.
                                    config.deleteNotif(FragmentParentNotification.this);
                                    notifList.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(getContext(), getString(R.string.delete_notif_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The dialog is cancelled and dismissed before the fragment is torn down.
        pd.cancel();
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(ModelNotif.Item item, int position) {
        // A null item is ignored.
        if (item == null)
            return;
        // A missing status counts as unread.
        if (item.statusRead == null || item.statusRead.equals("unread")) {
            // ubah status item pada list
            notifList.get(position).statusRead = "read";
            // Redraws only the changed row before the local status sync runs.
            mAdapter.notifyItemChanged(position);
            compareData();
            // mark as read
            String toId = String.valueOf(item.toId);
            String fromId = String.valueOf(item.fromId);
            String type = item.type;
            String statusRead = "read";

            // Stores "read" for this notification locally; the update result is not used and the
            // config is closed right afterwards.
            DatabaseConfig config = new DatabaseConfig(AppMain.getContext(), String.valueOf(item.notifId), toId, fromId, type, statusRead);
            config.updateNotif(new DatabaseConfig.IRunTask.Update() {
                @Override
                public void onUpdate(int value) {

                }
            });
            config.close();
        }

        // Notification types L, S and R lead to a recording; any other type is only marked as
        // read.
        if (item.type.equals("L") || item.type.equals("S") || item.type.equals("R")) {
            // mengirim data recordingID
            int recordingID = item.recordingId;
            ScreenListen.startActivity(getContext(), String.valueOf(recordingID), position, intent -> { // melalui screen ini menuju ke screen play dan mengarah balik ke sini lewat onActivityResult
                if (isAdded())
                    startActivityForResult(intent, 7890);
            });
        }
    }

    @Override
    public void onIconClick(ModelNotif.Item item, int p, ImageView iv) {
        // Builds a US-locale timestamp and a signature from it and the global salt for the
        // follow-status request.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timestamp, Global.salt);
        pd.show();
        ModelFollowers.isFollowing(String.valueOf(item.fromId), Global.sessionId, timestamp, signature, Global.getUserId(), new ModelFollowers.IMOdelIsfollow() {
            @Override
            public void onIsFollow(int value, Exception e) {
                try {
                    pd.dismiss();
                } catch (Exception ee) {
                }
                if (e == null) {
                    if (!isAdded()) {
                        return;
                    }
                    Global.menu = 8;
                    Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
                    intent.putExtra("user_id", String.valueOf(item.fromId));
                    // A value of 1 means the current user already follows the sender; any other
                    // value passes false.
                    if (value == 1) {
                        intent.putExtra("isFollow", true);
                    } else {
                        intent.putExtra("isFollow", false);
                    }
                    // Animates the tapped image into the profile screen as a shared element named
                    // by R.string.profile.
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), iv, getString(R.string.profile)).toBundle());
                } else {
                    if (isAdded()) {
                        Helper.snackBar(e.toString());
                    }
                }
            }
        });
    }

    private void prepareData() {
        // menyiapkan data untuk notif
        // query list notification

        if (!swipeRefreshLayout.isRefreshing()) {
            // During pull-to-refresh the swipe spinner already shows progress, so the dialog is
            // skipped.
            pd.show();
        }
        // mendapatkan data user Id
        String userId = Global.getUserId();
        // mendapatkan data sessionId
        String sessionId = Global.sessionId;
        // MELAKUKAN OUTHENTIKASI
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // Each request gets a fresh timestamp, and the signature is derived from that timestamp
        // and the global salt.
        String signature = Helper.genSignature(timestamp, Global.salt);


        ModelNotif.queryAllNotif(offsetLoad, limitLoad, sessionId, timestamp, signature, userId, new ModelNotif.IModelNotif() {
            @Override
            public void onQueryAllNotif(List<ModelNotif.Item> value, int offset, int limit, Exception e) {
                // The refresh spinner is stopped on every outcome, including errors.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    pd.dismiss();
                } catch (Exception ee) {
                }
                if (e == null) {
                    if (value != null) {
                        if (value.size() > 0) {
                            // Drops entries equal, by ModelNotif.Item.equals, to items already
                            // held, so a page that is reloaded after a reset does not add them
                            // twice.
                            value.removeAll(notifList);
                            notifList.addAll(value);
                            compareData();
                            // Uses the fixed page size, for example 0 then 10 then 20; an empty
                            // page leaves the offset unchanged.
                            offsetLoad += limitLoad;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (isAdded()) {
                        Helper.snackBar(e.toString());
                    }
                }
            }
        });
    }

    private void compareData() {
        // mencek data pada database lokal dan mengubah data status dan recycler
        for (int i = 0; i < notifList.size(); i++) {
            // The callbacks use pos instead of the loop variable, so it must be set before each
            // read is started.
            pos = i;
            // Creates one DatabaseConfig per notification, keyed by its id.
            DatabaseConfig config = new DatabaseConfig(AppMain.getContext(), String.valueOf(notifList.get(i).notifId));
            config.readNotif(this);
        }
    }

    @Override
    public void onRead(SQLException e, DatabaseConfig.Item.Notif value) {
        // A row that is found wins: its stored status replaces whatever the server sent.
        if (e == null && value != null) {
            // jika terbaca notifications di database status read akan di eksekusi
            notifList.get(pos).statusRead = value.status;
            kalkulasi();
        } else {
            // jika notifikasi baru, data dimasukkan ke database
            String toId = String.valueOf(notifList.get(pos).toId);
            // For a notification with no local row, a row is inserted from the server values,
            // including its current read status.
            String fromId = String.valueOf(notifList.get(pos).fromId);
            String type = notifList.get(pos).type;
            String statusRead = notifList.get(pos).statusRead;

            DatabaseConfig config = new DatabaseConfig(AppMain.getContext(), String.valueOf(notifList.get(pos).notifId), toId, fromId, type, statusRead);
            config.addNotif(this);
        }
    }

    @Override
    public void onAddNotif(SQLiteConstraintException e, String value) {
        // Only a successful insert moves on to kalkulasi; a constraint failure stops at this
        // point.
        if (e == null) {
            // proses kalkulasi
            kalkulasi();
        }
    }

    private void kalkulasi() {
        // eksekusi kalkulasi putaran akhir loop
        if (pos == notifList.size() - 1) {
            // Runs only when pos is the last index of notifList, so all local rows are read and
            // counted once per pass.
            DatabaseConfig config = new DatabaseConfig(mContext);
            config.getAllNotif(FragmentParentNotification.this);
        }
    }

    @Override
    public void onGetAllNotif(SQLException e, int count, List<DatabaseConfig.Item.Notif> value) {
        // The count reaches the host only when the query succeeded with a list, but the adapter is
        // redrawn in every case.
        if (e == null) {
            if (value != null) {
                listener.passActivityNotification(String.valueOf(count));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(int value) {
        // A value of 1 signals that the local row was removed; anything else does nothing.
        if (value == 1) {
            Toast.makeText(getContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            compareData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is hidden, the first page is reloaded; notifList is not cleared, so
        // prepareData's removeAll filters out items already held.
        if (!isVisibleToUser) {
            offsetLoad = 0;
            prepareData();
        }
    }

    @Override
    public void onRefresh() {
        // A full reset: the offset and the list are cleared, visible rows are removed and the
        // first page is requested.
        offsetLoad = 0;
        notifList.clear();
        mLayoutManager.removeAllViews();
        prepareData();
        swipeRefreshLayout.setRefreshing(true);
        // Replaces the endless scroll listener with a new one, discarding whatever paging state
        // the old one kept.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
