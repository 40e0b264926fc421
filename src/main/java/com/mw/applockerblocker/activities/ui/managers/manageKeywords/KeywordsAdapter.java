/*
 * Shows the view model's filtered keyword list in a RecyclerView and sends row actions back to the
 * view model. The constructor subscribes to getFilteredKeywordList(), and each new list replaces
 * wordsList whole and triggers a full rebind. Each bound row flips its keyword between BLOCKED and
 * PROTECTED on click and has a remove button, both keyed by the keyword's text. The adapter never
 * edits wordsList itself: the changed list comes back through the same observer.
 */
package com.mw.applockerblocker.activities.ui.managers.manageKeywords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Keyword;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;

import java.util.ArrayList;
import java.util.List;

class KeywordsAdapter extends RecyclerView.Adapter<KeywordsAdapter.ItemViewHolder> {

    /**
     * Holds the views of one keyword row; bind fills them from a Keyword each time the row is
     * reused.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;

        int position;
        private String Tag = "LockNBlock_ManageAppsViewHolder";

        ImageButton removeButton;
        ImageButton blockButtonView;

        TextView wordView;

        public ItemViewHolder(View v) {
            super(v);

            view = v;

            blockButtonView = v.findViewById(R.id.block_button);
            removeButton = v.findViewById(R.id.remove_button);
            wordView = v.findViewById(R.id.word_name);
        }

        /**
         * Upper-cases only the first character, so "casino" becomes "Casino". An empty string
         * throws StringIndexOutOfBoundsException from substring(0, 1).
         */
        public static String capitalizeFirstLetter(final String line){
            return line.substring(0, 1).toUpperCase() + line.substring(1);
        }

        void bind(Keyword word, int position) {
            this.position = position;

            setImageButtonBlockStatus(word);

            Context context = view.getContext();

            // A null word skips setText, so the recycled row keeps the text it showed before.
            if (word.getWord() != null) {
                wordView.setText( capitalizeFirstLetter(word.getWord() ));
            }
        }

        /**
         * Uses the same icon and colour mapping as AddWordsFragment; any other block type leaves
         * the recycled button looking as it did before.
         */
        void setImageButtonBlockStatus(Keyword word) {
            Context context = view.getContext();

            switch (word.getBlockedType()) {
                case BlockedType.BLOCKED:
                    blockButtonView.setImageDrawable( context.getResources().getDrawable(R.drawable.ic_block_white_24dp) );
                    blockButtonView.setBackground( context.getResources().getDrawable(R.drawable.rounded_shape_red) );
                    break;

                case BlockedType.PROTECTED:
                    blockButtonView.setImageDrawable( context.getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp) );
                    blockButtonView.setBackground( context.getResources().getDrawable(R.drawable.rounded_shape_yellow) );
                    break;

            }
        }
    }

    /**
     * Starts empty, so getItemCount returns 0 before the first list arrives. After that it is the
     * observed list object itself, since the assignment copies only the reference.
     */
    private List<Keyword> wordsList = new ArrayList<>();
    private Context context;
    private KeywordsViewModel viewModel;
    private String Tag = "LockNBlock_ManageAppsAdapter";

    /**
     * The list is only observed when the context is an AppCompatActivity, using the given owner's
     * lifecycle. Any other context leaves the list empty.
     */
    public KeywordsAdapter(Context context, LifecycleOwner owner, KeywordsViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;

        if ( context instanceof AppCompatActivity) {
            viewModel.getFilteredKeywordList().observe(owner, new Observer<List<Keyword>>() {
                @Override
                public void onChanged(List<Keyword> words) {
                    wordsList = words;
                    // Rebinds every row, because no per-item difference is computed.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull KeywordsAdapter.ItemViewHolder holder, int position) {
        // The listeners below capture this word and are replaced on every bind, so a recycled row
        // always acts on the keyword it currently shows.
        Keyword word = wordsList.get(position);
        holder.bind(word, position);

        // Toggles the keyword between block type 1 (blocked) and 2 (lock)
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A block type that matches neither case has no branch, so clicking such a row
                // does nothing.
                switch (word.getBlockedType()) {
                    case BlockedType.BLOCKED:
                        viewModel.setBlockedType( word.getWord(), BlockedType.PROTECTED );
                        break;

                    case BlockedType.PROTECTED:
                        viewModel.setBlockedType( word.getWord(), BlockedType.BLOCKED);
                        break;
                }
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by the word's text; the row disappears once the view model publishes
                // a new filtered list.
                viewModel.removeKeyword( word.getWord() );
            }
        });
    }

    @NonNull
    @Override
    public KeywordsAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_keyword, parent, false);
        return new KeywordsAdapter.ItemViewHolder(v);
    }
}
