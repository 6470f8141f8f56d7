/*
 * Shows an SMS compose page with a recipient field and a message field, placed into the base
 * page's bottom container. A text watcher keeps a live count against a 612-character limit, or 306
 * when the message contains CJK ideographs, and trims any longer text. The send button and the
 * Done or Enter key both call initViews. initViews checks both fields, then posts them on a worker
 * thread. Back on the UI thread it shows the outcome, sets the activity result and finishes the
 * activity. refresh hides the keyboard and clears focus from both fields.
 */
package com.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.service.StateRecord;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.WaitingDialog;
import com.widget.view.BLWImageView;

import java.util.regex.Pattern;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

public class PageSmsEdit extends Page implements Reloadable {
    /**
     * Shows "length/limit" for the message; WordCountWatcher rewrites it on every text change.
     */
    TextView wordCountView;
    EditText numberEdit;
    EditText messageEdit;

    /**
     * Returns the two input fields, number first, to the base page.
     */
    @Override
    public EditText[] getEdts() {

        return new EditText[]{numberEdit, messageEdit};
    }

    /**
     * Lists the same two fields for the base page's getIgnore hook.
     */
    @Override
    public View[] getIgnore() {

        return new View[]{numberEdit, messageEdit};
    }

    public PageSmsEdit(Context content) {
        super(content);

        // Inflated without attaching (false) so it can be added to bottomContainer explicitly
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.page_sms_edit, this, false);

