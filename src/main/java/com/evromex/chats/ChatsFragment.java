/*
 * Keeps the chat screen's list of conversation partners in step with the realtime database. A
 * listener on the current user's chat list node rebuilds chatLists on every change and empties the
 * adapter. It then reads each partner's user record once and adds that user to the adapter when
 * the read returns. A generation counter makes reads from a superseded rebuild drop their results.
 * Creating the view also stores this device's messaging token under the user id.
 */
package com.evromex.chats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evromex.chats.Notifications.Token;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.mydiosingapp.R;

import java.util.ArrayList;
import java.util.List;

public class ChatsFragment extends Fragment {

    private static final String TAG = "ChatsFragment";

    private UserAdapter userAdapter;
    private List<Chatlist> chatLists = new ArrayList<>();
    private int offLoad = 0;
    private int limitload = 10;
    private DatabaseReference reference;
    private ValueEventListener seenListener;
    /**
     * Raised by each rebuild; each lookup keeps its own generation and adds a user only if that
     * generation is still current. Example: if the node changes while generation 1 lookups are
     * pending, the counter becomes 2 and those late results are discarded.
     */
    private int rebuildGeneration = 0;

    public ChatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        RecyclerView recyclerView = view.findViewById(com.ads.control.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        userAdapter = new UserAdapter(getContext(), true);
        recyclerView.setAdapter(userAdapter);

        // When the view is created again for the same fragment, the old listener is detached
        // first, so two listeners never both rebuild the list.
        if (seenListener != null) {
            reference.removeEventListener(seenListener);
        }
        reference = RealTimeDb.getRefChatlist().child(Global.getUserId());
        seenListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                chatLists.clear();
                // The adapter is emptied here because buildChatList only appends.
                userAdapter.setUsers(new ArrayList<>());
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    Chatlist chatlist = dataSnapshot.getValue(Chatlist.class);
                    chatLists.add(chatlist);
                }
                buildChatList();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // Pagination is not loading anything yet
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(new LinearLayoutManager(getContext())) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            }
        });

        // Writes the current instance token each time the view is created.
        updateToken(FirebaseInstanceId.getInstance().getToken());
        return view;
    }

    private void buildChatList() {
        final int generation = ++rebuildGeneration;
        for (Chatlist chatlist : chatLists) {
            // Users are added in the order their reads complete, so the shown order can differ
            // from the order of chatLists.
            RealTimeDb.getRefUserId(chatlist.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    User user = snapshot.getValue(User.class);
                    if (user != null && generation == rebuildGeneration) {
                        userAdapter.addUser(user);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    private void updateToken(String token) {
        // With no user id there is no key to store the token under, so nothing is written.
        if (Global.getUserId() != null) {
            DatabaseReference reference1 = RealTimeDb.getRefTokens();
            Token token1 = new Token(token);
            reference1.child(Global.getUserId()).setValue(token1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the chat list listener so that no rebuild starts after the fragment is
        // destroyed. Single reads already pending are not cancelled and check only the generation.
        if (seenListener != null) {
            reference.removeEventListener(seenListener);
        }
    }
}
