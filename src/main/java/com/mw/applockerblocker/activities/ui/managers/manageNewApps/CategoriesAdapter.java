/*
 * Shows the view model's filtered category list as rows, each with a name, an icon found by name
 * among the app's drawables, and a lock button drawn from the category's blocked type. The
 * constructor subscribes to the live list and passes the games flag to the view model. Each
 * emitted list replaces the current one and every row is rebound. Tapping a row sends that
 * category's key and current blocked type to the view model, and the row only changes after the
 * list is emitted again.
 */
package com.mw.applockerblocker.activities.ui.managers.manageNewApps;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Category;

import java.util.ArrayList;
import java.util.List;

class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ItemViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until the first emission, and stays 0 if the context
     * is not an AppCompatActivity.
     */
    private List<Category> categoriesList = new ArrayList<>();
    private String Tag = "LockNBlock_ManageAppsAdapter";
    private Context context;
    private AbstractNewAppsViewModel viewModel;

    public CategoriesAdapter(Context context, LifecycleOwner owner, AbstractNewAppsViewModel viewModel, boolean isGames) {
        this.context = context;
        this.viewModel = viewModel;
        // The observer is attached only when the context is an AppCompatActivity. Any other
        // context leaves the list empty. It is tied to the given owner's lifecycle.
        if (context instanceof AppCompatActivity) {
            viewModel.getFilteredCategoriesList().observe(owner, new Observer<List<Category>>() {
                @Override
                public void onChanged(List<Category> categories) {
                    // The emitted list is held directly, and all rows are redrawn because no
                    // per-item diff is computed.
                    categoriesList = categories;
                    notifyDataSetChanged();
                }
            });
        }

        // Tells the view model whether this adapter lists games (true) or apps (false), as chosen
        // by the fragment.
        viewModel.setQueryIsGames(isGames);
    }

    @Override
    public int getItemCount(){
        return categoriesList.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        //category to add to holder
        final Category cat = categoriesList.get(position);

        //binds view holder solely on category to add
        holder.bind(cat, position);

        //the action which occurs on touch of a specific row
        holder.view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Uses the category captured when this row was bound. The button icon is not
                // touched here; it only changes when the observed list emits and bind runs again.
                viewModel.changeBlockedType(cat.getKey(), cat.getBlockedType());
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Uses false for attachToRoot because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Looks up the row's child views once, so bind only has to set values on them.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        private String Tag = "LockNBlock_ManageAppsViewHolder";
        TextView nameView;
        ImageButton blockButtonView;
        ImageView iconView;

        View view;

        int position; // holder position

        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
            this.blockButtonView = (ImageButton) view.findViewById(R.id.block_button);
            this.nameView = (TextView) view.findViewById(R.id.category_name);
            this.iconView = (ImageView)view.findViewById(R.id.category_icon);
        }

        /**
         * Called again each time a recycled holder is reused, so everything shown must be set
         * here.
         */
        void bind(Category category, int position) {
            // add to view holder category and its position
            this.position = position;
            setImageButtonBlockStatus(category);

            Context context = view.getContext();

            // With a null name, the text and icon are left untouched, so a recycled holder keeps
            // the values of the category it showed before.
            if(category.getName() != null) {
                //adds name to view holder and the system icon picture
                nameView.setText(category.getName());
                try {
                    // getIdentifier returns 0 when no drawable has that name. Any exception is
                    // only logged, and the icon is left as it was.
                    int resourceId = context.getResources().getIdentifier(category.getIconName(), "drawable",
                            context.getPackageName());
                    iconView.setImageResource(resourceId);
                }
                catch (Exception e) {
                    Log.i("LockNBlock_ManageItem", e.toString());
                }
            }
        }

        void setImageButtonBlockStatus(Category category){
            Context context = view.getContext();
            // Only the three listed types change the button. Any other value leaves the icon and
            // background from the holder's previous bind.
            switch(category.getBlockedType())
            {
                case BlockedType.FREE: //unblocked
                    blockButtonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_open_white_24dp));
                    blockButtonView.setBackground(context.getResources().getDrawable((R.drawable.rounded_shape)));
                    break;
                case BlockedType.BLOCKED: //blocked
                    blockButtonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_block_white_24dp));
                    blockButtonView.setBackground(context.getResources().getDrawable((R.drawable.rounded_shape_red)));
                    break;
                case BlockedType.PROTECTED: //locked
                    blockButtonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp));
                    blockButtonView.setBackground(context.getResources().getDrawable((R.drawable.rounded_shape_yellow)));
                    break;
            }
        }
    }

}
