package com.mw.applockerblocker.activities.ui.managers.manageNewApps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;

public class CategoriesFragment extends Fragment {

    boolean isGames = false;
    AbstractNewAppsViewModel viewModel;
    String Tag = "LockNBlock_CategoriesFragment";
    public CategoriesFragment() {
    }

    /**
     * The system recreates fragments with the empty constructor. After recreation, viewModel is
     * null and isGames is false.
     */
    @SuppressLint("ValidFragment")
    CategoriesFragment(boolean isGames, AbstractNewAppsViewModel viewModel) {
        this.isGames = isGames;
        this.viewModel = viewModel;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a view model no adapter is set, so the list stays empty.
        if (viewModel == null)
            return;
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.categories_list);
        // Changes to the adapter's items never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Each new view builds a new adapter, and each adapter adds another observer on the
        // activity.
        CategoriesAdapter adapter = new CategoriesAdapter(view.getContext(), viewModel, isGames);
        recyclerView.setAdapter(adapter);
    }
}
