/*
 * Lets the user pick categories to block, limited to games or to other categories by the isGames
 * argument. onCreate reads the starting keys and the flag. onViewCreated builds the list at once
 * from Categories and hands it to a CategoriesAdapter. The save menu item passes the selected keys
 * to the host activity's OnCategoriesSave callback and then navigates back. There is no background
 * load or search here, so the loading view is hidden straight away.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.categories;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Categories;
import com.mw.applockerblocker.viewModel.classes.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {

    OnCategoriesSave onCategoriesSave;
    CategoriesAdapter mAdapter;
    /**
     * Category keys that start out checked; onCreate replaces them with the "cats" argument.
     */
    private ArrayList<String> selectedCategories = new ArrayList<>();
    private boolean isGames = false;
    private String Tag = "LockNBlock_CategoriesFragment";

    /**
     * Builds a new Category for each known category, copying its fields and setting BLOCKED when
     * its key is in selectedCategories, otherwise FREE. Games and non-games are both returned; the
     * adapter does the filtering.
     */
    private List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        List<Category> alCategories = new Categories(getActivity().getApplication()).getCategories();
        for (Category category : alCategories) {
            int blocked = BlockedType.FREE;
            for (String cat : selectedCategories) {
                if (cat.equals(category.getKey())) {
                    blocked = BlockedType.BLOCKED;
                }
            }
            categories.add(new Category(category.getName(), category.getKey(), category.isGame(), category.getIconName(), blocked));
        }
        return categories;
    }

    /**
     * Keys are stored under "cats" and the flag under "isGames", the names onCreate reads back.
     */
    public static CategoriesFragment newInstance(ArrayList<String> cats, boolean isGames) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("cats", cats);
        args.putBoolean("isGames", isGames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements OnCategoriesSave receives the result; otherwise save does
        // nothing.
        if (context instanceof OnCategoriesSave) {
            onCategoriesSave = (OnCategoriesSave) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            selectedCategories = getArguments().getStringArrayList("cats");
            isGames = getArguments().getBoolean("isGames");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conditions_categories, menu);

        MenuItem menuItemSave = menu.findItem(R.id.action_save);

        menuItemSave.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (onCategoriesSave != null) {
                    // Includes selected categories of both kinds, not only the rows shown.
                    onCategoriesSave.onCategories(mAdapter.getCategories());
                    getActivity().onBackPressed();
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conditions_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is ready synchronously, so the loader is hidden and the RecyclerView shown
        // right away.
        LinearLayout loader = view.findViewById(R.id.loading_container);
        RecyclerView recyclerView = view.findViewById(R.id.apps_list);
        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mAdapter = new CategoriesAdapter(view.getContext(), getCategories(), isGames);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Implemented by the host activity to receive the selected category keys.
     */
    public interface OnCategoriesSave {
        void onCategories(List<String> categories);
    }
}
