package com.mw.applockerblocker.activities.ui.managers.manageConditions.geo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.GeoFence;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the places of a condition and hands them to the host activity on save. No map library
 * is served, so a place is entered as latitude, longitude and radius in metres.
 */
public class MapFragment extends Fragment {

    private ArrayList<GeoFence> geoFences = new ArrayList<>();
    private OnGeofencesSave onGeofencesSave;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static MapFragment newInstance(ArrayList<GeoFence> geoFences) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("geofences", geoFences);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnGeofencesSave) {
            onGeofencesSave = (OnGeofencesSave) context;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            for (GeoFence geoFence : (ArrayList<GeoFence>) getArguments().getSerializable("geofences")) {
                geoFences.add(new GeoFence(geoFence));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conditions_categories, menu);
        menu.findItem(R.id.action_save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (onGeofencesSave != null) onGeofencesSave.onGeofences(geoFences);
                getActivity().onBackPressed();
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextInputEditText latInput = view.findViewById(R.id.lat_input);
        TextInputEditText lngInput = view.findViewById(R.id.lng_input);
        TextInputEditText radiusInput = view.findViewById(R.id.radius_input);
        RecyclerView list = view.findViewById(R.id.geofences_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conditions_keywords, parent, false);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {};
                row.findViewById(R.id.remove_button).setOnClickListener(v -> {
                    geoFences.remove(holder.getAdapterPosition());
                    adapter.notifyItemRemoved(holder.getAdapterPosition());
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                GeoFence geoFence = geoFences.get(position);
                ((TextView) holder.itemView.findViewById(R.id.word_text)).setText(
                        geoFence.getLat() + ", " + geoFence.getLng() + " (" + geoFence.getRadius() + " m)");
            }

            @Override
            public int getItemCount() {
                return geoFences.size();
            }
        };
        list.setAdapter(adapter);
        view.findViewById(R.id.add_button).setOnClickListener(v -> {
            try {
                float radius = Float.parseFloat(radiusInput.getText().toString());
                if (radius <= 0) return;
                geoFences.add(new GeoFence(Double.parseDouble(latInput.getText().toString()),
                        Double.parseDouble(lngInput.getText().toString()), radius));
                adapter.notifyItemInserted(geoFences.size() - 1);
            } catch (NumberFormatException ignored) {
                // An empty or unreadable field adds no place.
            }
        });
    }

    public interface OnGeofencesSave {
        void onGeofences(List<GeoFence> geoFences);
    }
}
