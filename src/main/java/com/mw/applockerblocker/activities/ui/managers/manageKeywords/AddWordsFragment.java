/*
 * Collects a word from a text field and adds it, lower-cased, as a Keyword with the chosen block
 * type through the shared KeywordsViewModel, then returns to the previous screen. The block type
 * lives in the view model's current-block-type value. The toggle button writes to that value, and
 * an observer copies it into blockType and repaints the button, so a saved keyword gets whatever
 * value the observer last delivered. onViewCreated resolves viewModel first, because the observer
 * and both click handlers use it.
 */
package com.mw.applockerblocker.activities.ui.managers.manageKeywords;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Keyword;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;

/**
 * Screen for entering one new keyword. viewModel is set by the one-argument constructor, or taken
 * back from KeywordsFragment when the system rebuilds this screen, and the keyword is added through
 * that shared instance.
 */
public class AddWordsFragment extends Fragment {

    KeywordsViewModel viewModel;
    /**
     * Holds the latest value from getCurrentBlockType(). It keeps the Java default 0 until the
     * observer first delivers a value, and a saved Keyword gets whatever it holds at that moment.
     */
    int blockType;
    String Tag = "LockNBlock_AddWordsFragment";

    /**
     * KeywordsFragment uses this constructor when it opens this screen, so the keyword goes into
     * that fragment's own view model instance.
     */
    public AddWordsFragment(KeywordsViewModel viewModel) {
        this.viewModel = viewModel;
    }
    /**
     * The system needs this constructor to recreate the fragment; viewModel is then null until
     * onViewCreated looks it up.
     */
    public AddWordsFragment() {}

    /**
     * Any exception is reported to Crashlytics and logged, so it never reaches the save handler
     * that calls this.
     */
    public void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_words, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to any KeywordsFragment held by the same parent fragment manager. If several
        // are present, the last one in getFragments() wins; if none is present, viewModel stays
        // null.
        if (viewModel == null)
            for (Fragment fragment : getParentFragmentManager().getFragments())
                if (fragment instanceof KeywordsFragment) viewModel = ((KeywordsFragment) fragment).viewModel;

        TextInputEditText editText = view.findViewById(R.id.input_word);

        MaterialButton saveButton = view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, but text made only of spaces still passes. Example:
                // typing "Casino" stores "casino" with the current blockType.
                if ( !editText.getText().toString().equals("") ){
                    viewModel.addKeyword( new Keyword( editText.getText().toString().toLowerCase(), blockType) );
                    // Hides the keyboard, then goes back through the activity. When
                    // KeywordsFragment opened this screen with addToBackStack, going back pops
                    // that entry and shows the list again.
                    hideKeyboard( view.getContext(), view);
                    getActivity().onBackPressed();
                }
            }
        });

        ImageButton blockTypeButton = view.findViewById(R.id.block_button);

        // The observer is tied to the view lifecycle. The toggle below only changes the view
        // model, and this observer is what updates blockType and the icon.
        viewModel.getCurrentBlockType().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer currentBlockType) {
                blockType = currentBlockType;
                setImageButtonBlockStatus(blockTypeButton, view);
            }
        });

        // Toggles between block type 1 (blocked) and 2 (lock)
        blockTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than PROTECTED, including the initial 0, switches the type to
                // PROTECTED.
                if ( blockType == BlockedType.PROTECTED) {
                    viewModel.setCurrentBlockType( BlockedType.BLOCKED );
                }
                else {
                    viewModel.setCurrentBlockType( BlockedType.PROTECTED );
                }
            }
        });
    }

    /**
     * Chooses the icon and background from blockType; any other value leaves the button as it was.
     */
    void setImageButtonBlockStatus(ImageButton button, View view) {
        Context context = view.getContext();

        switch (blockType) {
            case BlockedType.BLOCKED:
                button.setImageDrawable( context.getResources().getDrawable(R.drawable.ic_block_white_24dp) );
                button.setBackground( context.getResources().getDrawable(R.drawable.rounded_shape_red) );
                break;


            case BlockedType.PROTECTED:
                button.setImageDrawable( context.getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp) );
                button.setBackground( context.getResources().getDrawable(R.drawable.rounded_shape_yellow) );
                break;

        }
    }
}
