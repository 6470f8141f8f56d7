/*
 * Shows an editable list of text entries in MAC, IP, URL or free mode as a ListView whose last row
 * is an add button while there is room, with addItem capping the list at ten entries. The shared
 * items list holds the entries and, while not full, a trailing "xx-kk" sentinel that the adapter
 * renders as the add row; the full flag records that the sentinel is absent. Tapping add or
 * long-pressing an entry opens a PortRuleDialog whose negative button checks the input by mode,
 * rejects duplicates and then inserts through addItem or replaces the entry in place. The delete
 * button removes an entry and appends the sentinel again if the list was full. Callers that change
 * items directly should call refresh so full and the rows are recomputed.
 */
package com.zennora.set;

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

/**
 * The constructor stores the caller's list itself, so edits made here show up in the caller's list
 * and the other way round.
 */
public class top_tek_QR_list extends ListView {
  /**
   * Entries in display order; while not full the last element must be the sentinel, which addItem
   * and getItemViewType rely on.
   */
  public ArrayList<String> items;
  Context context;
  /**
   * Chooses the dialog title, the validation and the duplicate rule; FREE mode gets none of these,
   * so its input is stored as typed.
   */
  ListMode mode;
  /**
   * True when there is no sentinel; then no add row is shown, and deleting an entry must append
   * the sentinel again.
   */
  boolean full;
  /**
   * textSize and textColor are read only when a Client_View is built, so changing them affects
   * only rows created afterwards.
   */
  float textSize;
  int textColor;
  final int baseIndex;
  final int stepIndex;
  EntryAdapter adapter;


  /**
   * Recomputes full from the list contents and redraws, which is needed after the caller edits
   * items outside addItem and the row listeners.
   */
  public final void refresh(){
    // a list loaded with ten entries has no sentinel, and is full
    full = !items.contains("xx-kk");
    adapter.notifyDataSetChanged();
  }

  /**
   * full starts false, so the last element is drawn as the add row; a caller passing ten entries
   * without the sentinel should call refresh afterwards.
   */
  public top_tek_QR_list(Context context, ArrayList<String> items, ListMode mode){
    super(context);
    full = false;
    baseIndex = 0;
    stepIndex = 1;
    textSize = 16f;
    textColor = Color.BLACK;
    this.context = context;
    this.mode = mode;
    this.items = items;
    adapter = new EntryAdapter();
    setAdapter(adapter);
  }

  // Measure with a very large AT_MOST height so every row is laid out
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field holds, so
    // ListView measures its rows against an effectively unbounded height and reports their summed
    // height.
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
      Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Inserts data just before the trailing sentinel and returns true; if the last element is not
   * the sentinel, meaning the list is full, it returns false and changes nothing. items must not
   * be empty, since get(size - 1) throws on an empty list.
   */
  public final boolean addItem(String data){
    boolean added = false;
    int addIndex = items.size() - 1;
    if (items.get(addIndex).equals("xx-kk")){
      items.add(addIndex, data);
      // Example: nine entries plus the sentinel is size 10; inserting at index 9 gives ten entries
      // with the sentinel at index 10, so removing index 10 drops the sentinel and marks the list
      // full.
      if (adapter.getCount() == 11){
        items.remove(10);
        full = true;
      }
      adapter.notifyDataSetChanged();
      added = true;
    }
    return added;
  }

  public enum ListMode{
    MAC,IP,URL,FREE
  }

  public final class EntryAdapter extends BaseAdapter {

    @Override
    public final int getCount(){
      return items.size();
    }
    @Override
    public final Object getItem(int i) {
      return items.get(i);
    }
    @Override
    public final long getItemId(int i) {
      return i;
    }

    @Override
    public final int getItemViewType(int position) {
      int count = getCount();
      return (!full && (position + 1) == count) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
      return 2;
    }

    @Override
    public final View getView(final int position, View itemView, ViewGroup parent) {
      int type = getItemViewType(position);
      final RowHolder rows;
      AddHolder add = null;
      // A new view keeps its holder in its tag; child indexes 0 and 1 match the order in which
      // Client_View and Add_View add their children.
      if (itemView == null) {
        rows = (type == 0) ? new RowHolder() : null;
        add = (type == 1) ? new AddHolder() : null;
        switch (type) {
        case 0:
          itemView = new Client_View(context);
          rows.label = (TextView) ((ViewGroup) itemView).getChildAt(0);
          rows.deleteButton  = (Button) ((ViewGroup) itemView).getChildAt(1);
          rows.rowView = itemView;
          itemView.setTag(rows);
          break;
        case 1:
          itemView = new Add_View(context);
          add.addButton = (Button) ((ViewGroup) itemView).getChildAt(0);
          itemView.setTag(add);
          break;
        default:
        }
      } 
      else {
        switch (type) {
        case 0:
          rows = (RowHolder) itemView.getTag();
          break;
        case 1:
          add = (AddHolder) itemView.getTag();
          rows = null;
          break;
        default:
          rows = null;
          break;
        }
      }
      switch (type) {
      case 0:
        rows.label.setText(items.get(position));
        if (rows != null && rows.deleteButton != null) {
          // Delete removes the entry at the bound position, and if the list was full it appends
          // the sentinel so the add row returns. Example: ten entries minus one leaves nine plus
          // the sentinel, with full false.
          rows.deleteButton
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public final void onClick(View v) {
                items.remove(position);
                if (full) {
                  items.add("xx-kk");
                  full = false;
                }
                // Redrawing runs getView again, so the listeners of the remaining rows get their
                // shifted positions.
                adapter.notifyDataSetChanged();
              }
            });
        }

