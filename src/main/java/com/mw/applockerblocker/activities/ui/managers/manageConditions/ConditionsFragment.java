/*
 * Screen listing the conditions held by one view model, with an add button, per-row editing, a
 * toolbar on/off switch and a one-time tutorial. The view model's class travels in the fragment
 * arguments and is resolved in onCreate. The adapter, the empty-state toggle and the menu switch
 * then all observe that view model with the view's lifecycle owner. Adding and editing both open
 * ConditionsItemActivity with the view model class and a position. onCreate must have set
 * viewModel before onViewCreated and onCreateOptionsMenu use it.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.tutorial.ViewTutorial;
import com.mw.applockerblocker.activities.ui.tutorial.Walkthrough;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.ArrayList;

public class ConditionsFragment extends Fragment{

    FloatingActionButton addButton;
    RecyclerView recyclerView;
    /**
     * Replaced by the view model's own type in onCreate; it chooses which tutorial message is
     * shown.
     */
    int tagsType = Conditions.TagsType.APPS;
    AbstractConditionsViewModel viewModel;

    String Tag = "LockNBlock_ConditionsFragment";

    public ConditionsFragment() {}

    /**
     * The add path sends -1 as the position, while the edit path below sends the tapped row's
     * index.
     */
    private void goToConditionsItem(){
        Intent goToConditionsItemIntent = new Intent(getActivity(), ConditionsItemActivity.class);

        Bundle b = new Bundle();
        // Only the view model's Class object goes into the bundle, since a Class is Serializable;
        // the instance itself is not passed.
        b.putSerializable("viewModel", viewModel.getClass());
        b.putInt("position", -1);
        goToConditionsItemIntent.putExtras(b);

        getActivity().startActivity(goToConditionsItemIntent);
    }

    private void goToConditionsItem(int position){
        Intent goToConditionsItemIntent = new Intent(getActivity(), ConditionsItemActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("viewModel", viewModel.getClass());
        b.putInt("position", position);
        goToConditionsItemIntent.putExtras(b);

        getActivity().startActivity(goToConditionsItemIntent);
    }

    /**
     * The Class is stored under the same "viewModel" key that onCreate reads back.
     */
    public static ConditionsFragment newInstance(Class<AbstractConditionsViewModel> viewModelClass) {
        ConditionsFragment fragment = new ConditionsFragment();

        Bundle args = new Bundle();
        args.putSerializable("viewModel", viewModelClass);

        fragment.setArguments(args);

        return fragment;
    }

    private void tryStartTutorial() {
        try{
            SharedPreferences pref = getActivity().getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);

            // The key "conditions" does not depend on tagsType, so one walkthrough covers every
            // view model shown by this fragment.
            if(pref.getBoolean("conditions", false) == false) {

                SharedPreferences.Editor editor = pref.edit();
                // The flag is written before the walkthrough starts, so a failure while showing it
                // still counts it as shown.
                editor.putBoolean("conditions", true);
                editor.apply();

                ArrayList<ViewTutorial> viewTutorials = new ArrayList<>();

                String message;

                if(tagsType == Conditions.TagsType.APPS){
                    message = getString(R.string.spotlight_conditions_description);
                }
                else{
                    message = getString(R.string.spotlight_conditions_keywords_description);
                }

                viewTutorials.add(new ViewTutorial(addButton, getString(R.string.spotlight_conditions_title),
                        message , 30));

                Walkthrough walkthrough = new Walkthrough(viewTutorials, getActivity());
                walkthrough.start();
            }
        }
        catch (Exception error){
            Log.i(Tag, error.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // ViewModelProvider(this) scopes the instance to this fragment, and the raw Class cast
            // is needed because the argument comes back as a Serializable. With no arguments,
            // viewModel stays null.
            viewModel = (AbstractConditionsViewModel) new ViewModelProvider(this).get((Class)getArguments().getSerializable("viewModel"));
            tagsType = viewModel.getTagsType();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.switcher_menu, menu);

        MenuItem item = menu.findItem(R.id.switcher);
        // Replaces the menu item with the switch layout, from which the actual switch is then
        // looked up.
        item.setActionView(R.layout.tab_working_switch);

        SwitchMaterial switcher = (SwitchMaterial) item.getActionView().findViewById(R.id.tab_switch);

        // The observer is bound to the view's lifecycle, and the previous menu's one is dropped
        // first. The switch is updated only on a difference. A change made here also fires the
        // listener below, which writes the same value back to the view model.
        viewModel.getIsWorking().removeObservers(getViewLifecycleOwner());
        viewModel.getIsWorking().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(switcher.isChecked() != isWorking) {
                    switcher.setChecked(isWorking);
                }
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every change, including the programmatic ones made by the observer
                // above.
                viewModel.setIsWorking(isChecked);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conditions, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout noConditionsView = (LinearLayout) view.findViewById(R.id.no_conditions_layout);

        addButton = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.conditions_list);

        // Tells RecyclerView that item changes never alter its own size, so it can skip relayout
        // of itself.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        if(viewModel != null) {
            // The activity, not the view's context, is passed because the adapter checks its
            // context's type before subscribing to the list.
            ConditionsAdapter adapter = new ConditionsAdapter(getActivity(), getViewLifecycleOwner(), viewModel, tagsType);
            recyclerView.setAdapter(adapter);

            adapter.setEditConditionListener(new ConditionsAdapter.EditCondition() {
                @Override
                public void onEditClick(int position) {
                    goToConditionsItem(position);
                }
            });
        }

        // A count of 0 swaps the list for the placeholder layout. For example, removing the last
        // row publishes 0 and shows the no-conditions view.
        viewModel.getConditionsCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer conditionsCount) {
                if(conditionsCount == 0) {
                    noConditionsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    noConditionsView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToConditionsItem();
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Called whenever this fragment's menu is shown or hidden; the stored preference flag
        // keeps the walkthrough to a single run.
        if(menuVisible) {
            tryStartTutorial();
        }
    }

}
