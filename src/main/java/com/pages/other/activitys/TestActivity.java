/*
 * Shows a layout for trying out custom widgets, looks up a BLArrow and a BLDownload in it, and
 * starts the download view's animation when a button is clicked.
 */
package com.pages.other.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLArrow;
import com.widget.view.BLDownload;

public class TestActivity extends Activity {
	int initialValue = 1,startValue = 0;
	BLArrow arrow;
	BLDownload download;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_test_xml);
        arrow = (BLArrow) findViewById(R.id.arrow);
        download = (BLDownload) findViewById(R.id.download);
    }

    /**
     * The public method that takes a View matches the form a layout onClick attribute calls;
     * download is set in onCreate.
     */
    public void onButtonClick(View v){
        download.startAnimation();
    }

    public void onButtonClick2(View v){
    }
}
