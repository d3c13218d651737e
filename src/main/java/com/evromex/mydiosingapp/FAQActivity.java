/*
 * Shows a scrolling list of question and answer pairs read from a Remote Config string, with each
 * answer in an expandable panel. FAQModel.fromJson turns the string into the list. The adapter
 * keeps a per-position expanded flag in a SparseBooleanArray, which panel callbacks write and
 * binding reads, so a recycled row comes back in the state it was left in. Only the first entry
 * starts expanded.
 */
package com.evromex.mydiosingapp;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.model.FAQModel;

import java.util.List;

public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        setUpToolbar();
        RecyclerView recyclerView = findViewById(R.id.faq_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Declares that adapter content changes do not alter the RecyclerView's own size, so it
        // need not re-measure itself for them.
        recyclerView.setHasFixedSize(true);

        // fetch(0) starts an asynchronous fetch that ignores cache age, but nothing here waits for
        // or activates it; getString reads the values already active on the device when onCreate
        // runs.
        FirebaseRemoteConfig.getInstance().fetch(0);
        List<FAQModel> faqs = FAQModel.fromJson(FirebaseRemoteConfig.getInstance().getString(getString(R.string.musictainment_faq)));

        FAQListAdapter adapter = new FAQListAdapter(faqs);
        recyclerView.setAdapter(adapter);
    }

    private void setUpToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes getSupportActionBar non-null here, and the up arrow
        // is routed through onSupportNavigateUp to the back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText("FAQ");

        EditText search = toolbar.findViewById(R.id.toolbar_search);
        search.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class FAQListAdapter extends RecyclerView.Adapter<FAQListAdapter.FAQViewHolder>{
        private final List<FAQModel> faqs;
        private SparseBooleanArray expandState = new SparseBooleanArray();

        public FAQListAdapter(List<FAQModel> faqs) {
            // Position 0 starts expanded and every other position collapsed. An empty list still
            // records position 0, which is never bound because getItemCount returns 0.
            expandState.append(0, true);
            for(int i=1;i<faqs.size();i++){
                expandState.append(i,false);
            }
            this.faqs = faqs;
        }

        @Override
        public FAQViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_list_item, parent, false);
            return new FAQViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FAQViewHolder holder, final int position) {
            FAQModel faqModel = faqs.get(position);
            holder.setIsRecyclable(true);

            holder.question.setText(faqModel.getQuestion());
            holder.answer.setText(faqModel.getAnswer());
            // setExpanded applies the stored flag to this possibly recycled holder, and closed
            // rows are also collapsed explicitly; the arrow turns 180 degrees for an open row and
            // 0 for a closed one.
            holder.expandableLayout.setExpanded(expandState.get(position));

            if(!expandState.get(position)){
                holder.expandableLayout.collapse();
            }

            holder.buttonExpand.setRotation(expandState.get(position) ? 180f : 0f);

            // The listener captures this bind's position and writes the new state before each open
            // or close, so the flag survives when the row scrolls out of view and back.
            holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter(){
                @Override
                public void onPreOpen() {
                    expandState.put(position, true);
                }

                @Override
                public void onPreClose() {
                    expandState.put(position, false);
                }
            });

            // Tapping anywhere on the row container toggles the panel, then sets the arrow from
            // the stored flag.
            holder.faqContainer.setOnClickListener(view -> {
                holder.expandableLayout.toggle();
                holder.buttonExpand.setRotation(expandState.get(position) ? 180f : 0f);
            });
        }

        @Override
        public int getItemCount() {
            return faqs.size();
        }

        private class FAQViewHolder extends RecyclerView.ViewHolder{

            TextView question;
            TextView answer;
            ExpandableRelativeLayout expandableLayout;
            RelativeLayout faqContainer;
            ImageView buttonExpand;

            public FAQViewHolder(View itemView) {
                super(itemView);
                question = itemView.findViewById(R.id.faq_question);
                answer = itemView.findViewById(R.id.faq_answer);
                expandableLayout = itemView.findViewById(R.id.expandable_answer);
                faqContainer = itemView.findViewById(R.id.faq_container);
                buttonExpand = itemView.findViewById(R.id.btn_expand);
            }
        }
    }
}