        /*
         * Long click listener
         * (show a dialog box to edit)
         */

        final TextView label = rows.label;
        rows.rowView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public final boolean onLongClick(View arg0) {
            // In MAC mode separators are stripped so the edit dialog shows bare characters, matching
            // how input is checked and compared below.
            String str = label.getText().toString();
            if (mode == ListMode.MAC) {
              str = str.replace("-", "").replace(":", "");
            }
            // The dialog setup mirrors the add path; in FREE mode no title and no notice are set.
            PortRuleDialog dialog = new PortRuleDialog(context);
            if (mode == ListMode.MAC){
              dialog.setTitle(context.getString(R.string.w_askformac));
              dialog.showNotice(context.getString(R.string.macfiltersetting_dialog_notice));
              dialog.limitInputLength();
            }
            else if (mode == ListMode.IP){
              dialog.setTitle(context.getString(R.string.w_askforip));
            }
            else if (mode == ListMode.URL){
              dialog.setTitle(context.getString(R.string.w_askforurl));
            }
            dialog.showInput(str);
            dialog.setButtonClickListener(new DialogListener() {
              @Override
              public final void onPositiveClick(BaseDialog Dialog){
                // The positive button only closes the dialog; the entry changes only in the
                // negative button handler below.
                Dialog.dismissDialog();
              }
              @Override
              public final void onNeutralClick(){}
              @Override
              public final void onNegativeClick(BaseDialog Dialog){
                // Each failed check shows a warning and returns with the dialog still open, so the
                // user can correct the input.
                String str = ((PortRuleDialog) Dialog).getInput();
                if (mode == ListMode.MAC) {
                  // The input of twelve zero characters is refused with the same warning as
                  // malformed input, before the general validity check runs.
                  if (str.equals("000000000000")){
                    ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.macfiltersetting_warning_invalidmac));
                    return;
                  }
                  else if (UiUtils.isValidMacAddress(str) == false){
                    ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.macfiltersetting_warning_invalidmac));
                    return;
                  }
                  // Duplicates are found by stripping '-' and ':' from each stored entry and
                  // lowercasing both sides, skipping the row being edited so that saving it
                  // unchanged succeeds. Example: input AABBCCDDEEFF matches a stored
                  // aa:bb:cc:dd:ee:ff, since both become aabbccddeeff.
                  String lower = str.toLowerCase(Locale.ENGLISH);
                  for (int i = 0; i < items.size(); i++) { 
                    if (position == i) continue;
                    String compare = items.get(i).replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH);
                    if (lower.equals(compare)){
                      ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.portforwardsetting_warning_macduplicate));
                      return;
                    }
                  }
                } 
                else if (mode == ListMode.IP){
                  // In IP and URL modes duplicates are exact string matches, with no normalising.
                  if (UiUtils.isValidIpAddress(str) == false){
                    ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.ipfiltersetting_ipinvalidwarning));
                    return;
                  }
                  for (int i = 0; i < items.size(); i++) { 
                    if (position == i) continue;
                    String compare = items.get(i);
                    if (str.equals(compare)){
                      ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.ipfiltersetting_warning_ipduplicate));
                      return;
                    }
                  }
                }

                else if(mode == ListMode.URL){
                  // URL input gets no format check, only an exact-match duplicate check that skips
                  // the row being edited.
                  for (int i = 0; i < items.size(); i++) { 
                    if (position == i) continue;
                    String compare = items.get(i);
                    if (str.equals(compare)){
                      ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.urlfiltersetting_warning_urlduplicate));
                      return;
                    }
                  }
                }

                // Only MAC input is reformatted by UiUtils.formatMacAddress before it is stored;
                // the other modes store the typed text.
                if (mode == ListMode.MAC) {
                  str = UiUtils.formatMacAddress(str);
                }
                else if (mode == ListMode.IP){
                }
                else if (mode == ListMode.URL){

                }
                // Removing and then inserting at the same position replaces the entry in place,
                // leaving the sentinel and full unchanged.
                items.remove(position);
                items.add(position, str);
                adapter.notifyDataSetChanged();
                Dialog.dismissDialog();
              }
            });
            dialog.showDialog();
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
          }
        });
        break;
      case 1:
        add.addButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            PortRuleDialog dialog = new PortRuleDialog(context);
            if (mode == ListMode.MAC){
              dialog.setTitle(context.getString(R.string.w_askformac));
              dialog.showNotice(context.getString(R.string.macfiltersetting_dialog_notice));
              dialog.limitInputLength();
            }
            else if (mode == ListMode.IP){
              dialog.setTitle(context.getString(R.string.w_askforip));
            }
            else if (mode == ListMode.URL){
              dialog.setTitle(context.getString(R.string.w_askforurl));
            }
            // There is no starting text, because this dialog creates a new entry.
            dialog.showInput(null);
            dialog.setButtonClickListener(new DialogListener() {
              @Override
              public final void onPositiveClick(BaseDialog Dialog){
                Dialog.dismissDialog();
              }
              @Override
              public final void onNeutralClick(){}
              @Override
              public final void onNegativeClick(BaseDialog Dialog){
                String str = ((PortRuleDialog) Dialog).getInput();
                if (mode == ListMode.MAC) {
                  if (str.equals("000000000000")){
                    ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.macfiltersetting_warning_invalidmac));
                    return;
                  }
                  else if (UiUtils.isValidMacAddress(str) == false){
                    ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.macfiltersetting_warning_invalidmac));
                    return;
                  }
                  String lower = str.toLowerCase(Locale.ENGLISH);
                  // Unlike the edit path, no index is skipped, because the new value has no row
                  // yet.
                  for (int i = 0; i < items.size(); i++) { 
                    String compare = items.get(i).replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH);
                    if (lower.equals(compare)){
                      ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.portforwardsetting_warning_macduplicate));
                      return;
                    }
                  }
                }
                else if (mode == ListMode.IP) {
                  // The IP format is checked before duplicates.
                  if (UiUtils.isValidIpAddress(str) == false){
                   ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.ipfiltersetting_ipinvalidwarning));
                    return;
                  }
                  for (int i = 0; i < items.size(); i++) { 
                    String compare = items.get(i);
                    if (str.equals(compare)){
                      ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.ipfiltersetting_warning_ipduplicate));
                      return;
                    }
                  }
                }
                else if (mode == ListMode.URL) {
                  for (int i = 0; i < items.size(); i++) { 
                    String compare = items.get(i);
                    if (str.equals(compare)){
                      ((PortRuleDialog) Dialog).showWarning(context.getString(R.string.urlfiltersetting_warning_urlduplicate));
                      return;
                    }
                  }
                }
                if (mode == ListMode.MAC){
                  str = UiUtils.formatMacAddress(str);
                }
                else if (mode == ListMode.IP){
                }
                else if (mode == ListMode.URL){

                }
                // addItem inserts before the sentinel and sets full when this is the tenth entry,
                // which hides the add row on the next redraw.
                addItem(str);
                Dialog.dismissDialog();
              }
            });
            dialog.showDialog();
          }
        });
        break;
      default:
      }
      return itemView;
    }
  }

  /**
   * Tag of an Add_View row, holding its single button so that its listener can be rebound without
   * looking up children.
   */
  final class AddHolder {
    Button addButton;
  };

  /**
   * Tag of a Client_View row: the row itself, which gets the long-click listener, plus its label
   * and its delete button.
   */
  final class RowHolder {
    View rowView;
    TextView label;
    Button deleteButton;
    int position;
    RowHolder() {
      position = -1;
    }
  };

  /**
   * Entry row: the label at child 0 takes the remaining width through weight 1 on zero width, and
   * the delete button at child 1 is a fixed iconSize square; getView reads the children by these
   * indexes.
   */
  final class Client_View extends LinearLayout {
    public Client_View(Context context) {
      super(context);
      ScreenInfo screen = ScreenInfo.get(context);
      setPadding(0, screen.rowPadding, 0, screen.rowPadding);
      setOrientation(HORIZONTAL);
      TextView entryTV = new TextView(context);
      entryTV.setTextSize(textSize);
      entryTV.setTextColor(textColor);
      LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.weight = 1;
      lp.gravity = Gravity.CENTER_VERTICAL;
      addView(entryTV, lp);
      Button deleteButton = new Button(context);
      deleteButton.setBackgroundResource(R.drawable.btn_i_delete);
      lp = new LayoutParams(screen.iconSize, screen.iconSize);
      lp.gravity = Gravity.CENTER_VERTICAL;
      addView(deleteButton, lp);
    }
  }

  /**
   * Add row holding only the add button at child 0, sized like the delete button and padded
   * vertically from ScreenInfo.
   */
  final class Add_View extends LinearLayout {
    public Add_View(Context context) {
      super(context);
      ScreenInfo screen = ScreenInfo.get(context);
      setPadding(0, screen.rowPadding, 0, screen.rowPadding);
      setOrientation(HORIZONTAL);
      Button addButton = new Button(context);
      addButton.setBackgroundResource(R.drawable.btn_i_add);
      addButton.setPadding(0, screen.buttonPadding, 0, screen.buttonPadding);
      LayoutParams lp = new LayoutParams(screen.iconSize, screen.iconSize);
      lp.gravity = Gravity.CENTER_VERTICAL;
      addView(addButton, lp);
    }
  }
}