        // The scroll area is hidden and the compose view goes into bottomContainer instead, which
        // gets a fixed height of 3000 px rather than wrap or match sizing.
        scrollContent.setVisibility(GONE);
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3000));
        bottomContainer.addView(view);
        wordCountView = view.findViewById(R.id.tvLastWord);
        numberEdit = view.findViewById(R.id.edtReceivers);
        messageEdit = view.findViewById(R.id.edtContent);
        // Initial counter matches the watcher's empty state: 0 characters against the default 612
        // limit.
        wordCountView.setText("0/612");

        BLWImageView sendButton = view.findViewById(R.id.btnSend);
        // SRC_IN keeps the arrow's shape but replaces its colour with the normal button colour.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_e_arrow_pressed, null);
        drawable.setColorFilter((new PorterDuffColorFilter(getResources().getColor(R.color.bg_button_normal), PorterDuff.Mode.SRC_IN)));
        sendButton.setImageDrawable(drawable);
        sendButton.setColorById(R.color.bg_button_normal);
        sendButton.setColorPressedById(R.color.bg_button_pressed);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // initViews checks both fields and sends the message; it is the same path the Done
                // key takes.
                initViews();
            }
        });
        
    	// Number field input: the base page's phone key listener, then a LengthFilter capping it
    	// at 20 characters.
    	setPhoneKeyListener(numberEdit);
        
        //number
        numberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        
        //message
        messageEdit.addTextChangedListener(new WordCountWatcher(messageEdit));
        
        
        // Next moves from the number field on to the message; Done on the message field is handled
        // by the listener below.
        numberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        messageEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// The action is consumed only for DONE or UNSPECIFIED, so other actions still reach the
            	// default handling.
            	boolean handled=false;
            	Logger.debug("actionId = "+actionId);
              // Keyboards that report no action send UNSPECIFIED on Enter, so Enter also sends.
              if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED ){
            	  handled=true;
            	  // Clears focus and hides the keyboard, then runs the same send path as the
            	  // button.
            	  messageEdit.clearFocus();
            	  hideKeyboard(messageEdit, getContext());
						initViews();		        
		      	}
            	 return handled;
            }
        });
    }

    /**
     * Codes for showKeyboardFor; any other value returns before the keyboard is touched.
     */
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_MESSAGE = 2;
    /**
     * Prepares the chosen field, forces the soft keyboard open, then focuses the field and puts
     * the cursor after its last character. TYPE_NULL is 0, so the OR leaves the phone class as the
     * number field's input type.
     */
    public final void showKeyboardFor(int type){
        EditText editText = null;
        if(type == TYPE_NUMBER) {
            editText = numberEdit;
            editText.setInputType(InputType.TYPE_NULL | InputType.TYPE_CLASS_PHONE);
        }else if(type == TYPE_MESSAGE) {
            editText = messageEdit;
        }else{
            return;
        }
        // open soft keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);     // open
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS); // open
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    /**
     * Hides the soft keyboard for the window that holds editText, with no flags.
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    
    public void setNumber(String number){
    	numberEdit.setText(number);
    }
    /**
     * Goes through WordCountWatcher like typed text, so an over-long message is trimmed to its
     * limit and the counter updates.
     */
    public void setMessage(String message){
    	messageEdit.setText(message);
    }

    /**
     * Returns a listener that resizes the message field when the keyboard shows. The number row
     * height (four paddings, 1 px and the field's height), the keyboard height and the title
     * height are all taken from viewHeight - screenHeight.
     */
    public CommonActivity.KeyboardShowListener getKeyboardShowListener(){
        return new CommonActivity.KeyboardShowListener(){
            @Override
            public void onKeyboardShown(int viewHeight,int screenHeight, int keyboardHeight) {
            	ScreenInfo screenInfo = ScreenInfo.get(context);
                int padding = screenInfo.padding;
                
            	int editNumberHight = padding*4 + 1 + numberEdit.getHeight();
            	// Example: viewHeight 1920, screenHeight 100, keyboard 800, padding 10 with a 120
            	// px number field (row 161) and title 150 give 1920 - 100 - (800 + 161 + 150) =
            	// 709 px.
            	int editMessageHight = viewHeight-screenHeight-(keyboardHeight + editNumberHight + screenInfo.titleHeight);
	            	
            	RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageEdit.getLayoutParams();
            	messageParams.height = editMessageHight;
            	messageEdit.setLayoutParams(messageParams);
            }
        };
    }

    /**
     * Updates the counter on each change and cuts text past the limit, keeping the cursor inside
     * the shortened text.
     */
    private final class WordCountWatcher implements TextWatcher{
        private EditText editText = null;
        public WordCountWatcher(EditText edit){
            editText = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's whole text rather than the changed span, so the count is always
            // the full message length.
            Editable editable = editText.getText();
            int len = editable.length();
            int maxCount = 612;
            String str = null;
            // Empty text keeps the 612 limit and leaves str null; the null is never reached
            // because a length of 0 cannot exceed the limit.
            if(len != 0) {
                str = editable.toString();
                // Example: "hello" counts 5/612, while "hello你" counts 6/306 because of the single
                // CJK character.
                if (!isEnglishText(str)) {
                    maxCount = 306;
                }
            }
            wordCountView.setText(String.valueOf(len) + "/" + String.valueOf(maxCount));
            // setText below re-enters onTextChanged; that pass sees len equal to maxCount, or
            // under 612 if the cut removed every CJK character, so it does not cut again.
            if (len > maxCount) {
                // The cursor end is saved first because setText moves it, then clamped to the new
                // length before being restored. Example: 700 Latin characters with the cursor at
                // 700 become 612 characters with the cursor at 612.
                int selEndIndex = Selection.getSelectionEnd(editable);
                str = str.substring(0,maxCount);
                editText.setText(str);
                editable = editText.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Returns false at the first character in U+4E00–U+9FA5 (CJK ideographs), true otherwise,
     * including for empty text. The pattern is compiled on each call and each char is matched as a
     * one-character string.
     */
    private boolean isEnglishText(String text){
        char[] chars = text.toCharArray();
        int charNum = chars.length;
        Pattern p3 = Pattern.compile("[\u4e00-\u9fa5]");
        for(int i = 0;i < charNum;i++){
            if(p3.matcher("" + chars[i]).matches()){
                return false;
            }
        }
        return true;
    }

    /**
     * Validates and sends. error works as a bit set: 1 for an empty number, 2 for an empty
     * message, so 3 means both are empty and both toasts are joined with a comma.
     */
    public final void initViews(){
        String receiver = numberEdit.getText().toString();
        String message = messageEdit.getText().toString();
        int error = 0;
        if(TextUtils.isEmpty(receiver)){
            error += 1;
        }
        if(TextUtils.isEmpty(message)){
            error += 2;
        }
        if(error == 3 ){
            showShortToast(context.getString(R.string.toast_sms_empty_number) + ", " + context.getString(R.string.toast_sms_empty_message));
        }else if(error == 2){
            showShortToast(context.getString(R.string.toast_sms_empty_message));
        }else if(error == 1){
            showShortToast(context.getString(R.string.toast_sms_empty_number));
        }
        // Only with both fields filled: show the waiting dialog, post on a worker thread, then
        // handle the outcome on the UI thread.
        if(error == 0) {
            WaitingDialog.showWaiting(context).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                	// Shared CommonActivity flag, set here on the worker thread and cleared in the
                	// UI-thread runnable after the outcome is handled.
                	CommonActivity.isShowing=true;
                    // The fields are read again inside the thread rather than reusing the values
                    // checked above.
                    String receiver = numberEdit.getText().toString();
                    String message = messageEdit.getText().toString();
                    final StateRecord result = new StateRecord();
                    final int requestResult = RouterClient.requestPost("wxml/sms_send.xml", RequestParams.smsParams(receiver, message), new ResponseCallback() {
                        @Override
                        public void onResponse(int statusCode, String response) {
                            // Only a 200 response is parsed. An unauthorized body sends the
                            // auth-lost broadcast and leaves result as newly constructed; other
                            // status codes leave it unchanged as well.
                            if (200 == statusCode) {
                                if(!XmlResponseParser.isAuthResult(response)){
                                    sendAuthLostBroadcast();
                                    return;
                                }
                                result.copyFrom(XmlResponseParser.parseSubmitResult(response));
                            }
                        }
                    });
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingDialog.dismissWaiting();
                            // A return of 5 from requestPost sends the fail-get-data broadcast and
                            // leaves the activity open; any other value is reported from result
                            // and the activity finishes.
                            if (requestResult == 5) {
                                sendFailGetDataBroadcast();
                            } else {
                                Intent intent = new Intent();
                                // Failed send: text "-4" picks the unknown-error toast and
                                // anything else the send-fail toast, both with result code 2. A
                                // successful send uses result code 1.
                                if(!result.enabled) {
                                    if(result.text.equals("-4")) {
                                        showShortToast(context.getString(R.string.error_unknown));
                                    }else{
                                        showShortToast(context.getString(R.string.toast_sms_send_fail));
                                    }
                                    ((Activity) context).setResult(2, intent);
                                }else{
                                    showShortToast(context.getString(R.string.toast_sms_send_success));
                                    ((Activity) context).setResult(1, intent);
                                }
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(R.anim.translate_keep,R.anim.translate_bottom_out);
                            }
                            CommonActivity.isShowing=false;
                        }
                    });
                }
            }).start();
        }


    }


	/**
	 * Reloadable hook. It hides the keyboard for whichever view holds focus, if any, then clears
	 * focus from both fields.
	 */
	@Override
	public final void refresh() {
		//hide keyboard
		Logger.debug("关闭软键盘");
		View focusView = ((Activity) context).getCurrentFocus();
		if (focusView != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		
		numberEdit.clearFocus();
		messageEdit.clearFocus();
		Logger.info("关闭键盘-结束页面");
	}
}
