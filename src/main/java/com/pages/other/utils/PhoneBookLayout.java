/*
 * Builds a form for adding a phone book contact with name, number and group fields, checks the
 * input and sends it to the server on a background thread. The constructor puts together three
 * rows, two through createFieldRow and the group row inline, then finds their views by the ids 100
 * and 101 set inside each row. The group button loads the group list through initViews and offers
 * it in a popup; picking an entry fills the group field and selectedGroupId. The add button either
 * reuses a listed group id, creates the group first, or sends "0", then calls saveContact and
 * finishes the activity with RESULT_OK on success.
 */
package com.pages.other.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import n2018.util.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PhoneBookLayout extends WdgLinearLayout implements Reloadable 
{
    /**
     * Edit fields looked up by id 100 within each row once the constructor has built the rows;
     * dispatchTouchEvent reads their focus state.
     */
    EditText nameEdit, numberEdit, groupEdit;
    /**
     * Red labels with id 101, created INVISIBLE; the add button shows one when its field is empty
     * and hides both only when both fields pass.
     */
    TextView nameInvalidView, numberInvalidView;
    /**
     * Third child (index 2) of the group row; pressing it loads the groups and opens the popup.
     */
    ImageView addGroupButton;
    
    /**
     * Group entries keyed "group id", "group name" and "group count". initViews clears and refills
     * it on background threads, while the popup on the UI thread and the add button's thread read
     * it.
     */
    ArrayList<HashMap<String, String>> groups = null;
    /**
     * Set by a popup pick, by a name match in groups, or to "0" when the group field is empty;
     * saveContact sends it as gid.
     */
    String selectedGroupId = "";//group id for the new contact
    
    /**
     * True while groupPopup is shown; reset by both the item click and the dismiss listener.
     */
    boolean popupShowing = false;
    /**
     * Created anew each time the group list loads and set back to null when dismissed.
     */
    PopupWindow groupPopup = null;
    
    /**
     * Intercepts a touch-down while an edit field has focus and the keyboard appears open: it
     * hides the keyboard, clears focus and returns true, so that touch never reaches child views.
     * Other actions, and touch-downs with no keyboard, go to the superclass unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        boolean result;
        switch (ev.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                boolean isHideInput = false;

                // The visible frame's bottom sits above the decor view's bottom while the soft
                // keyboard, or a navigation bar, takes up space. A gap of zero, or no field with
                // focus, therefore means no keyboard is showing.
                int height = ((Activity) context).getWindow().getDecorView().getHeight();
                Rect rect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (height - rect.bottom == 0 || !(nameEdit.hasFocus() || numberEdit.hasFocus() || groupEdit.hasFocus())) 
                {
                    isHideInput = false;
                } 
                else 
                {
                    isHideInput = true;
                }
                if (isHideInput) 
                {
                	// Because the event is consumed, a first tap with the keyboard open only
                	// closes it; a second tap is needed to press a button.
                	ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, new EditText[] { nameEdit, numberEdit, groupEdit });
                    result = true;
                    break;
                } 
                else 
                {
                    result = super.dispatchTouchEvent(ev);
                    break;
                }
            default:
                result = super.dispatchTouchEvent(ev);
                break;
        }
        return result;
    }
    
    /**
     * Adds the three rows to scrollContent and the add button to bottomContainer, both containers
     * and context being fields of the superclass.
     */
    public PhoneBookLayout(Context ctx) 
    {
        super(ctx);
        
        final ScreenInfo info = ScreenInfo.get(context);
        
        groups = new ArrayList<HashMap<String, String>>();
        
        //----------------------------------------
        String title = context.getString(R.string.phonebook_name);
        String hint = "";
        // Name input is capped at 32 characters by a LengthFilter; the number row below uses 20.
        int maxLen = 32;
        int iconId = R.drawable.phonebook_new_person;
        int marginTop = info.margin;
        LinearLayout nameViewGroup = createFieldRow(title, hint, maxLen, marginTop, iconId);
        
        title = context.getString(R.string.phonebook_number);
        hint = "";
        maxLen = 20;
        iconId = R.drawable.phonebook_new_number;
        marginTop = info.gap;
        LinearLayout numberViewGroup = createFieldRow(title, hint, maxLen, marginTop, iconId);

        //----------------------------------------
        {
            // Built inline rather than through createFieldRow because this row needs the add
            // button as a third child and has no invalid label; its edit field still gets id 100
            // so the same lookup works.
            title = context.getString(R.string.phonebook_group);
            marginTop = info.gap;
            iconId = R.drawable.phonebook_new_group;
            
            final ScreenInfo gInfo = ScreenInfo.get(context);
            LinearLayout groupViewGroup = new LinearLayout(context);
            groupViewGroup.setOrientation(LinearLayout.HORIZONTAL);
            groupViewGroup.setPadding(gInfo.iconSize, 0, gInfo.iconSize, 0);
            {
                LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = marginTop;//*
                groupViewGroup.setLayoutParams(params);
            }
            
            ImageView iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconView.setImageResource(iconId);
            {
                LayoutParams params = new LinearLayout.LayoutParams(gInfo.iconSize, gInfo.iconSize);
                params.gravity = Gravity.CENTER_VERTICAL;
                groupViewGroup.addView(iconView, params);
            }
            
            LinearLayout inGroup = new LinearLayout(context);
            inGroup.setOrientation(LinearLayout.VERTICAL);
            {
                // Width 0 with weight 1 lets the title and edit column take whatever width the
                // icon and the add button leave.
                LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = gInfo.margin;
                params.weight = 1;
                groupViewGroup.addView(inGroup, params);
            }
            
            TextView titleView = new TextView(context);
            titleView.setTextSize(15);
            titleView.setTextColor(0xff999999);
            titleView.setText(title);
            titleView.setFocusableInTouchMode(true);
            {
                LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                inGroup.addView(titleView, params);
            }
            
            EditText edtView = new EditText(context);
            edtView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });//same as name
            edtView.setBackgroundResource(R.drawable.bg_edt_gray_normal);
            edtView.setTextSize(15);
            edtView.setTextColor(0xff000000);
            // Id 100 matches createFieldRow; ids only need to be unique within a row, since each
            // lookup searches a single row.
            edtView.setId(100);
            edtView.setSingleLine();
            {
                LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = gInfo.gap;
                inGroup.addView(edtView, params);
            }
            
            // Reuses iconView for the add button; it has to stay the third view added to
            // groupViewGroup because addGroupButton is fetched with getChildAt(2).
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setImageResource(R.drawable.btn_newmessage_add_contacts);
            iconView.setPadding(gInfo.gap, gInfo.gap, gInfo.gap, gInfo.gap);
            {
                LayoutParams params = new LinearLayout.LayoutParams(gInfo.buttonSize, gInfo.buttonSize);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = gInfo.margin;
                groupViewGroup.addView(iconView, params);
            }
            
            //add views
            scrollContent.addView(nameViewGroup);
            scrollContent.addView(numberViewGroup);
            scrollContent.addView(groupViewGroup);
            
            // findViewById is called on each row, not on the whole layout, so the repeated ids 100
            // and 101 resolve to that row's own views.
            nameEdit = (EditText) nameViewGroup.findViewById(100);
            nameInvalidView = (TextView) nameViewGroup.findViewById(101);
            
            numberEdit = (EditText) numberViewGroup.findViewById(100);
            numberInvalidView = (TextView) numberViewGroup.findViewById(101);

            groupEdit = (EditText) groupViewGroup.findViewById(100);
            // Index 2 follows the add order: icon 0, text column 1, button 2.
            addGroupButton = (ImageView) groupViewGroup.getChildAt(2);
            
            ViewFactory.addButton(bottomContainer, context.getString(R.string.phonebook_add)).setOnClickListener(new OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // Field text is read on the UI thread; the background thread below works on
                    // these captured strings, not on the views.
                    String inputName = nameEdit.getText().toString();
                    String inputNumber = numberEdit.getText().toString();
                    String inputGroup = groupEdit.getText().toString();
                    
                    boolean inputPassed = true;
                    // Both checks run before deciding, so an empty name and an empty number show
                    // both labels at once.
                    if (inputName.length() <= 0) 
                    {
                        nameInvalidView.setVisibility(View.VISIBLE);
                        inputPassed = false;
                    }
                    if (inputNumber.length() <= 0) 
                    {
                        numberInvalidView.setVisibility(View.VISIBLE);
                        inputPassed = false;
                    }
                    
                    //+group
                    boolean createGroup = true;
                    // An empty group means no group: selectedGroupId becomes "0" and both the
                    // lookup and the creation are skipped.
                    if (inputGroup.length() <= 0) 
                    {
                        selectedGroupId = "0";
                        createGroup = false;
                    }
                    
                    if (inputPassed) 
                    {
                        nameInvalidView.setVisibility(View.INVISIBLE);
                        numberInvalidView.setVisibility(View.INVISIBLE);
                        
                        String title = context.getString(R.string.please_wait);
                        // The loader started here is stopped on the UI thread when the background
                        // work completes, whatever the result.
                        DialogHelper.startLoader(context);
                        final boolean finalCreateGroup = createGroup;
                
                        // Network calls run on a new thread; only the final result goes back to
                        // the UI thread through runOnUiThread.
                        new Thread(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                boolean result = false;
                                boolean loaded = false;
                                if (finalCreateGroup) 
                                {
                                    //check last groups
                                    for (int i = 0; i < groups.size(); i++) 
                                    {
                                        // A name already in the last fetched list skips creation
                                        // and takes that entry's id as selectedGroupId. The list is only
                                        // current if the popup was opened, because groups is
                                        // filled only when initViews runs.
                                        if (groups.get(i).get("group name").equals(inputGroup)) 
                                        {
                                            selectedGroupId = groups.get(i).get("group id");
                                            loaded = true;
                                            break;
                                        }
                                    }
                                }
                                // Reached only with a non-empty group name that the last fetched
                                // list lacks, so the group is created before the contact is saved.
                                if (finalCreateGroup && !loaded) 
                                {
                                    //the group does not exist yet, create it first
                                    String url;
                                    // A base URL ending in "/" gets the path appended directly;
                                    // otherwise a slash is inserted, so a slash separates base and
                                    // path either way.
                                    if (MainActivity.getServerUrl().endsWith("/")) 
                                    {
                                        url = MainActivity.getServerUrl() + "wxml/set_pb_group.xml";
                                    } 
                                    else 
                                    {
                                        url = MainActivity.getServerUrl() + "/wxml/set_pb_group.xml";
                                    }
                                    
                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                    // Id "0" is sent with the new group's name, which goes through
                                    // UiUtils.escapeUrlParam before UTF-8 form encoding.
                                    params.add(new BasicNameValuePair("id", "0"));
                                    params.add(new BasicNameValuePair("name", UiUtils.escapeUrlParam(inputGroup)));
                                    try 
                                    {
                                        HttpPost httpPost = UiUtils.createHttpPost(url);
                                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                                        HttpResponse response = UiUtils.createHttpClientWithTimeout(20 * 1000).execute(httpPost);
                                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                                        {
                                            String xmlData = EntityUtils.toString(response.getEntity());
                                            // A login page broadcasts the auth-lost action, but
                                            // the reply is still checked for "<group>" below.
                                            if (UiUtils.isLoginPage(xmlData)) 
                                            {
                                                notifyAuthLost();
                                            }
                                            // A reply containing "<group>" counts as success:
                                            // initViews refetches the list so the new group's id
                                            // can be found by name, then the contact is saved with
                                            // it. Without that tag result stays false.
                                            if (xmlData.indexOf("<group>") != -1)
                                            {
                                                //reload the groups
                                                initViews();
                                                //find the group id
                                                for (int i = 0; i < groups.size(); i++)
                                                {
                                                    if (groups.get(i).get("group name").equals(inputGroup))
                                                    {
                                                        selectedGroupId = groups.get(i).get("group id");
                                                        break;
                                                    }
                                                }
                                                result = saveContact(inputName, inputNumber, selectedGroupId);
                                            }
                                        } 
                                        else 
                                        {
                                            // A non-200 status, and any exception below, is
                                            // reported as lost authentication and leaves result
                                            // false.
                                            notifyAuthLost();
                                        }
                                    } 
                                    catch (Exception ex) 
                                    {
                                        ex.printStackTrace();
                                        notifyAuthLost();
                                    }
                                } 
                                else 
                                {
                                    result = saveContact(inputName, inputNumber, selectedGroupId);
                                }
                                
                                // Copied into a final local so the UI-thread runnable can read it.
                                final boolean ok = result;
                                ((Activity) context).runOnUiThread(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                    	// On success the activity returns RESULT_OK with an empty
                                    	// intent and closes with the slide-out animation; on
                                    	// failure the form stays open and a toast is shown.
                                    	if(ok)
                                    	{
                                    		Intent intent = new Intent();
                                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                                            ((Activity) context).finish();
                                            ((Activity) context).overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
                                    	}
                                    	else
                                    	showShortToast(context.getString(R.string.operation_failed));
                                    	
                                    	// Stopped after either branch, once the result is handled.
                                    	DialogHelper.stopLoader();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
            
            // Key listeners from WdgLinearLayout: name and group accept printable input, number
            // accepts phone input.
            WdgLinearLayout.setPrintableKeyListener(nameEdit);
            WdgLinearLayout.setPhoneKeyListener(numberEdit);
            WdgLinearLayout.setPrintableKeyListener(groupEdit);
            
            // Fetches the group list afresh on each press and, if initViews returns true, shows it
            // as a popup beside this button; on failure only the loader is stopped.
            addGroupButton.setOnClickListener(new OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    String titleText = context.getString(R.string.please_wait);
                    DialogHelper.startLoader(context);
       
                    new Thread(new Runnable() 
                    {
                        @Override
                        public void run() {
                            final boolean result = initViews();
                            
                            ((Activity) context).runOnUiThread(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    if (result) 
                                    {
                                        ScreenInfo info = ScreenInfo.get(context);
                                        // Popup width is 180 times density passed through
                                        // ScreenInfo.scale; the same width is reused as the
                                        // negative x offset when the popup is shown.
                                        int width = ScreenInfo.scale(180 * info.density);
                                        
                                        LinearLayout layout = new LinearLayout(context);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        layout.setBackgroundColor(0xffffffff);
                                        layout.setPadding(info.margin, info.margin, info.margin, info.margin);
                                        
                                        for (int i = 0; i < groups.size(); i++ ) 
                                        {
                                            // A 1-pixel gray separator goes before every entry
                                            // except the first, so n groups give n - 1 separators.
                                            if (i > 0) 
                                            {
                                                View sep = new View(context);
                                                sep.setBackgroundColor(0xff999999);
                                                layout.addView(sep, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                                            }
                                            
                                            final String name = groups.get(i).get("group name");
                                            final String gid = groups.get(i).get("group id");
                            
                                            ScreenInfo gInfo = ScreenInfo.get(context);
                                            TextView textView = new TextView(context);
                                            textView.setTextSize(15);
                                            textView.setTextColor(0xff000000);
                                            textView.setText(name);
                                            textView.setGravity(Gravity.CENTER);
                                            textView.setId(i + 1);
                                            layout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, gInfo.rowHeight));
                                            textView.setOnClickListener(new OnClickListener() 
                                            {
                                                @Override
                                                public void onClick(View v) 
                                                {
                                                    // Copies the entry's name into the group field and
                                                    // its id into selectedGroupId. The add button later
                                                    // looks the field text up in groups again, so this
                                                    // id is replaced by the matching entry's id, or by a
                                                    // newly created group's id if the text was edited.
                                                    // Opacity is then restored and the popup closed.
                                                    groupEdit.setText(name);
                                                    
                                                    selectedGroupId = gid;
                                                    
                                                    Window win = ((Activity) context).getWindow();
                                                    WindowManager.LayoutParams params = win.getAttributes();
                                                    params.alpha = 1.0f;
                                                    win.setAttributes(params);
                                                    groupPopup.dismiss();
                                                    groupPopup = null;
                                                    popupShowing = false;
                                                }
                                            });
                                        }
                                        
                                        // The last argument makes the popup focusable so it takes
                                        // key and touch input; outside touches are allowed and the
                                        // background is a fully transparent ColorDrawable.
                                        groupPopup = new PopupWindow(layout, width, LayoutParams.WRAP_CONTENT, true);
                                        groupPopup.setContentView(layout);
                                        groupPopup.setTouchable(true);
                                        groupPopup.setOutsideTouchable(true);
                                        ColorDrawable dw = new ColorDrawable(0x00000000);
                                        groupPopup.setBackgroundDrawable(dw);
                                        // Runs on every dismissal, including an outside tap, and
                                        // undoes the dimming set below.
                                        groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() 
                                        {
                                            @Override
                                            public void onDismiss() 
                                            {
                                                Window win = ((Activity) context).getWindow();
                                                WindowManager.LayoutParams params = win.getAttributes();
                                                params.alpha = 1.0f;
                                                win.setAttributes(params);
                                                groupPopup.dismiss();
                                                groupPopup = null;
                                                popupShowing = false;
                                            }
                                        });
                                        
                                        // Dims the activity window to 0.6 alpha while the popup is
                                        // up; both the item click and the dismiss listener set it
                                        // back to 1.0.
                                        Window win = ((Activity) context).getWindow();
                                        WindowManager.LayoutParams params = win.getAttributes();
                                        params.alpha = 0.6f;
                                        win.setAttributes(params);
                                        // An x offset of -width shifts the popup left by its own
                                        // width, so below the button its right edge lines up with
                                        // the button's left edge.
                                        groupPopup.showAsDropDown(addGroupButton, -width, 0);
                                        popupShowing = true;
                                    }
                                    DialogHelper.stopLoader();
                                }
                            });
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Required by Reloadable; nothing is reloaded here, since the group list is fetched only when
     * the group button is pressed or a group is created.
     */
    @Override//com.sydalia.ui.Main.Reloadable
    public final void refresh() 
    {
    }
    
    /**
     * Fetches the group list with a GET and rebuilds groups from the XML reply; the shown callers
     * run it on background threads. Returns true only when the reply holds <cnt> and <gcnt> and
     * the loop completes; a non-200 status or an exception broadcasts the fetch-failed action,
     * while a reply lacking those tags returns false with no broadcast.
     */
    final boolean initViews() 
    {
        String url;
        // Unlike the two POST endpoints, this path has no "wxml/" prefix.
        if (MainActivity.getServerUrl().endsWith("/")) 
        {
            url = MainActivity.getServerUrl() + "mark_pb_group.w.xml";
        } 
        else 
        {
            url = MainActivity.getServerUrl() + "/mark_pb_group.w.xml";
        }
        
        try 
        {
            // Cleared before the request, so a failure leaves the list empty or partly filled, not
            // holding the previous contents.
            groups.clear();
            HttpGet httpGet = UiUtils.createHttpGet(url);
            HttpResponse response = UiUtils.createHttpClientWithTimeout(8 * 1000).execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            {
                String xmlData = EntityUtils.toString(response.getEntity());
                if (UiUtils.isLoginPage(xmlData)) 
                {
                    notifyAuthLost();
                }
                
                if (xmlData.indexOf("<cnt>") != -1)
                {
                    if (xmlData.indexOf("<gcnt>") != -1) 
                    {
                        // gcnt bounds the loop; a value that is not an integer throws
                        // NumberFormatException, which the catch below turns into a fetch-failed
                        // broadcast.
                        int gcnt = Integer.valueOf(UiUtils.extractXmlTagValue(xmlData, "gcnt"));
                        for (int i = 0; i < gcnt; i++) 
                        {
                            String nodeTag = "";
                            // Takes the first <ginfo> block of the remaining text, because the end
                            // of the loop cuts xmlData past the block just read. If gcnt promises
                            // more blocks than remain, both indexOf calls return -1, substring
                            // throws and the method reports failure with a partly filled list.
                            String chunk = xmlData.substring(xmlData.indexOf("<ginfo>"), xmlData.indexOf("</ginfo>"));
                            
                            HashMap<String, String> group = null;
                            String gid = UiUtils.extractXmlTagValue(nodeTag = chunk, "ginfoid");
                            String gname = UiUtils.extractXmlTagValue(nodeTag, "ginfoname");
                            String gcount = UiUtils.extractXmlTagValue(nodeTag, "ginfocnt");
                            if (gid != null) 
                            {
                                // An entry is dropped only when both id and name are "-"; an id
                                // "3" with name "-", for example, is kept.
                                if (!gid.equals("-") || !gname.equals("-")) 
                                {
                                    group = new HashMap<String, String>();
                                    group.put("group id", gid);
                                    group.put("group name", gname);
                                    group.put("group count", gcount);
                                }
                            }
                            if (group != null) 
                            {
                                groups.add(group);
                            }
                            
                            // Example with gcnt 2: the first pass reads block A and trims the text
                            // to what follows its "</ginfo>", so the second pass reads block B; an
                            // empty remainder ends the loop early.
                            int pos = xmlData.indexOf("</ginfo>");
                            if (pos != -1) 
                            {
                                xmlData = xmlData.substring(pos + "</ginfo>".length());
                                
                                if (xmlData == null || xmlData.length() == 0) 
                                {
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                }
            } 
            else 
            {
                notifyFetchFailed();
                return false;
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
            notifyFetchFailed();
        }
        return false;
    }
    
    /**
     * Posts a new contact (id "0") with name, number and group id, and returns true only on status
     * 200 with "<contact>" in the reply. It blocks for the request, so callers run it off the UI
     * thread.
     */
    final boolean saveContact(String name, String number, String group) 
    {
        boolean result = false;
        String url;
        if (MainActivity.getServerUrl().endsWith("/")) 
        {
            url = MainActivity.getServerUrl() + "wxml/set_pb_contact.xml";
        } 
        else 
        {
            url = MainActivity.getServerUrl() + "/wxml/set_pb_contact.xml";
        }
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("num", number));
        // The add button passes "0" here when no group was entered.
        params.add(new BasicNameValuePair("gid", group));
        
        try 
        {
            HttpPost httpPost = UiUtils.createHttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = UiUtils.createHttpClientWithTimeout(20 * 1000).execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            {
                String xmlData = EntityUtils.toString(response.getEntity());
                if (UiUtils.isLoginPage(xmlData)) 
                {
                    notifyAuthLost();
                }
                
                if (xmlData.indexOf("<contact>") != -1) //contact
                {
                    result = true;
                } 
            } 
            else 
            {
                // A non-200 status or an exception is broadcast as lost authentication, not as a
                // fetch failure, and the method returns false.
                notifyAuthLost();
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
            notifyAuthLost();
        }
        return result;
    }
    
    /**
     * Builds one labelled input row: an icon, then a column of title, edit field (id 100, limited
     * to maxLen characters) and invalid label (id 101). The constructor finds the edit field and
     * label by those ids, so they must stay in step with it. The constructor passes an empty hint.
     */
    private LinearLayout createFieldRow(String title, String hint, int maxLen, int topMargin, int iconId) 
    {
        final ScreenInfo info = ScreenInfo.get(context);
        
        LinearLayout parentView = new LinearLayout(context);
        parentView.setOrientation(LinearLayout.HORIZONTAL);
        parentView.setPadding(info.iconSize, 0, info.iconSize, 0);
        
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        parentView.setLayoutParams(params);
        
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(iconId);
        params = new LinearLayout.LayoutParams(info.iconSize, info.iconSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        parentView.addView(view, params);
        
        LinearLayout chidView = new LinearLayout(context);
        chidView.setOrientation(LinearLayout.VERTICAL);
        // Unlike the group row, the column is MATCH_PARENT with no weight, as these rows have no
        // button beside it.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = info.margin;
        parentView.addView(chidView, params);
        
        TextView textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(0xff999999);
        textView.setText(title);
        textView.setFocusableInTouchMode(true);
        {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            chidView.addView(textView, params);
        }
        
        EditText edtView = new EditText(context);
        edtView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
        edtView.setBackgroundResource(R.drawable.bg_edt_gray_normal);
        edtView.setTextSize(15);
        edtView.setTextColor(0xff000000);
        edtView.setHint(hint);
        edtView.setId(100);
        edtView.setSingleLine();
        {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = info.gap;
            chidView.addView(edtView, params);
        }
        
        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(0xffff0000);
        textView.setText(context.getString(R.string.phonebook_invalid));
        textView.setId(101);
        // INVISIBLE rather than GONE keeps the label's height reserved, so showing it does not
        // shift the rows below.
        textView.setVisibility(View.INVISIBLE);
        {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            chidView.addView(textView, params);
        }
        return parentView;
    }
    
    /**
     * Broadcasts the auth-lost action; called on a login-page reply and on request failures in the
     * save paths. No receiver is registered in this class.
     */
    final void notifyAuthLost() 
    {
        Intent bcast = new Intent();
        bcast.setAction("com.sydalia.webserver.auth.lost");
        getContext().sendBroadcast(bcast);
    }
    
    /**
     * Broadcasts the fetch-failed action; only initViews calls it.
     */
    private void notifyFetchFailed() 
    {
        Intent bcast = new Intent();
        bcast.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(bcast);
    }
}
