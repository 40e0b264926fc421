/*
 * Shows each Conditions entry of a view model as a row with count chips, an on/off switch, and
 * remove and edit buttons. Rows come from the view model's observed conditions list. Switch and
 * remove taps write back through the view model and never edit the adapter's list directly, so a
 * change appears only when the list is published again. Edit taps go to an EditCondition listener
 * set by the host. Default categories are loaded once in the constructor and shared by every view
 * holder to compute the new-app and new-game counts.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.Utils;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Categories;
import com.mw.applockerblocker.viewModel.classes.Category;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.ArrayList;
import java.util.List;

class ConditionsAdapter extends RecyclerView.Adapter<ConditionsAdapter.ItemViewHolder> {
    private List<Conditions> conditionsList = new ArrayList<>();
    private int tagsType = Conditions.TagsType.WORDS;
    private Context context;
    private AbstractConditionsViewModel viewModel;
    /**
     * Loaded once in the constructor and handed by reference to every view holder created by
     * onCreateViewHolder.
     */
    List<Category> defaultCategories;

    private String Tag = "LockNBlock_ConditionsAdapter";

    EditCondition editConditionListener;
    /**
     * Receives the bound position of the row whose edit button was tapped; the adapter does
     * nothing else on an edit tap.
     */
    public interface EditCondition{
        void onEditClick(int position);
    }
    public void setEditConditionListener(EditCondition listener){
        this.editConditionListener = listener;
    }

    public ConditionsAdapter(Context context, LifecycleOwner lifecycleOwner, AbstractConditionsViewModel viewModel, int tagsType){
        this.context = context;
        this.viewModel = viewModel;
        this.tagsType = tagsType;

        // The list is observed only when the context is an AppCompatActivity, for as long as the
        // given lifecycle owner (the fragment's view) lives. With any other context the adapter
        // keeps its initial empty list and shows no rows.
        if (context instanceof AppCompatActivity) {

            viewModel.getConditions().observe(lifecycleOwner, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(List<Conditions> conditionsList) {
                    // The published list replaces the reference outright, and notifyDataSetChanged
                    // rebinds every row because no per-item diff is computed.
                    ConditionsAdapter.this.conditionsList = conditionsList;
                    notifyDataSetChanged();
                }
            });
        }

        // Runs whether or not the list is observed, so view holders always get a category list to
        // count against.
        defaultCategories = new Categories(context).getCategories();
    }

    @Override
    public int getItemCount() {
        return conditionsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final Conditions conditions = conditionsList.get(position);
        holder.bind(conditions, position);

        // Listeners are set again on every bind because holders are recycled; each closure
        // captures this bind's conditions object and position.
        holder.switchMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that leaves the switch matching the stored flag writes nothing.
                // Otherwise a copy carrying the new flag goes to the view model at this position,
                // and the row is redrawn when the observer delivers the updated list.
                if(holder.switchMaterial.isChecked() != conditions.getIsWorking()) {
                    Conditions updatedCondition = new Conditions(conditions, holder.switchMaterial.isChecked());
                    viewModel.setConditionsItem(updatedCondition, position);
                }
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row disappears only once the view model publishes the list without it.
                viewModel.removeCondition(position);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, edit taps are ignored.
                if(editConditionListener != null) {
                    editConditionListener.onEditClick(position);
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View conditionsView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conditions, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(conditionsView, defaultCategories);

        return itemViewHolder;
    }

    /**
     * Looks up every child view once per inflated row, so bind only sets text, visibility and
     * colours.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder  {

        View view;
        int position;
        Button removeButton;
        Button editButton;
        SwitchMaterial switchMaterial;
        List<Category> defaultCategories;


        Chip appsChip;
        ImageView blockImage;
        Chip newAppsChip;
        Chip newGamesChip;
        Chip timeChip;
        Chip daysChip;
        Chip bluetoothChip;
        Chip wifiChip;
        Chip geoChip;

        FrameLayout mainLayout;

        private String Tag = "LockNBlock_ConditionsViewHolder";

        public ItemViewHolder(@NonNull View itemView, List<Category> defaultCategories) {
            super(itemView);

            this.view = itemView;
            this.defaultCategories = defaultCategories;

            removeButton = (Button) itemView.findViewById(R.id.remove_button);
            editButton = (Button) itemView.findViewById(R.id.edit_button);
            appsChip = itemView.findViewById(R.id.chip_apps);
            newAppsChip = itemView.findViewById(R.id.chip_new_apps);
            newGamesChip = itemView.findViewById(R.id.chip_new_games);
            timeChip = itemView.findViewById(R.id.chip_time);
            daysChip = itemView.findViewById(R.id.chip_days);
            bluetoothChip = itemView.findViewById(R.id.chip_bluetooth);
            wifiChip = itemView.findViewById(R.id.chip_wifi);
            geoChip = itemView.findViewById(R.id.chip_geo);
            switchMaterial = itemView.findViewById(R.id.is_working_switcher);
            blockImage = itemView.findViewById(R.id.block_image);


            mainLayout = itemView.findViewById(R.id.main_layout);
        }

        /**
         * Each chip shows the size of its list. For example, 3 tags and no days give an apps chip
         * of "3" and a hidden days chip. Only the days, time, Bluetooth, Wi-Fi and geofence chips
         * can be hidden; the apps, new-app and new-game chips stay as laid out.
         */
        void bind(final Conditions conditions, int position){
            this.position = position;

            appsChip.setText(String.valueOf(conditions.getTags().size()));
            daysChip.setText(String.valueOf(conditions.getDays().size()));
            bluetoothChip.setText(String.valueOf(conditions.getBluetooth().size()));
            wifiChip.setText(String.valueOf(conditions.getWifi().size()));
            geoChip.setText(String.valueOf(conditions.getGeoFences().size()));
            timeChip.setText(String.valueOf(conditions.getTimes().size()));

            switchMaterial.setChecked(conditions.getIsWorking());


            // Visibility is set in both directions because a recycled holder keeps whatever the
            // previous row left.
            if(conditions.getDays().size() == 0) daysChip.setVisibility(View.GONE); else daysChip.setVisibility(View.VISIBLE);
            if(conditions.getTimes().size() == 0) timeChip.setVisibility(View.GONE); else timeChip.setVisibility(View.VISIBLE);
            if(conditions.getBluetooth().size() == 0) bluetoothChip.setVisibility(View.GONE); else bluetoothChip.setVisibility(View.VISIBLE);
            if(conditions.getWifi().size() == 0) wifiChip.setVisibility(View.GONE); else wifiChip.setVisibility(View.VISIBLE);
            if(conditions.getGeoFences().size() == 0) geoChip.setVisibility(View.GONE); else geoChip.setVisibility(View.VISIBLE);

            // The same helper gives two counts from the condition's categories against the shared
            // defaults: the false flag feeds the new-apps chip and the true flag feeds the
            // new-games chip.
            int newAppsCount = Utils.getAffectedCategoriesCount(conditions.getCategories(), defaultCategories, false);
            int newGames = Utils.getAffectedCategoriesCount(conditions.getCategories(), defaultCategories, true);


            // When the all flag is set, the chip_all string replaces the number, even though the
            // count was still computed.
            if(conditions.isAllNewApps()) newAppsChip.setText(view.getContext().getString(R.string.chip_all));
            else newAppsChip.setText(String.valueOf(newAppsCount));

            if(conditions.isAllNewGames()) newGamesChip.setText(view.getContext().getString(R.string.chip_all));
            else newGamesChip.setText(String.valueOf(newGames));


            setImageBlockStatus(conditions.getBlockedType());

            // Both branches set a colour so a recycled row never keeps the previous row's
            // background.
            if(conditions.isActive()){
                mainLayout.setBackgroundColor(view.getContext().getResources().getColor(R.color.veryLightGreen));
            }
            else{
                mainLayout.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
            }
        }

        // 1 = blocked (red), 2 = locked (yellow); other values leave the image unchanged
        void setImageBlockStatus(int blockStatus){
            Context context = view.getContext();
            // The icon and its rounded background are always changed together, so they match the
            // same blocked type.
            switch (blockStatus) {
                case BlockedType.PROTECTED:
                    blockImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp));
                    blockImage.setBackground(context.getResources().getDrawable(R.drawable.rounded_shape_yellow));
                    break;
                case BlockedType.BLOCKED:
                    blockImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_block_white_24dp));
                    blockImage.setBackground(context.getResources().getDrawable(R.drawable.rounded_shape_red));
                    break;
            }
        }

        interface OnIsWorkingChanged{
            void onChanged(boolean isChecked, int position);
        }
    }

}
