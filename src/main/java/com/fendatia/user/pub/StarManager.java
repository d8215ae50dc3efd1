/*
 * Fills a LinearLayout with a five-star rating row once the layout has been measured. The stars
 * are square and sized from the layout's height, so the work runs inside a global-layout callback.
 * That callback fires only while the layout has no children, and it removes itself after adding
 * the stars. Each created ImageView is appended to the caller's list in display order, and the
 * passed listener is notified at the end.
 */
package com.fendatia.user.pub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendatia.user.R;
import com.tools.PictureUtil;

import java.util.ArrayList;

public class StarManager {
    private AddSuccessListener addSuccessListener;
    /**
     * The callback invoked is this parameter; the field set through setAddSuccessListener is not
     * read here.
     */
    public void addStar(final Context context, final LinearLayout layout, final int num, final ArrayList<ImageView> list, AddSuccessListener addSuccessListener, final boolean isBig){
        ViewTreeObserver vto=layout.getViewTreeObserver();
        // Clearing the views first lets the childCount check in the callback pass on the next
        // layout.
        layout.removeAllViews();
        ViewTreeObserver.OnGlobalLayoutListener listener=new ViewTreeObserver.OnGlobalLayoutListener() {
            Bitmap star_true;
            Bitmap star;
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // After the stars are added the layout has children, so any later layout pass does
                // nothing.
                if(layout.getChildCount()==0){
                    int height=layout.getHeight();
                    // Each star is a square whose side equals the layout height, which is only
                    // known after measurement.
                    int width=height;
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,height);
                    if(isBig) {
                        star_true = PictureUtil.readBitMap(context, R.drawable.star_full_big);
                        star = PictureUtil.readBitMap(context, R.drawable.star_empty_big);
                    }else{
                        star_true = PictureUtil.readBitMap(context, R.drawable.star_full);
                        star = PictureUtil.readBitMap(context, R.drawable.star_empty);
                    }
                    // Values above 5 are clamped. Example: num 3 gives three full stars followed
                    // by two empty ones.
                    int number=num;
                    if(number>5){
                        Log.i("MM","add star number is big then 5");
                        number=5;
                    }
                    for(int i=0;i<number;i++){
                        ImageView view=new ImageView(context);
                        view.setLayoutParams(params);
                        view.setImageBitmap(star_true);
                        layout.addView(view);
                        // The list is appended to, never cleared, so repeated calls with the same
                        // list accumulate views.
                        list.add(view);
                    }
                    for(int i=0;i<5-number;i++){
                        ImageView view=new ImageView(context);
                        view.setLayoutParams(params);
                        view.setImageBitmap(star);
                        layout.addView(view);
                        list.add(view);
                    }
                    if(addSuccessListener!=null)
                        addSuccessListener.addSuccess();

                    // Detaching the listener limits the work to a single pass.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        vto.addOnGlobalLayoutListener(listener);

    }

    public void setAddSuccessListener(AddSuccessListener addSuccessListener){
        this.addSuccessListener=addSuccessListener;
    }
    public interface AddSuccessListener{
        void addSuccess();
    }
}
