/*
 * Shows the user's recording library in a grid, with local recordings not yet uploaded (read from
 * the on-device database) ahead of server pages loaded as the user scrolls. totalLocalData counts
 * those local rows, so the server offset is songesList.size() minus that count. A tap on an
 * uploaded item (status 1) opens the listen screen, and any other status opens the review screen.
 * Either way, unread items are marked read in the database and the unread count is pushed to the
 * host activity. Upload and delete ask for confirmation. Upload sends the file, rewrites its
 * database row, drops the row from the list and deletes the local files. Delete goes to the local
 * database or the server depending on status.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.LibraryAdapter;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelUploadRecording;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;

public class FragmentLibrary extends Fragment implements LibraryAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    final String TAG = FragmentLibrary.class.getSimpleName();

    LinearLayoutManager mLayoutManager;
    boolean run;
    private View root;
    private RecyclerView recyclerView;
    private LibraryAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endScrollListener;
    private ProgressDialog progressDialog;
    private static final int UPLOAD = 1;
    private static final int DELETE = 2;
    /**
     * Set in onAttach by casting the host activity, so any host that does not implement
     * Interfaces.ActivityLibrary throws ClassCastException there.
     */
    private Interfaces.ActivityLibrary listener;
    /**
     * Counts local, not-yet-uploaded rows in songesList. It rises in loadLocalData, falls on local
     * delete and on upload, and is reset to 0 in onRefresh.
     */
    int totalLocalData = 0;

    SwipeRefreshLayout swipeRefreshLayout;

    private List<ModelLibrary.Item> songesList = new ArrayList<>();

    /**
     * Written by the host through the callback that onAttach installs on ScreenParent.
     */
    private String stringValue = "";

    private int offsetLoad = 0, limitLoad = 10;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts require the host to be a ScreenParent that also implements
        // Interfaces.ActivityLibrary.
        listener = (Interfaces.ActivityLibrary) getActivity();
        ((ScreenParent) getActivity()).fragmentLibrary = stringValue -> this.stringValue = stringValue;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_profile_library, container, false);

        recyclerView = root.findViewById(R.id.listUserSong);
        mAdapter = new LibraryAdapter(getActivity().getApplicationContext(), songesList, this);

        progressDialog = Helper.progressDialog(getContext());

        run = true;

        // Uses six columns in landscape and three in portrait.
        if (ScreenParent.isLandscape)
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 6);
        else
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The offset computed in prepareData subtracts totalLocalData, which loadLocalData fills,
        // so the local load is started first.
        loadLocalData();

        prepareData();

        // The page number supplied by the listener is not used, because prepareData derives its
        // offset from the list size.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);

        return root;

    }

    /**
     * Clears the list and offset and notifies the adapter only if one exists.
     */
    private void resetData() {
        songesList.clear();
        offsetLoad = 0;
        run = true;

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    void loadLocalData() {

        DatabaseConfig db = new DatabaseConfig(AppMain.getContext());

        db.getAllRecording((db_err, list) -> {

            // Only database rows with isUpload 0 become list items, each with status 0, marked
            // unread and with zero counts. Status 0 later routes taps to the review screen and
            // deletes to the local database.
            for (DatabaseConfig.Item.Recording recording : list)
                if (recording.isUpload == 0) {
                    ModelLibrary.Item item = new ModelLibrary.Item();
                    item.recordingId = recording.id;
                    item.songId = recording.songId;
                    item.title = recording.title;
                    item.name = recording.artist;
                    item.dtUpload = recording.createDate;
                    item.urlPoster = recording.urlPoster;
                    item.urlRecording = recording.url;
                    item.localFile = recording.filename;
                    item.status = 0;
                    item.isRead = "unread";
                    item.countLike = 0;
                    item.countListen = 0;
                    songesList.add(item);
                    totalLocalData++;
                }

        });

        // The database is closed right after the query call.
        db.close();
    }

    private void prepareData() {

        try {
            progressDialog.show();
        } catch (Exception ignored) {
        }

        // local, not yet uploaded recordings are not part of the server offset
        int offset2 = (songesList.size() - totalLocalData);

        // For example, with 3 local rows and 20 server rows loaded, the size 23 minus 3 gives
        // offset 20. offsetLoad still advances, but it is not sent.
        ModelLibrary.queryAllLibrary(Global.getUserId(), offset2, limitLoad, (list, total, pageCount, e) -> {

            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            if (e == null) {
                if (list.size() > 0) {
                    // Server items already present, judged by equals, are removed so repeated
                    // pages do not duplicate rows.
                    list.removeAll(songesList);
                    songesList.addAll(list);
                    offsetLoad += limitLoad;
                    mAdapter.notifyDataSetChanged();
                }
            } else {

                if (isAdded())
                    Helper.snackBar(e.toString());

            }
        });
    }

    /**
     * Marks the recording read in the database, then updates the in-memory item at the given
     * position and refreshes the unread count in the activity.
     */
    private void updateReads(ModelLibrary.Item obj, int position) {
        DatabaseConfig db = new DatabaseConfig(AppMain.getContext(), obj.recordingId, String.valueOf(obj.userId), String.valueOf(obj.songId), "read");
        db.updateRecNotif(result -> {
            songesList.get(position).isRead = "read";
            mAdapter.notifyDataSetChanged();
        });
        db.close();
        sendCountDrawer();
    }

    private void sendCountDrawer(){
        DatabaseConfig db2 = new DatabaseConfig(AppMain.getContext());
        // A count is passed only when the unread list is non-empty, so after the last item becomes
        // read nothing is sent to the activity.
        db2.getAllRecNotif((error, count, list) -> {
            if (error == null && list!=null && list.size()>0) {
                listener.passDataActivityLibrary(String.valueOf(count));
            }
        });
        db2.close();
    }

    @Override
    public void onItemClick(ModelLibrary.Item obj, int position) {

        // Status 1 means the recording is on the server and opens the listen screen. Any other
        // status opens the review screen on the item's urlRecording.
        if (Objects.equals(obj.status, 1)) {

            // The read mark is applied inside the callback, once the intent is ready.
            ScreenListen.startActivity(getContext(), obj.recordingId, position, intent -> {
                if(obj.isRead.equals("unread")){
                    updateReads(obj, position);
                }
                if (isAdded())
                    startActivityForResult(intent, 7890);
            });

        } else {
            if(obj.isRead.equals("unread")){
                updateReads(obj, position);
            }
            ScreenReview.startActivity(getContext(), obj.urlRecording,
                    String.valueOf(obj.recordingId), 1.f, false);
        }

    }

    @Override
    public void onItemClickListen(ModelLibrary.Item obj, int position) {

        // Behaves like onItemClick, except that before starting the listen screen it also checks
        // that the fragment is not detached and the activity is not finishing.
        if (Objects.equals(obj.status, 1)) {

            ScreenListen.startActivity(getContext(), obj.recordingId, position,
                    intent -> {
                        if(obj.isRead.equals("unread")){
                            updateReads(obj, position);
                        }
                        if (!isDetached() && getActivity() != null && !getActivity().isFinishing())
                            startActivityForResult(intent, 7890);
                    });

        } else {
            if(obj.isRead.equals("unread")){
                updateReads(obj, position);
            }
            ScreenReview.startActivity(getContext(), obj.urlRecording,
                    String.valueOf(obj.recordingId), 1.f, false);
        }

    }

    @Override
    public void onUploadClick(ModelLibrary.Item obj, int position) {
        // The answer is compared with the R.string.yes text, so only that exact choice starts an
        // upload.
        DialogNew.showMessage(getContext(), getString(R.string.are_sure_want_upload),
                getString(R.string.yes), getString(R.string.no),
                (dialog, answer) -> {
                    // An unread item is marked read whichever answer is chosen.
                    if(obj.isRead.equals("unread")){
                        updateReads(obj, position);
                    }
                    if (answer.equals(getString(R.string.yes))) {

                        DatabaseConfig dbRead = new DatabaseConfig(AppMain.getContext(), obj.recordingId);
                        dbRead.readRecording((error, recording) -> {
                                    if (error == null && recording != null) {

                                        // The total delay sums the stored delay and the user's
                                        // adjustment, for example 120 + 30 = 150.
                                        int delay = recording.delay + recording.userDelay;
                                        String filename = recording.filename;
                                        String delayRecPath = recording.clips;
                                        String clipsUrl = recording.clipsUrl;
                                        String songId = String.valueOf(recording.songId);
                                        String tempo = recording.tempo;
                                        String pitch = recording.pitch;
                                        String sessionId = Global.sessionId;

                                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                                                .format(new Date());
                                        String sig = Helper.genSignature(timeStamp, Global.salt);

                                        uploadRecording(filename, songId, 0L, delayRecPath, clipsUrl, sessionId, delay,
                                                timeStamp, sig, tempo, pitch, recording);

                                    }
                                });
                        dbRead.close();

                        // Turns the shared dialog into a non-cancelable horizontal bar from 0 to
                        // 100, which onProgress advances during the upload.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.uploading));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(100);
                        progressDialog.show();

                    }
                });
    }

    @Override
    public void onDeleteClick(ModelLibrary.Item obj, int position) {
        DialogNew.showMessage(getContext(), getString(R.string.are_sure_want_delete),
                getString(R.string.yes), getString(R.string.no),
                (dialog, answer) -> {
                    if (answer.equals(getString(R.string.yes))) {

                        try {
                            progressDialog.show();
                        } catch (Exception ignored) {
                        }

                        // Status 0 rows exist only in the local database. Everything else is
                        // deleted on the server with a signed request.
                        if (obj.status == 0) {

                            DatabaseConfig db = new DatabaseConfig(AppMain.getContext(),
                                    obj.recordingId);

                            db.deleteRecording(result -> {

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }

                                // A result of 1 removes the row, lowers the local count and resets
                                // the paging fields.
                                if (result == 1) {
                                    mAdapter.deleteItem(position);
                                    totalLocalData--;
                                    offsetLoad = 0;
                                    run = true;
                                }

                            });
                            db.close();

                        } else {

                            String sessionId = Global.sessionId;

                            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                                    .format(new Date());
                            String sig = Helper.genSignature(timeStamp, Global.salt);

                            ModelLibrary.deleteRecording(obj.recordingId, sessionId, timeStamp, sig, (j, e) -> {

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }

                                // deleted stays false unless the response holds "success" equal to
                                // 1. A JSON parse error also leaves it false.
                                boolean deleted = false;
                                if (e == null)
                                    if (j.has("success")) {

                                        try {
                                            deleted = Objects.equals(j.getInt("success"), 1);
                                            if (deleted)
                                                Toast.makeText(getContext(),
                                                        R.string.delete_success,
                                                        Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(getContext(),
                                                        R.string.delete_failed,
                                                        Toast.LENGTH_LONG).show();
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }

                                    } else {

                                        // errCode keeps 0 when the response lacks it or parsing
                                        // fails.
                                        int errCode = 0;
                                        try {
                                            errCode = j.getInt("errCode");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }

                                        // This error code shows the subscribers-only message and
                                        // returns early, so the row stays. Otherwise the row is
                                        // removed below only when the server reports success.
                                        if (errCode == 71010) {
                                            Dialog.showMessage(getContext(),
                                                    getString(R.string.only_subs_allowed_to_del_rec),
                                                    getString(R.string.ok), null);
                                            return;
                                        }

                                    }

                                // The row is removed only after a confirmed server delete.
                                if (!deleted)
                                    return;

                                mAdapter.deleteItem(position);
                                offsetLoad = 0;
                                run = true;

                            });

                        }

                    } else {
                        // Declining still marks an unread item read.
                        if(obj.isRead.equals("unread")){
                            updateReads(obj, position);
                        }
                    }

                });
    }

    /**
     * Starts the upload. On success it rewrites the recording's database row from its stored
     * fields plus "1" and the clip paths, and when that write returns 1 it removes the row by
     * recording id, since no list position is passed in here.
     */
    private void uploadRecording(String fileName, String songId, long userId, String delayRecPath,
                                 String clipsUrl, String sessionId, int delay, String timeStamp,
                                 String sig, String tempo, String pitch,
                                 DatabaseConfig.Item.Recording item) {

        ModelUploadRecording.Upload(fileName, songId, String.valueOf(userId), delayRecPath, sessionId,
                delay, false, timeStamp, sig, tempo, pitch,
                false, false, new ModelUploadRecording.IModelUploadRec() {


                    @Override
                    public void onProgress(int percent) {
                        // The percent goes straight into the dialog, whose maximum is 100.
                        progressDialog.setProgress(percent);
                    }

                    @Override
                    public void onUpload(Exception e, String response) {

                        if (e == null) {
                            DatabaseConfig db = new DatabaseConfig(AppMain.getContext(),
                                    String.valueOf(item.id),
                                    String.valueOf(item.songId),
                                    item.url,
                                    item.filename,
                                    "1",
                                    item.createDate,
                                    item.title,
                                    item.artist,
                                    item.userId,
                                    String.valueOf(item.delay),
                                    item.urlPoster,
                                    String.valueOf(item.userDelay),
                                    item.camera,
                                    item.vocalPos,
                                    delayRecPath, clipsUrl, item.tempo, item.pitch
                                            );

                            db.updateRecording(result -> {

                                if (result == 1) {

                                    mAdapter.deleteItemByRecordingId(item.id);
                                    // Keeps the server offset math right now that one local row is
                                    // gone.
                                    totalLocalData--;

                                    Dialog.showMessage(getContext(),
                                            getString(R.string.upload_done),
                                            "OK", dialog -> {
                                                dialog.dismiss();

                                                offsetLoad = 0;
                                                run = true;

                                                // The recording file and its companion fileName +
                                                // ".jpg" are deleted only after the user dismisses
                                                // the done dialog. The delete results are not
                                                // checked.
                                                File file = new File(fileName);
                                                file.delete();

                                                File file2 = new File(fileName + ".jpg");
                                                file2.delete();

                                            });

                                }

                            });

                            db.close();

                            try {
                                progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }

                        } else {

                            try {
                                progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }

                            if (isAdded())
                                Helper.snackBar(e.toString());

                        }

                    }

                    @Override
                    public void onPre() {

                    }

                });

        // Runs immediately after the upload is started, before any callback arrives.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {

        // Rebuilds the list from scratch: local rows first, then the server page at the offset
        // derived from them.
        songesList.clear();
        totalLocalData = 0;
        loadLocalData();
        mLayoutManager.removeAllViews();
        prepareData();

        // The scroll listener is replaced with a new instance bound to the same layout manager.
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
