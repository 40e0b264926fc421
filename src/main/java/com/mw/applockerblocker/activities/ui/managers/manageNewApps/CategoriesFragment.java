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
     * The system recreates fragments with the empty constructor. isGames is kept in the arguments,
     * and the view model is then taken back from NewAppsFragment, which it is scoped to.
     */
    @SuppressLint("ValidFragment")
    CategoriesFragment(boolean isGames, AbstractNewAppsViewModel viewModel) {
        this.isGames = isGames;
        this.viewModel = viewModel;
        Bundle args = new Bundle();
        args.putBoolean("isGames", isGames);
        setArguments(args);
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
        if (viewModel == null && getArguments() != null) {
            isGames = getArguments().getBoolean("isGames");
            for (Fragment fragment : getParentFragmentManager().getFragments())
                if (fragment instanceof NewAppsFragment) viewModel = ((NewAppsFragment) fragment).viewModel;
        }
        // Without a view model no adapter is set, so the list stays empty.
        if (viewModel == null)
            return;
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.categories_list);
        // Changes to the adapter's items never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Each new view builds a new adapter, whose observer goes with the view.
        CategoriesAdapter adapter = new CategoriesAdapter(view.getContext(), getViewLifecycleOwner(), viewModel, isGames);
        recyclerView.setAdapter(adapter);
    }
}
