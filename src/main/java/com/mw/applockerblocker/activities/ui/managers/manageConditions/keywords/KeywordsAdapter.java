/*
 * Backs a list of keyword rows: it keeps its own copy of the words, inserts new ones at the top in
 * lower case, shows each with its first letter capitalized, and removes a row when its button is
 * tapped. The owner reads the edited list through getKeywords and is told through the NoKeywords
 * callback when the last word is removed, so it can swap in an empty-state view.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.keywords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;

import java.util.ArrayList;
import java.util.List;

class KeywordsAdapter extends RecyclerView.Adapter<KeywordsAdapter.ItemViewHolder> {

    private Context context;
    private List<String> keywords;
    private String Tag = "LockNBlock_ConditionsAdapter";

     public KeywordsAdapter(Context context, List<String> keywords) {
        this.context = context;
        // Copies the incoming list, so adds and removals here do not change the caller's list; the
        // caller sees them only through getKeywords.
        this.keywords = new ArrayList<>(keywords);
        notifyDataSetChanged();
    }

    public void addKeyword(String keyword) {
         // Stored lower-case and at index 0, so the newest word appears first; duplicates are not
         // filtered, e.g. adding "Casino" twice gives two "casino" rows.
         keywords.add(0, keyword.toLowerCase());
         notifyDataSetChanged();
    }

    /**
     * Returns a copy so callers cannot alter the adapter's list.
     */
    public List<String> getKeywords() { return new ArrayList<>(keywords); }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(keywords.get(position), position);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywords.remove(position);
                notifyDataSetChanged();
                // Fires only when this removal took out the last row, letting the owner show its
                // empty-state view.
                if (keywords.size() == 0) {
                    if (noKeywords != null) noKeywords.onEvent();
                }
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conditions_keywords, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView keywordText;
        ImageButton removeButton;
        int position;
        private String Tag = "LockNBlock_KeywordsHolder";

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            keywordText = view.findViewById(R.id.word_text);
            removeButton = this.view.findViewById(R.id.remove_button);
        }

        public static String capitalizeFirstLetter(String original) {
            if (original == null || original.length() == 0) {
                return original;
            }
            // For example "casino" becomes "Casino"; only the displayed text changes, the stored
            // word stays lower case.
            return original.substring(0, 1).toUpperCase() + original.substring(1);
        }

        void bind(String text, int position) {
            this.position = position;
            Context context = view.getContext();
            String word = capitalizeFirstLetter(text);
            keywordText.setText(word);
        }
    }

    public void setNoKeywords(NoKeywords noKeywords) {
         this.noKeywords = noKeywords;
    }

    NoKeywords noKeywords;

    public interface NoKeywords {
         void onEvent();
    }
}
