/*
 * Full-screen viewer activity that shows one picture at a time in an ImageSwitcher, above a
 * horizontal strip of thumbnails. The picture list comes from the static UiUtils.objects, which
 * PicAdapter fills before starting this activity. Entry 0 of that list is skipped, so strip
 * position n maps to list index n + 1. Selecting a strip item decodes that picture from disk and
 * shows it. A horizontal fling installs slide animations and moves the strip selection one step,
 * which leads on to onItemSelected.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MyImageSwitcher extends Activity implements GestureDetector.OnGestureListener,
        AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    private ImageSwitcher imageSwitcher;
    private Gallery gallery;
    private GestureDetector gestureDetector;
    /**
     * The same list object that PicAdapter builds. Index 0 holds its camera entry, which the strip
     * leaves out.
     */
    private ArrayList<Object> items;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The activity depends on the caller setting UiUtils.objects before starting it.
        items = UiUtils.objects;
        selectedIndex = 1;

        imageSwitcher = new ImageSwitcher(this);
        // ImageSwitcher calls makeView through this factory to build the child views it alternates
        // between.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageSwitcher.setLayoutParams(layoutParams);

        gallery = new Gallery(this);
        gallery.setAdapter(new GalleryAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // The strip is 60dp high and pinned to the bottom. It is added after the full-size
        // switcher, so it draws over the lower part of the picture.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 60.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gallery.setLayoutParams(layoutParams);
        gallery.setBackgroundColor(0x55000000);
        gallery.setGravity(Gravity.CENTER_VERTICAL);
        gallery.setSpacing(UiUtils.dpToPx(this, 16.0F));

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(imageSwitcher);
        layout.addView(gallery);

        // The detector passes touches from onTouchEvent to the OnGestureListener methods below; of
        // these, only onFling acts.
        gestureDetector = new GestureDetector(this, this);

        setContentView(layout);
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(this);
        // The black background fills the bars that FIT_CENTER leaves around pictures whose shape
        // differs from the screen.
        view.setBackgroundColor(0xff000000);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Animations are cleared before every image change made here.
        imageSwitcher.setInAnimation(null);
        imageSwitcher.setOutAnimation(null);

        // Strip position n reads list index n + 1, which matches GalleryAdapter.getCount being one
        // less than the list size.
        PicItem picItem = (PicItem)items.get(position + 1);
        String path = picItem.path;
        // A path with no slash is treated as a bare name and resolved against the app's private
        // files directory. Otherwise the stored path is used as it is.
        if (!picItem.path.contains("/")) {
            String fileDir = getApplicationContext().getFilesDir().getAbsolutePath();
            Bitmap bitmap = UiUtils.decodeFileScaled(new File(fileDir + "/" + picItem.name), 0);
            imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            Bitmap bitmap = UiUtils.decodeFileScaled(new File(path), 0);
            imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the child views do not consume reach the activity and go through the gesture
        // detector.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The threshold is 120 pixels of horizontal travel. Example: a start x of 400 and an end x
        // of 250 differ by 150, so the swipe goes left and selects the next item.
        if (e1.getX() - e2.getX() > 120) {
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in_viewswitcher));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out_viewswitcher));
            int position = gallery.getSelectedItemPosition();
            // Bounds checks keep the selection inside the strip; a fling past either end changes
            // nothing but the animations.
            if (position < gallery.getCount() - 1) {
                gallery.setSelection(position + 1);
            }
        } else if (e1.getX() - e2.getX() < -120) {
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in_viewswitcher));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out_viewswitcher));
            int position = gallery.getSelectedItemPosition();
            if (position > 0) {
                gallery.setSelection(position - 1);
            }
        }
        // The fling is reported as handled whether or not it passed the threshold.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Strip adapter over the same items list, shifted by one. Each call builds a new ImageView,
     * and convertView is ignored.
     */
    public final class GalleryAdapter extends BaseAdapter {
        private Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            // One fewer than the list, because list index 0 has no strip position.
            return items.size() - 1;
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position, not the PicItem.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            // A remote item whose thumbnail is still null shows an empty cell here.
            imageView.setImageBitmap(((PicItem)items.get(position + 1)).thumbnail);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
    }

}
