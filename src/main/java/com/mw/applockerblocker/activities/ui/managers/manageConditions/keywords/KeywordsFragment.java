/*
 * Hosts the keyword editor screen: it takes a starting word list from its arguments, shows it
 * through KeywordsAdapter, lets the user add words with a dialog opened from the floating button,
 * and on the save menu action hands the edited list to the host activity before going back. It
 * toggles between the list and an empty-state layout: adding a word shows the list, and the
 * adapter's NoKeywords callback shows the empty-state layout once the last word is removed. The
 * activity receives results only if it implements OnWordsSave.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.keywords;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.mw.applockerblocker.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class KeywordsFragment extends Fragment {

    private ArrayList<String> keywords = new ArrayList<>();
    private String Tag = "LockNBlock_AppsFragment";

    LinearLayout noKeywords;
    RecyclerView recyclerView;
    KeywordsAdapter mAdapter;
    OnWordsSave onWordsSave;

    public KeywordsFragment() {

    }

    public static KeywordsFragment newInstance(ArrayList<String> keywords) {
        KeywordsFragment fragment = new KeywordsFragment();
        Bundle bundle = new Bundle();
        // Stored under the key "apps"; onCreate reads the same key, so both must change together.
        bundle.putStringArrayList("apps", keywords);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showTextInputDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // getView() is passed only so the inflated layout gets parent layout params; with
        // attachToRoot false it is not attached to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, (ViewGroup) getView(), false);

        builder.setView(view);
        builder.setTitle(R.string.add_word);

        Button okButton = view.findViewById(R.id.ok_button);
        Button cancelButton = view.findViewById(R.id.cancel_button);

        TextInputEditText input = view.findViewById(R.id.input_word);

        AlertDialog dialog = builder.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's text is added as typed and then lower-cased by the adapter; an empty
                // field adds an empty entry.
                mAdapter.addKeyword(input.getText().toString());
                // Any add leaves the list non-empty, so the empty-state layout is hidden here
                // rather than by the adapter.
                noKeywords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // If the activity does not implement OnWordsSave the field stays null and the save action
        // only navigates back.
        if (context instanceof OnWordsSave) {
            onWordsSave = (OnWordsSave) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Replaces the default empty list with the one passed to newInstance.
            keywords = getArguments().getStringArrayList("apps");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull @NotNull Menu menu, @NonNull @NotNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conditions_categories, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sends a copy of the adapter's current words, then leaves the screen through the
                // activity's back handling.
                if (onWordsSave != null) onWordsSave.onWords(mAdapter.getKeywords());
                getActivity().onBackPressed();
                // Returning false leaves the click unconsumed, so the normal options-item handling
                // still runs.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conditions_keywords, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        noKeywords = view.findViewById(R.id.no_keywords_layout);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.keywords_list);

        ImageView noWordsImage = view.findViewById(R.id.no_words_image);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders the empty-state image in grayscale.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        noWordsImage.setColorFilter(filter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter copies keywords, so later edits live only in the adapter and are read back
        // with getKeywords on save.
        mAdapter = new KeywordsAdapter(getActivity(), keywords);
        recyclerView.setAdapter(mAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextInputDialog(context);
            }
        });

        // Only a non-empty starting list switches to the list; otherwise the layout's initial
        // visibility is left as it is.
        if (keywords.size() > 0) {
            noKeywords.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter calls this when a removal leaves no words, reversing the switch made when a
        // word is added.
        mAdapter.setNoKeywords(new KeywordsAdapter.NoKeywords() {
            @Override
            public void onEvent() {
                noKeywords.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

    }

    public interface OnWordsSave {
        void onWords(List<String> words);
    }

}
