/*
 * Fills a ListView with twenty generated CharEntry rows through ItemAdapter and places a
 * MyGridView above them as a header of five fixed-width cells.
 */
package com.wc.myacharengine.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.wc.myacharengine.adapter.ItemAdapter;
import com.wc.myacharengine.model.CharEntry;
import com.wc.myacharengine.view.MyGridView;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.List;

public class ACharEngineActivity extends Activity {
	
	private ItemAdapter adapter;
	private MyGridView gridHeader;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.lv);
		
		gridHeader = new MyGridView(this);
		adapter = new ItemAdapter(this);

		List<CharEntry> entries = new ArrayList<CharEntry>();
		// The loop index is appended to each of the four strings, so the twenty rows differ by 0
		// to 19.
		for (int i = 0; i < 20; i++) {
			CharEntry entry = new CharEntry("\ufffd\u01ba\ufffd\ufffd\u02bb--" + i,
					"\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--" + i, "\ufffd\u2eea\u00b7" + i + "\ufffd\ufffd",
					"\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd" + i + "\ufffd\ufffd");
			entries.add(entry);
		}
		adapter.setItems(entries);

		gridHeader.setMinimumHeight(50);
		// resetCells clears the header's cells and sets its colour before the five addCell calls.
		// The widths 60 + 200 + 200 + 200 + 400 add up to 1060 px, drawn left to right.
		gridHeader.resetCells(Color.parseColor("#e5e5e5"));
		gridHeader.addCell("\ufffd\ufffd\ufffd", 60);
		gridHeader.addCell("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 200);
		gridHeader.addCell("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 200);
		gridHeader.addCell("\ufffd\u00b7\ufffd\ufffd\u0635\ufffd", 200);
		gridHeader.addCell("\ufffd\ufffd\ufffd\ufffd", 400);

		// The header is added before the adapter is set; it sits above the adapter's rows and is
		// not counted by getCount.
		listView.addHeaderView(gridHeader);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
