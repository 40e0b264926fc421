/*
 * Hosts the keyword list screen: a searchable RecyclerView, an empty-state panel, an on/off switch
 * in the toolbar and a button that opens AddWordsFragment. onCreate builds a KeywordsViewModel
 * from the class passed to newInstance. The same instance is handed to the adapter and to
 * AddWordsFragment. Search text, the switch and the list all go through it: queries set its
 * filter, the switch writes and observes getIsWorking, and the list and empty state follow its
 * filtered list and keyword count. Without arguments, viewModel stays null, and the query and
 * switch wiring, the adapter and the count observer are all skipped.
 */
package com.mw.applockerblocker.activities.ui.managers.manageKeywords;

import android.app.SearchManager;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;

public class KeywordsFragment extends androidx.fragment.app.Fragment {
    final String Tag = "LockNBlock_AppsActivity";
    /**
     * Set only in onCreate, and only when arguments are present. AddWordsFragment reads this field
     * directly when it has to find the view model again.
     */
    KeywordsViewModel viewModel;

    RecyclerView recyclerView;

    /**
     * Replaces the activity's main container with AddWordsFragment and adds the change to the back
     * stack, so going back returns to this list with the same view model.
     */
    private void goToAddWordsFragment() {
        Fragment findThisFragment =  new AddWordsFragment(viewModel);

        androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.main_container, findThisFragment, "findThisFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Stores the view model class, not an instance, in the arguments (Class is Serializable), so
     * onCreate can obtain the view model again after the fragment is recreated.
     */
    public static KeywordsFragment newInstance(Class<KeywordsViewModel> viewModel) {
        KeywordsFragment fragment = new KeywordsFragment();
        Bundle args = new Bundle();
        args.putSerializable("viewModel", viewModel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // A ViewModelProvider scoped to this fragment returns the same instance across
            // configuration changes for as long as this fragment exists.
            viewModel = (KeywordsViewModel) new ViewModelProvider(this).get( (Class) getArguments().getSerializable("viewModel") );
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_keywords, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // With no view model, the method stops here: the search field and switch are shown but
        // nothing is wired to them, and super.onCreateOptionsMenu is not reached.
        if (viewModel == null)
            return;

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke updates the filter. Returning false leaves the default handling
                // to the SearchView.
                viewModel.setQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.setQuery(query);
                return false;
            }
        });


        MenuItem item = menu.findItem(R.id.switcher);
        // The switch layout is set as the action view in code, so each time the menu is created, a
        // new switch is built.
        item.setActionView(R.layout.tab_working_switch);
        View view = item.getActionView();

        SwitchMaterial switcher = view.findViewById(R.id.tab_switch);
        // The menu can be created more than once. Clearing the view-lifecycle observers first
        // keeps an earlier pass's observer, bound to an old switch, from also running.
        viewModel.getIsWorking().removeObservers(getViewLifecycleOwner());
        viewModel.getIsWorking().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                // When the user flips the switch, setIsWorking comes back through this observer
                // with the same value, and this check skips setChecked.
                if (switcher.isChecked() != isWorking) {
                    switcher.setChecked(isWorking);
                }
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.setIsWorking( isChecked );
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keywords, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout emptyView = view.findViewById(R.id.no_keywords_layout);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.keywords_list);
        ImageView noWordsImage = view.findViewById(R.id.no_words_image);

        ColorMatrix matrix=new ColorMatrix();
        // Saturation 0 turns the empty-state image greyscale.
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter=new ColorMatrixColorFilter(matrix);
        noWordsImage.setColorFilter(filter);

        // Declares that changes to the list's content don't change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (viewModel != null) {
            // The adapter is given the activity and the view's lifecycle, which its list observer
            // goes with.
            KeywordsAdapter adapter = new KeywordsAdapter(getActivity(), getViewLifecycleOwner(), viewModel);
            recyclerView.setAdapter(adapter);
        }

        if (viewModel != null) viewModel.getKeywordsCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // A count of 0 shows the empty panel and hides the list; any other count does the
                // reverse.
                if (count == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddWordsFragment();
            }
        });
    }
}
