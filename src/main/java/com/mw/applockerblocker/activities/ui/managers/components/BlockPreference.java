package com.mw.applockerblocker.activities.ui.managers.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

/**
 * Shows a block state (0 free, 1 blocked, 2 protected) with the same icon and background pairs
 * as the app rows. A click hands the current state to the change listener; the shown state
 * changes only through setBlockType.
 */
public class BlockPreference extends Preference {

    private int blockType = BlockedType.FREE;
    private ImageView image;
    private OnLoadLisntener onLoadListener;
    private boolean isLoaded = false;

    public BlockPreference(Context context) {
        this(context, null);
    }

    public BlockPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_block_widget);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        image = (ImageView) holder.findViewById(R.id.block_type_image);
        showBlockType();
        // onLoad fires once only: each call attaches an observer that calls setBlockType.
        if (!isLoaded && onLoadListener != null) {
            isLoaded = true;
            onLoadListener.onLoad();
        }
    }

    @Override
    protected void onClick() {
        callChangeListener(blockType);
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
        showBlockType();
    }

    public void setOnLoadListener(OnLoadLisntener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    private void showBlockType() {
        if (image == null) return;
        if (blockType == BlockedType.BLOCKED) {
            image.setImageResource(R.drawable.ic_block_white_24dp);
            image.setBackgroundResource(R.drawable.rounded_shape_red);
        } else if (blockType == BlockedType.PROTECTED) {
            image.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            image.setBackgroundResource(R.drawable.rounded_shape_yellow);
        } else {
            image.setImageResource(R.drawable.ic_lock_open_white_24dp);
            image.setBackgroundResource(R.drawable.rounded_shape);
        }
    }

    public interface OnLoadLisntener {
        void onLoad();
    }
}
