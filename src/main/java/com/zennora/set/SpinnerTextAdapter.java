/*
 * Supplies spinner rows from TextViews that are built once per string and kept in views; each
 * drop-down row is that stored view itself. The closed spinner shows one extra single-line view,
 * whose text is copied from the selected row on each getView call. setTexts reuses, trims or grows
 * the row views to fit a new list. Observers are not kept, so the spinner is not told about such
 * changes. textSize is kept so that rows added later match the ones made by the constructors.
 */
package com.zennora.set;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerTextAdapter
  implements SpinnerAdapter
{
  /**
   * The same instance is returned for every position of the closed spinner.
   */
  TextView displayView;
  float textSize;
  ArrayList<TextView> views = new ArrayList<TextView>();
 
public final int getCount()
{
return views.size();
}

 
public final Object getItem(int paramInt)
{
return null;
}

 
public final long getItemId(int paramInt)
{
return 0L;
}

 
public final int getItemViewType(int paramInt)
{
  return 0;
}
 
public final View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
{
  // The passed-in view is ignored and the stored view for the position is returned, so the
  // position must be below the row count.
  return (TextView)views.get(paramInt);
}


// The closed spinner shows the selected text in a single shared view
public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
{
  displayView.setText(((TextView)views.get(paramInt)).getText());
  return displayView;
}

public final int getViewTypeCount()
{
return 1;
}

public final boolean hasStableIds()
{
return false;
}

public final boolean isEmpty()
{
return false;
}

public final void registerDataSetObserver(DataSetObserver paramDataSetObserver)
{
}

public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)
{

}

/**
 * Each row gets 10 dp of padding converted to pixels, and AbsListView layout params because rows
 * are laid out as children of the drop-down list.
 */
public SpinnerTextAdapter(String[] paramArrayOfString, float paramFloat, Context localContext)
{
this.textSize = paramFloat;
for (int i = 0; i < paramArrayOfString.length; i++)
{
TextView localTextView = new TextView(localContext);
localTextView.setTextSize(paramFloat);
localTextView.setText(paramArrayOfString[i]);
localTextView.setTextColor(Color.BLACK);

int padding = UiUtils.dpToPx(localTextView.getContext(), 10.0F);
localTextView.setPadding(padding, padding, padding, padding);
localTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
this.views.add(localTextView);
}
// The closed view has no padding and stays on one line so that it fits the spinner.
TextView localTextView = new TextView(localContext);
this.displayView = localTextView;
this.displayView.setSingleLine();
this.displayView.setPadding(0, 0, 0, 0);
this.displayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
this.displayView.setTextSize(paramFloat);
this.displayView.setTextColor(Color.BLACK);
}

public SpinnerTextAdapter(List<String> paramArrayList, float paramFloat, Context context)
{
this.textSize = paramFloat;
for (int i = 0; i < paramArrayList.size();)
  {
  TextView localTextView = new TextView(context);
localTextView.setTextSize(paramFloat);
localTextView.setText(paramArrayList.get(i));
localTextView.setTextColor(Color.BLACK);
int padding = UiUtils.dpToPx(localTextView.getContext(), 10.0F);
localTextView.setPadding(padding, padding, padding, padding);
localTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
this.views.add(localTextView);
  i++;
  }
TextView localTextView = new TextView(context);
this.displayView = localTextView;
this.displayView.setSingleLine();
this.displayView.setPadding(0, 0, 0, 0);
this.displayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
this.displayView.setTextSize(paramFloat);
// Unlike the other constructor, this one takes the closed view's color from a color state list, so
// the color can change with the view's state.
ColorStateList colorStateList = context.getResources().getColorStateList(R.drawable.edittext_text);
this.displayView.setTextColor(colorStateList);
}

/**
 * Reads the text from the stored row view, so it reflects the latest setTexts.
 */
public final String textAt(int paramInt)
{
return this.views.get(paramInt).getText().toString();
}

public final int textCount()
{
return this.views.size();
}

public final String displayText()
{
return this.displayView.getText().toString();
}




// Reuses the existing item views, dropping or adding views to match the new list
public final void setTexts(List<String> paramArrayList, Context paramContext)
{
// With equal sizes only the texts change, and no view is created.
if (this.views.size() == paramArrayList.size())
{
for (int i = 0; i < paramArrayList.size(); i++)
{
((TextView)this.views.get(i)).setText((CharSequence)paramArrayList.get(i));
}
}
  else {
	  
	  if (this.views.size() > paramArrayList.size())
	  {
		  // Removes rows from the end down to the new size so that earlier indexes don't shift: 5
		  // rows and 3 strings removes indexes 4 and 3.
		  for (int i = -1 + this.views.size(); i >= paramArrayList.size(); i--)
		   {
		  this.views.remove(i);
		   }

		  for (int i = 0; i < paramArrayList.size(); i++)
		  {
		    ((TextView)this.views.get(i)).setText((CharSequence)paramArrayList.get(i));
		  }
		}
	  else if (this.views.size() < paramArrayList.size())
	  {
		  // Counts the rows to add: 2 rows and 5 strings gives 3 new views. They are styled like
		  // the constructor rows but have no text until the loop below sets it.
		  int i = paramArrayList.size() - this.views.size();
		  
		  for (int j = 0; j < i; j++)
		  {
		    TextView localTextView = new TextView(paramContext);
		    localTextView.setTextSize(this.textSize);
			localTextView.setTextColor(Color.BLACK);
			int padding = UiUtils.dpToPx(localTextView.getContext(), 10.0F);
			localTextView.setPadding(padding, padding, padding, padding);
			localTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		    this.views.add(localTextView);
		  }
		  
		  for (int j = 0; j < paramArrayList.size(); j++)
		  {
		    ((TextView)this.views.get(j)).setText((CharSequence)paramArrayList.get(j));
		  }
		}
  }
}
		 
}
