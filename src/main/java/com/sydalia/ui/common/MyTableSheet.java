/*
 * Shows an editable list of port rules, one comma-separated string per entry in rows, with an
 * "xx-kk" placeholder at the end that appears as an add button while the list is not full.
 * SheetAdapter picks one of three row layouts for each position from mode and fulled. It builds or
 * recycles row views through holder objects kept as view tags, and binds click and long-press
 * handlers that open a PortRuleDialog. Dialog input is checked, joined back into a comma string,
 * and written into rows by addRow or by replacing the entry in place, then the adapter is
 * notified. mode and fulled are read on every getView, so changes to them show at the next
 * notifyDataSetChanged.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.PortRuleDialog;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

import n2018.util.ScreenInfo;

public class MyTableSheet extends ListView {
	/**
	 * The constructor keeps the caller's list itself, so every add, edit or delete here also
	 * changes the caller's list.
	 */
	public ArrayList<String> rows; // each line is "xxx,yyy,zzz", "xx-kk" marks the add row
	int capacity;
	int mode = 0; // 0 is port filter, 1 is port forward
	/**
	 * True once the placeholder has been dropped because the row cap was reached; while true no
	 * position is the add row, and a delete puts the placeholder back.
	 */
	boolean fulled = false; // is full
	/**
	 * These three values are also what getItemViewType returns, so they must stay in the range 0
	 * to getViewTypeCount() - 1.
	 */
	final int typeAddRow = 0; //the + button type
	final int typeSingleRow = 1; // start port + end port
	final int typeDoubleRow = 2; // name + mac + local port + wan port
	/**
	 * Used by addFormField for both the label and the value text of every field.
	 */
	float textSize = 16;
	int textColor = Color.BLACK;
	SheetAdapter adapter;
	Context context;
	
	/**
	 * Keeps the views of a two-field row so that a recycled row is bound without looking its
	 * children up again; filled by createPairRow and stored as the row's tag.
	 */
	public final class PairRowHolder {
		public TextView firstText;
		public TextView secondText;
		public Button deleteButton;
		public ViewGroup rowView;
	}
	
	/**
	 * Same role as PairRowHolder for the four-field forward rule row, filled by createQuadRow.
	 */
	public final class QuadRowHolder {
		public TextView firstText;
		public TextView secondText;
		public TextView thirdText;
		public TextView fourthText;
		public Button deleteButton;
		public ViewGroup rowView;
	}
	
	public final class AddRowHolder {
		public Button addButton;
	}
	
	/**
	 * MyTableSheet
	 * @param context
	 * @param capacity rows capacity to shown
	 * @param rows data to show
	 */
	public MyTableSheet(Context context, int capacity, ArrayList<String> rows) {
		super(context);
		this.context = context;
		this.capacity = capacity;
		this.rows = rows;
		// The adapter reads rows directly, so rows must be assigned before initAdapter; fulled
		// starts false, so the last entry is treated as the add row until refreshRows runs.
		initAdapter();
	}
	
	public final void initAdapter() {
		adapter = new SheetAdapter();
        setAdapter(adapter);
	}
	
	public final void refreshRows() {
		// rows loaded up to the capacity have no placeholder, and are full
		fulled = !rows.contains("xx-kk");
		adapter.notifyDataSetChanged();
	}
	
	public final class SheetAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			// The placeholder counts as a row, so the add button takes a list position of its own.
			return rows.size();
		}

		@Override
		public final Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getItemViewType(int position) {
			// Example: mode 0, not full, rows ["80,90", "xx-kk"] gives count 2, so position 1
			// becomes typeAddRow and position 0 becomes typeSingleRow; once fulled is set, every
			// position is a data row of the mode's type.
			int count = getCount();
			int type = typeSingleRow;
			if (fulled) {
				if (mode == 0) {
					type = typeSingleRow;
				}
				else {
					type = typeDoubleRow;
				}
			}
			else {
				if (position + 1 == count) {
					type = typeAddRow;
				}
				else {
					if (mode == 0) {
						type = typeSingleRow;
					}
					else {
						type = typeDoubleRow;
					}
				}
			}
			return type;
		}
		
		@Override
		public final int getViewTypeCount() {
			// Three types give the ListView three separate recycle pools, so a convertView handed
			// to getView always has the layout of the type asked for.
			return 3;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View retView = convertView;
			
			AddRowHolder addRowH = null;
			PairRowHolder singleRowH = null;
			QuadRowHolder doubleRowH = null;
			
			// A fresh view: the create method builds the layout, fills the holder and stores it as
			// the view's tag.
			if (convertView == null) {
				switch(type) {
					case typeAddRow: {
						addRowH = new AddRowHolder();
						retView = createAddRow(addRowH);
						break;
					}
					case typeSingleRow: {
						singleRowH = new PairRowHolder();
						retView = createPairRow(singleRowH);
						break;
					}
					case typeDoubleRow: {
						doubleRowH = new QuadRowHolder();
						retView = createQuadRow(doubleRowH);
						break;
					}
				}
			}
			else {
				// A recycled view: the holder comes back from its tag, and the cast matches
				// because recycling is kept per view type.
				switch(type) {
					case typeAddRow: {
						addRowH = (AddRowHolder)convertView.getTag();
						break;
					}
					case typeSingleRow: {
						singleRowH = (PairRowHolder)convertView.getTag();
						break;
					}
					case typeDoubleRow: {
						doubleRowH = (QuadRowHolder)convertView.getTag();
						break;
					}
				}
			}
			
			// Listeners are set again on every bind because they capture position, which changes
			// when a view is reused for another row.
			switch(type) {
				case typeAddRow: {
					addRowH.addButton.setOnClickListener(new OnClickListener() {
						@Override
						public final void onClick(View v) {
							DialogListener listener = new DialogListener() {

								@Override
								public final void onPositiveClick(BaseDialog dialog) {
									dialog.dismissDialog();
								}

								@Override
								public final void onNeutralClick() {}

								@Override
								public final void onNegativeClick(BaseDialog dialog) {
									String[] ports = null;
									// Forward rule order of checks: MAC format, then MAC
									// uniqueness, then the two port numbers; each failure shows a
									// warning and returns before dismissDialog, so the dialog
									// stays open.
									if (mode != 0) {
										ports = ((PortRuleDialog)dialog).getPortForwardValues();
										String mac = ports[1];
										// The MAC is rejected when it equals the fixed
										// twelve-character literal or fails
										// UiUtils.isValidMacAddress.
										if (mac.equals("000000000000") || !UiUtils.isValidMacAddress(mac)) {
											((PortRuleDialog)dialog).showWarning(context.getString(R.string.portforwardsetting_warning_invalidmacaddress));
											return;
										}
										else {
											// Stored MACs are stripped of "-" and ":" and
											// lowercased before comparing, e.g.
											// "AA:BB:CC:00:11:22" becomes "aabbcc001122"; position
											// is the add row's own index here, so the placeholder
											// itself is skipped.
											mac = mac.toLowerCase(Locale.ENGLISH);
											for (int i=0; i < rows.size(); i++) {
												if (position != i) {
													String[] sigRules = rows.get(i).split(",");
													String sigMac = sigRules[1];
													if (sigMac != null && mac.equals(sigMac.replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH))) {
														((PortRuleDialog)dialog).showWarning(context.getString(R.string.portforwardsetting_warning_macduplicate));
														return;
													}
												}
											}
											
											try {
												// Integer.valueOf throws NumberFormatException on
												// empty or non-numeric text, which the catch turns
												// into the input error warning; in this mode only
												// the 65535 upper limit is checked, not the order of
												// the two ports.
												int startPort = Integer.valueOf(ports[2]);
												int endPort = Integer.valueOf(ports[3]);
												
												if (startPort > 65535 || endPort > 65535) {
													((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
													return;
												}
											} catch(Exception e) {
												((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_errorinput));
												return;
											}
										}
									}
									else {
										// Filter rule: the order check runs before the range
										// check, so start 70000 with end 80 gets the
										// start-bigger-than-end warning.
										ports = ((PortRuleDialog)dialog).getPortRange();
										try {
											int startPort = Integer.valueOf(ports[0]);
											int endPort = Integer.valueOf(ports[1]);
											if (startPort > endPort) {
												((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
												return;
											}
											
											if (startPort > 65535 || endPort > 65535) {
												((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
												return;
											}
										} catch(Exception e) {
											((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_errorinput));
											return;
										}
									}
									
									// Joins the dialog values with commas, e.g. {"80", "90"}
									// becomes "80,90"; forward rules give four fields.
									String val = "";
									for (int i=0; i < ports.length; i++) {
										if (i == 0) {
											val += ports[i];
										}
										else {
											val += "," + ports[i];
										}
									}
									
									// addRow puts the new rule just before the placeholder; the
									// dialog closes only after a value has passed every check.
									addRow(val);
									dialog.dismissDialog();
								}
							};
							
							PortRuleDialog prDialog = new PortRuleDialog(context);
							// Mode 0 opens the two-field range form, mode 1 the four-field forward
							// form, each seeded with a new array of the matching length holding no
							// values.
							if (mode == 0) {
								prDialog.setTitle(context.getString(R.string.portfiltersetting_pleaseenterport));
								prDialog.showNotice(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
								prDialog.showPortRange(new String[2]);
							}
							else {
								prDialog.setTitle(context.getString(R.string.portforwardsetting_createnew_title));
								prDialog.showPortForwardForm(new String[4]);
							}
							
							prDialog.setButtonClickListener(listener);
							prDialog.showDialog();
						}
					});
					break;
				}
				case typeSingleRow: {
					// Field 0 goes to the start port text and field 1 to the end port text.
					String[] values = rows.get(position).split(",");
					if (values != null) {
						singleRowH.firstText.setText(values[0]);
						singleRowH.secondText.setText(values[1]);
					}
					singleRowH.deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public final void onClick(View v) {
							// Removes this rule; if the list was full, the placeholder is appended
							// again so the add button comes back, e.g. mode 0 with 10 rules leaves
							// 9 rules plus the add row.
							rows.remove(position);
							if (fulled) {
								rows.add("xx-kk");
								fulled = false;
							}
							adapter.notifyDataSetChanged();
						}
					});
					// A final copy so the long-press handler can read the texts shown in this row.
					final PairRowHolder holder = singleRowH;
					singleRowH.rowView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public final boolean onLongClick(View v) {
							// The texts now shown in the row seed the edit form, so the dialog
							// opens with the row's current values.
							String[] values = new String[2];
							values[0] = holder.firstText.getText().toString();
							values[1] = holder.secondText.getText().toString();
							
							DialogListener listener = new DialogListener() {

								@Override
								public final void onPositiveClick(BaseDialog dialog) {
									dialog.dismissDialog();
								}

								@Override
								public final void onNeutralClick() {}

								@Override
								public final void onNegativeClick(BaseDialog dialog) {
									String val = "";
									String[] ports = ((PortRuleDialog)dialog).getPortRange();
									try {
										int startPort = Integer.valueOf(ports[0]);
										int endPort = Integer.valueOf(ports[1]);
										if (startPort > endPort) {
											((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
											return;
										}
										
										if (startPort > 65535 || endPort > 65535) {
											((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
											return;
										}
									} catch(Exception e) {
										((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_errorinput));
										return;
									}
									for (int i=0; i < ports.length; i++) {
										if (i == 0) {
											val += ports[i];
										}
										else {
											val += "," + ports[i];
										}
									}
									
									// Remove then insert at the same index, so the edited rule
									// keeps its place in the list.
									rows.remove(position);
									rows.add(position, val);
									adapter.notifyDataSetChanged();
									dialog.dismissDialog();
								}
							};
							
							PortRuleDialog prDialog = new PortRuleDialog(context);
							if (mode == 0) {
								prDialog.setTitle(context.getString(R.string.portfiltersetting_pleaseenterport));
								prDialog.showNotice(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
								prDialog.showPortRange(values);
							}
							else {
								prDialog.setTitle(context.getString(R.string.portforwardsetting_createnew_title));
								prDialog.showPortForwardForm(values);
							}
							
							prDialog.setButtonClickListener(listener);
							prDialog.showDialog();
							// Returning true consumes the long press, so no click is also
							// delivered for it.
							return true;
						}
					});
					break;
				}
				case typeDoubleRow: {
					String[] values = rows.get(position).split(",");
					if (values != null) {
						doubleRowH.firstText.setText(values[0]);
						doubleRowH.secondText.setText(values[1]);
						doubleRowH.thirdText.setText(values[2]);
						doubleRowH.fourthText.setText(values[3]);
					}
					doubleRowH.deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public final void onClick(View v) {
							rows.remove(position);
							if (fulled) {
								rows.add("xx-kk");
								fulled = false;
							}
							adapter.notifyDataSetChanged();
						}
					});
					
					final QuadRowHolder holder = doubleRowH;
					doubleRowH.rowView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public final boolean onLongClick(View v) {
							String[] values = new String[4];
							values[0] = holder.firstText.getText().toString();
							values[1] = holder.secondText.getText().toString();
							values[2] = holder.thirdText.getText().toString();
							values[3] = holder.fourthText.getText().toString();
							
							DialogListener listener = new DialogListener() {

								@Override
								public final void onPositiveClick(BaseDialog dialog) {
									dialog.dismissDialog();
								}

								@Override
								public final void onNeutralClick() {}

								@Override
								public final void onNegativeClick(BaseDialog dialog) {
									// Same checks as the add path, but position is the edited row,
									// so its own current MAC does not count as a duplicate.
									String val = "";
									String[] ports = ((PortRuleDialog)dialog).getPortForwardValues();
									
									String mac = ports[1];
									if (mac.equals("000000000000") || !UiUtils.isValidMacAddress(mac)) {
										((PortRuleDialog)dialog).showWarning(context.getString(R.string.portforwardsetting_warning_invalidmacaddress));
										return;
									}
									else {
										mac = mac.toLowerCase(Locale.ENGLISH);
										for (int i=0; i < rows.size(); i++) {
											if (position != i) {
												String[] sigRules = rows.get(i).split(",");
												// the "xx-kk" add row has no mac
												String sigMac = sigRules.length > 1 ? sigRules[1] : null;
												if (sigMac != null && mac.equals(sigMac.replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH))) {
													((PortRuleDialog)dialog).showWarning(context.getString(R.string.portforwardsetting_warning_macduplicate));
													return;
												}
											}
										}
										
										try {
											// Only the 65535 upper limit is checked for forward
											// ports; non-numeric text goes to the catch below.
											int startPort = Integer.valueOf(ports[2]);
											int endPort = Integer.valueOf(ports[3]);
											
											if (startPort > 65535 || endPort > 65535) {
												((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
												return;
											}
										} catch(Exception e) {
											((PortRuleDialog)dialog).showWarning(context.getString(R.string.portfiltersetting_portinput_errorinput));
											return;
										}
									}
									
									
									for (int i=0; i < ports.length; i++) {
										if (i == 0) {
											val += ports[i];
										}
										else {
											val += "," + ports[i];
										}
									}
									
									// Replaces the rule at its old index and redraws.
									rows.remove(position);
									rows.add(position, val);
									adapter.notifyDataSetChanged();
									dialog.dismissDialog();
								}
							};
							
							PortRuleDialog prDialog = new PortRuleDialog(context);
							if (mode == 0) {
								prDialog.setTitle(context.getString(R.string.portfiltersetting_pleaseenterport));
								prDialog.showNotice(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
								prDialog.showPortRange(values);
							}
							else {
								prDialog.setTitle(context.getString(R.string.portforwardsetting_createnew_title));
								prDialog.showPortForwardForm(values);
							}
							
							prDialog.setButtonClickListener(listener);
							prDialog.showDialog();
							return true;
						}
					});
					
					break;
				}
			}
			
			return retView;
		}
		
		protected final View createAddRow(AddRowHolder holder) {
			// A single square add button of iconSize, vertically centered in a padded horizontal
			// row.
			ScreenInfo info = ScreenInfo.get(context);
			LinearLayout line = new LinearLayout(context);
			line.setPadding(0, info.verticalPadding, 0, info.verticalPadding);
			line.setOrientation(LinearLayout.HORIZONTAL);
			Button addButton = new Button(context);
			addButton.setBackgroundResource(R.drawable.btn_i_add);
			addButton.setPadding(0, info.mediumMargin, 0, info.mediumMargin);
			LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(info.iconSize,info.iconSize);
			btParams.gravity = Gravity.CENTER_VERTICAL;
			line.addView(addButton, btParams);
			// The button just added is child 0, so this is the same button the click listener is
			// later set on.
			holder.addButton = (Button)line.getChildAt(0);
			line.setTag(holder);
			return line;
		}
		
		// startPort + endPort
		protected final View createPairRow(PairRowHolder holder) {
			ScreenInfo info = ScreenInfo.get(context);
			LinearLayout line = new LinearLayout(context);
			line.setPadding(0, info.verticalPadding, 0, info.verticalPadding);
			line.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout textBlock = new LinearLayout(context);
			textBlock.setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 lets the text block take all width left after the fixed-size
			// delete icon.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			lParams.weight = 1;
			line.addView(textBlock, lParams);
			
			// addFormField gives the value TextViews ids 201 and 202, which are looked up again
			// below; the ids need only be unique within this row because the lookup starts at
			// line.
			addFormField(textBlock, context, 0, context.getString(R.string.portfiltersetting_startport), 201);
			addFormField(textBlock, context, info.mediumMargin, context.getString(R.string.portfiltersetting_endport), 202);
			
			Button deleteButton = new Button(context);
			deleteButton.setBackgroundResource(R.drawable.btn_i_delete);
			LinearLayout.LayoutParams btDelParams = new LinearLayout.LayoutParams(info.iconSize,info.iconSize);
			btDelParams.gravity = Gravity.CENTER_VERTICAL;
			line.addView(deleteButton, btDelParams);
			
			holder.firstText = (TextView)line.findViewById(201);
			holder.secondText = (TextView)line.findViewById(202);
			// Child 1 is the delete button because the text block was added first as child 0.
			holder.deleteButton = (Button)line.getChildAt(1);
			holder.rowView = line;
			line.setTag(holder);
			return line;
		}
		
		// ruleName + mac + localPort + wanPort
		protected final View createQuadRow(QuadRowHolder holder) {
			ScreenInfo info = ScreenInfo.get(context);
			LinearLayout line = new LinearLayout(context);
			line.setPadding(0, info.verticalPadding, 0, info.verticalPadding);
			line.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout textBlock = new LinearLayout(context);
			textBlock.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			lLParams.weight = 1;
			line.addView(textBlock, lLParams);
			
			// Four label/value fields with ids 201 to 204, spaced by smallMargin, matching the
			// four comma fields of a forward rule.
			addFormField(textBlock, context, 0, context.getString(R.string.portforwardsetting_createnew_configname), 201);
			addFormField(textBlock, context, info.smallMargin, context.getString(R.string.portforwardsetting_createnew_mac), 202);
			addFormField(textBlock, context, info.smallMargin, context.getString(R.string.portforwardsetting_createnew_localport), 203);
			addFormField(textBlock, context, info.smallMargin, context.getString(R.string.portforwardsetting_createnew_wanport), 204);
			
			Button deleteButton = new Button(context);
			deleteButton.setBackgroundResource(R.drawable.btn_i_delete);
			LinearLayout.LayoutParams btDelParams = new LinearLayout.LayoutParams(info.iconSize,info.iconSize);
			btDelParams.gravity = Gravity.CENTER_VERTICAL;
			line.addView(deleteButton, btDelParams);
			
			holder.firstText = (TextView)line.findViewById(201);
			holder.secondText = (TextView)line.findViewById(202);
			holder.thirdText = (TextView)line.findViewById(203);
			holder.fourthText = (TextView)line.findViewById(204);
			holder.rowView = line;
			// The delete button is child 1, after the text block.
			holder.deleteButton = (Button)line.getChildAt(1);
			line.setTag(holder);
			return line;
		}
		
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the height spec with AT_MOST and a very large size so the ListView measures
		// every row and takes their full height instead of scrolling; the shift keeps the size
		// inside the bits a MeasureSpec has room for beside its mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setMode(int mode) {
		// Values other than 0 and 1 are ignored and the current mode is kept.
		if (mode <=1 && mode >= 0) {
			this.mode = mode;
		}
	}
	
	public final boolean addRow(String value) {
		boolean ret = false;
		int count = rows.size();
		// rows must not be empty here; when the last entry is not the placeholder the list is
		// full, and the method returns false without changing anything.
		String xx = rows.get(count - 1);
		if (xx.equals("xx-kk")) {
			rows.add(count - 1, value);
			if (mode == 0) {
				int len = adapter.getCount();
				// Caps filter rules at 10: with 9 rules plus the placeholder, inserting one gives
				// 11 entries, so index 10, the placeholder, is removed and fulled is set; forward
				// rules are capped at 5 the same way with 6 entries.
				if (len == 11) {
					rows.remove(10);
					fulled = true;
				}
			}
			else {
				int len = adapter.getCount();
				if (len == 6) {
					rows.remove(5);
					fulled = true;
				}
			}
			adapter.notifyDataSetChanged();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Adds one label/value line to target; label weight 2 and value weight 3 split the width 2/5
	 * to 3/5, and the value gets contextId as its view id so a holder can find it.
	 */
	private void addFormField(LinearLayout target,Context context,int margin,String field,int contextId) {
		ScreenInfo info = ScreenInfo.get(context);
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		formParams.topMargin = margin;
		target.addView(form, formParams);
		
		TextView fieldName = new TextView(context);
		fieldName.setTextSize(textSize);
		fieldName.setTextColor(textColor);
		fieldName.setText(field);		
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameParams.weight = 2;
		form.addView(fieldName, nameParams);
		
		TextView fieldValue = new TextView(context);
		fieldValue.setTextSize(textSize);
		fieldValue.setTextColor(textColor);
		// The value starts empty; getView fills it from rows when the row is bound.
		fieldValue.setText("");
		fieldValue.setId(contextId);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		valueParams.rightMargin = info.smallMargin;
		valueParams.weight = 3;
		form.addView(fieldValue, valueParams);
	}
}
