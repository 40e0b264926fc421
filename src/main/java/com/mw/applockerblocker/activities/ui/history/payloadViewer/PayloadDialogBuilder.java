/*
 * Builds a dialog whose child view shows a history entry's payload, chosen by entry type. A
 * wrong-password payload is a one-character subtype followed by the attempt itself. Subtype 0 is
 * drawn as a read-only pattern grid and any other subtype as bold text. A photo payload is an
 * image file path, shown rotated to match its EXIF orientation. Empty payloads and other types add
 * no child view.
 */
package com.mw.applockerblocker.activities.ui.history.payloadViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.storage.classes.History;

import java.io.File;
import java.io.IOException;

public class PayloadDialogBuilder extends AbstractDialogBuilder {

    public PayloadDialogBuilder(Context context, int type, String payload){
        super(context);

        if(payload.isEmpty()){
            return;
        }

        if(type == History.WRONG_PASSWORD){
            // For "0" followed by a pattern string, subtype 0 selects the pattern view. For
            // "1secret", subtype 1 sends "secret" to the text view. Any first character other than
            // '0' leads to text.
            String subtype = "" + payload.charAt(0);
            payload = payload.substring(1);
            addChildView(getPasswordView(Character.getNumericValue(subtype.charAt(0)), payload));
        } else if(type == History.PHOTO){
            addChildView(getPhotoView(payload));
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees for View.setRotation. Normal, undefined and
     * mirrored orientations give 0, and any failure reading the tags also leaves 0.
     */
    public static int getCameraPhotoOrientation(String imagePath){
        int rotate = 0;
        try {
            ExifInterface exif = null;

            try {
                exif = new ExifInterface(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    private View getPasswordView(int type, String payload){
        if(type == 0) return getPatternLockView(payload);
        else return getTextView(payload);
    }

    private PatternLockView getPatternLockView(String payload){
        PatternLockView viewLock = new PatternLockView(context);
        // ViewGroup.LayoutParams sizes are in pixels, so the grid is a fixed 350 by 350 pixels.
        viewLock.setLayoutParams(new ViewGroup.LayoutParams(350, 350));
        // All three state colours are the same grey, so the replayed pattern looks the same in any
        // display mode.
        viewLock.setWrongStateColor(context.getResources().getColor(R.color.darkGrey));
        viewLock.setCorrectStateColor(context.getResources().getColor(R.color.darkGrey));
        viewLock.setNormalStateColor(context.getResources().getColor(R.color.darkGrey));
        // Decodes the stored string against this view's own grid, then disables input so the
        // pattern is display-only.
        viewLock.setPattern(PatternLockView.PatternViewMode.CORRECT, PatternLockUtils.stringToPattern(viewLock, payload));
        viewLock.setInputEnabled(false);
        return viewLock;
    }

    private View getPhotoView(String payload){
        ImageView imageView = new ImageView(context);
        File imgFile = new  File(payload);
        Bitmap photo = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageBitmap(photo);
        // The full bitmap is decoded as stored, and the rotation is applied on the view instead of
        // to the pixels; adjustViewBounds keeps the aspect ratio within the wrapped size.
        imageView.setRotation(getCameraPhotoOrientation(payload));
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    private TextView getTextView(String payload){
        TextView textView = new TextView(context);
        textView.setText(payload);
        // The single-argument setTextSize takes the size in scaled pixels, so 25 follows the
        // user's font-size setting.
        textView.setTextSize(25);
        textView.setGravity(4);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        return textView;
    }

    @Override
    public void show() {
        super.show();
    }
}
