/*
 * Finds users by name in two stages. While the user types, a delayed ModelSearchUser.queryUser
 * call fills a suggestion ListView. Pressing Enter, or tapping a suggestion whose user id is 0
 * such as the appended "More" row, hides that list and fills a two-column RecyclerView grid with
 * paged ModelUser.queryUserByName results. Paging shares mQuery, offLoad and the in-flight flag
 * mPendingSearchContent, and mSearchRequest discards replies to superseded requests. Tapping a
 * real suggestion or a grid item checks follow status through ModelFollowers.isFollowing and then
 * opens ScreenPeople.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.AdapterSuggestionUser;
import com.evromex.adapter.SearchUserAdapter;
import com.evromex.config.Global;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelSearchUser;
import com.evromex.model.ModelUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the listener for grid taps, suggestion replies and suggestion taps, so all three come
 * back into this activity.
 */
public class ScreenSearchUser extends AppCompatActivity implements SearchUserAdapter.OnItemClickListener, ModelSearchUser.IModelLiteSearh, AdapterSuggestionUser.onIconClick {
    private static final String TAG = "ScreenSearchSong";
    /**
     * Adapter for the result grid, backed by mList.
     */
    private SearchUserAdapter mAdapter;
    private EditText text;
    private TextView text_result;
    private ListView mListView; //ListView suggestion
    /**
     * Query used by paged searches. Only showFeature and onLiteClicked copy it from the field, so
     * typing alone does not change which query the grid pages through.
     */
    private String mQuery = "";
    /**
     * Rows shown in the grid; replaced when offLoad is 0 and appended to for later pages.
     */
    private List<ModelUser.Item> mList  = new ArrayList<>();
    /**
     * Rows shown in the suggestion list. After each successful onQuery it ends with one synthetic
     * entry whose userId is 0.
     */
    private List<ModelSearchUser.Item> mItems  = new ArrayList<>();
    private AdapterSuggestionUser adapterSuggestion;
    private GridLayoutManager mLayoutManager;
    /**
     * offLoad is the offset of the next page and grows by loadLimit after each non-empty page: 0,
     * 50, 100 and so on.
     */
    private int offLoad = 0, loadLimit = 50;
    private ProgressDialog pd;
    private InputMethodManager inputMethodManager;
    private RecyclerView recyclerView;
    /**
     * Debounces typed queries; each text change drops whatever search is still pending.
     */
    private Handler mSearchPostDelayed = new Handler();
    /**
     * True while a page request is in flight; searchContent returns early until its reply arrives
     * or a new search clears it.
     */
    private boolean mPendingSearchContent;
    /**
     * Stamp counter for page requests; a reply is applied only while its stamp still equals this
     * value.
     */
    private int mSearchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search_user);
        recyclerView = findViewById(R.id.listSearh);
        Toolbar toolbar = findViewById(R.id.toolbar);
        text = ((EditText)findViewById(R.id.autoCompleteTextView1));
        pd = Helper.progressDialog(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mLayoutManager = new GridLayoutManager(this, 2);
        text_result = findViewById(R.id.textresult);

        mListView = findViewById(R.id.listQuery);
        mListView.setAdapter((adapterSuggestion = new AdapterSuggestionUser(this, mItems, this)));
        mAdapter = new SearchUserAdapter(this, mList, this);
        EndlessRecyclerViewScrollListener endScrollListener;
        // Two columns with 1 dp of spacing converted to pixels, outer edges included.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, (int) Helper.dp2Px(1.0f, this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // Scrolling near the end of the grid asks for the next page; searchContent ignores the
        // call while a page is already in flight.
        recyclerView.addOnScrollListener(endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                searchContent();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);
        text.setSingleLine();

        // The screen starts in suggestion mode with the grid hidden.
        mListView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                final String query = charSequence.toString();
                // Runs after the delay: it shows the progress dialog unless the activity is
                // finishing, then asks for name suggestions, whose reply arrives in onQuery.
                Runnable run = () -> {
                    if(!isFinishing()){
                        if (pd != null && !pd.isShowing()){
                            pd.show();
                        }
                    }
                    //Search
                    ModelSearchUser.queryUser(ModelSearchUser.BY_NAME, query, ScreenSearchUser.this);
                };
                // Each change cancels the pending query, so a query runs only after 1500 ms
                // without further typing. Once the grid is visible, typing schedules nothing and
                // the suggestions stay as they are.
                mSearchPostDelayed.removeCallbacksAndMessages(null);
                if(recyclerView.getVisibility() != View.VISIBLE) {
                    mSearchPostDelayed.postDelayed(run, 1500);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Enter switches to grid mode and starts page 0; returning true consumes the key event so
        // the field does not handle it.
        text.setOnKeyListener((v, keyCode, event) -> {
            if(Objects.equals(event.getKeyCode(), KeyEvent.KEYCODE_ENTER)){
                onEnterPressed();
                mList.clear();
                mAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        });

        // An empty-name query at start gives the suggestion list its initial content.
        pd.show();
        ModelSearchUser.queryUser(ModelSearchUser.BY_NAME, "", this);
    }

    /**
     * Starts a fresh grid search. showFeature fixes mQuery from the field first, offLoad 0 makes
     * the reply replace mList, and clearing the flag lets searchContent send even while an older
     * page is still pending.
     */
    private void onEnterPressed() {
        showFeature();
        mListView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        offLoad = 0;
        mPendingSearchContent = false;
        searchContent();
    }

    /**
     * Copies the field text into mQuery, shows it quoted after the result label (label 'ab'),
     * removes focus and hides the keyboard.
     */
    private void showFeature(){
        mQuery = text.getText().toString();
        String res = getString(R.string.result2);
        text_result.setText(res+" '"+mQuery+"'");
        text.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * Requests loadLimit users starting at offLoad for mQuery and merges them into mList when the
     * reply arrives.
     */
    private synchronized void searchContent() {
        // Only one page request may be in flight. A new query clears the flag, and a reply that
        // belongs to an older request is ignored. The flag belongs to this screen instance.
        if(isFinishing() || mPendingSearchContent){return;}
        mPendingSearchContent = true;
        final int request = ++mSearchRequest;
        pd.show();
        ModelUser.queryUserByName(mQuery, offLoad, loadLimit, (list, start, limit, e) -> {
            // Stale replies return before touching the flag, so they cannot clear the in-flight
            // state of a newer request.
            if (request != mSearchRequest) return;
            mPendingSearchContent = false;
            if (isFinishing()) return;
            try {
                // Any exception from dismissing the dialog is swallowed so the reply is still
                // applied.
                pd.dismiss();
            } catch (Exception ignored) {}
            if(e == null){
                if (list != null && list.size() > 0) {
                    // offLoad 0 marks a fresh search, so old rows are replaced; otherwise the page
                    // is appended. Two full pages leave 100 rows, with offLoad at 100.
                    if(offLoad == 0){
                        mList.clear();
                    }
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    offLoad += loadLimit;
                }else {
                    // Nodata
                    if(offLoad == 0){
                        mList.clear();
                    }
                    mAdapter.notifyDataSetChanged();
                    // An empty page shows the toast and leaves offLoad unchanged, so a later
                    // scroll asks for the same offset again.
                    Toast.makeText(this, "Search failed", Toast.LENGTH_SHORT).show();
                }
            }else {
                // On error, the list and offLoad stay as they were and a snackbar shows the
                // exception text.
                Helper.snackBar(e.toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up sets Global.menu to 10, the same value onBackPressed sets.
                Global.menu = 10;
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Global.menu = 10;
    }

    /**
     * Fills the suggestion list from a queryUser reply. A non-empty list gets a trailing "More"
     * entry. An empty or null list becomes a single entry that reads "Search for ab result is 0"
     * for the query "ab". Both synthetic entries have userId 0, which onLiteClicked treats as a
     * request for the grid search. On error, the suggestions are left unchanged.
     */
    @Override
    public void onQuery(List<ModelSearchUser.Item> list, Exception e, String query) {
        if (isFinishing()) return;
        try {
            pd.dismiss();
        } catch (Exception ignored) {}
        if (e == null) {
            if (list != null && list.size() > 0) {
                ModelSearchUser.Item item = new ModelSearchUser.Item();
                item.name = "More";
                item.userId = 0;
                mItems.clear();
                mItems.addAll(list);
                mItems.add(item);
                adapterSuggestion.notifyDataSetChanged();
            }else {
                ModelSearchUser.Item item = new ModelSearchUser.Item();
                item.name = "Search for "+query+" result is 0";
                item.userId = 0;
                mItems.clear();
                if (list != null) {
                    mItems.addAll(list);
                }
                mItems.add(item);
                adapterSuggestion.notifyDataSetChanged();
            }
        } else {
            Helper.snackBar(e.toString());
        }
    }

    @Override
    public void onLiteClicked(ModelSearchUser.Item item, ImageView icon) {
        if(item.userId != 0){
            ModelUser.Item m = new ModelUser.Item();
            m.userId = item.userId;
            searchUser(m, icon);
        }else {
            mListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mQuery = text.getText().toString();
            offLoad = 0;
            mPendingSearchContent = false;
            searchContent();
            showFeature();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClicked(ModelUser.Item item, ImageView icon) {
        searchUser(item, icon);
    }

    /**
     * Asks whether the current user follows the tapped user, passing a timestamp and
     * Helper.genSignature(ts, Global.salt). On success, Global.menu becomes 8 and ScreenPeople
     * opens with "user_id" and "isFollow", which is true only when the reply is 1, using a
     * shared-element transition from the tapped icon. On error, a snackbar shows the exception.
     */
    private void searchUser(ModelUser.Item item, ImageView icon){
        // Locale.US keeps the digits of the yyyyMMddHHmmss stamp ASCII whatever the device locale.
        final String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        final String sig = Helper.genSignature(ts, Global.salt);
        final String userId = String.valueOf(item.userId);
        final String userName2 = Global.getUserId();
        pd.show();
        ModelFollowers.isFollowing(userId, Global.sessionId, ts, sig, userName2, (i, e) -> {
            try {
                pd.dismiss();
            }catch (Exception ignored){}

            if (e == null){
                Global.menu = 8;
                Intent intent = new Intent(this, ScreenPeople.class);
                intent.putExtra("user_id", userId);
                if(i == 1){
                    intent.putExtra("isFollow", true);
                }else {
                    intent.putExtra("isFollow", false);
                }
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, icon, getString(R.string.profile)).toBundle());
            }else {
                Helper.snackBar(e.toString());
            }
        });
    }

    /**
     * Splits a fixed spacing among the columns of a grid so that every cell gets the same total
     * horizontal offset.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position, which assumes each item spans exactly
            // one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Each column's left and right shares add up to spacing. With spanCount 2 and
                // spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and
                // right 10, so the middle gap is 5+5=10, matching both outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, and every row gets bottom spacing, so rows
                // end up exactly spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Outer sides get nothing here. With spanCount 2 and spacing 10, column 0 gets
                // left 0 and right 5, and column 1 gets left 5 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets top spacing, which separates rows by spacing.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
