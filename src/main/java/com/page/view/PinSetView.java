/*
 * Shows a SIM PIN management page whose rows and actions follow the SIM state loaded from the
 * router. The constructor hides all input rows and loads the status on a worker thread through
 * initViews. initViews stores it in pinStatus, then on the UI thread chooses the visible rows, the
 * attempt counter, the spinner entries and any last-chance warning. validateAndApply checks the
 * entered codes against that state and runs submitPin on a worker thread. submitPin maps the state
 * and spinner choice to an action code and posts it, then either finishes the activity or reloads
 * the status and shows an error toast. pinStatus is shared by all of these and stays null until
 * the first load succeeds.
 */
package com.page.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.service.PinResult;
import com.widget.util.InputValidator;
import com.widget.util.KeyboardUtils;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;
import com.zennora.set.SpinnerTextAdapter;

import n2018.util.Logger;

public class PinSetView extends Page {
    /**
     * Latest SIM status from initViews; its state picks the rows, the validation and the action
     * code. Null until a 200, authorized response has been parsed.
     */
    PinResult pinStatus;

    Button applyButton;
    TextView attemptsView;
    EditText pukEdit;
    EditText pinEdit;
    Spinner operationSpinner;

    @Override
    public EditText[] getEdts() {

        return new EditText[]{pinEdit, pukEdit};
    }

    @Override
    public View[] getIgnore() {

        return new View[]{pinEdit, pukEdit};
    }

    public PinSetView(Context context) {
        super(context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.page_pin_setting, this, false);

        scrollContent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        applyButton = view.findViewById(R.id.btnApply);
        attemptsView = view.findViewById(R.id.tvAttempt);
        // setMode later shows and hides each field through its parent view and relabels it through
        // getLabelView.
        pinEdit = createEditRow(view.findViewById(R.id.edtPin), R.string.title_pin_code, false);
        pukEdit = createEditRow(view.findViewById(R.id.edtPuk), R.string.title_puk_code, false);
        // Both codes are numeric, so the number keypad is requested.
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pukEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        operationSpinner = createPinSpinner(view.findViewById(R.id.spnOperateName));
        // The attempt text stays empty until the status is loaded.
        attemptsView.setText(null);
        
        // Next moves from the PUK field to the PIN field; Done on the PIN field only closes the
        // keyboard and does not submit.
        pukEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        pinEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	Logger.debug("actionId = "+actionId);
            	// 0 is IME_ACTION_UNSPECIFIED, sent by keyboards with no action. The listener
            	// returns true for every action, so no editor action reaches default handling.
            	if(actionId == EditorInfo.IME_ACTION_DONE || actionId == 0 ){
	            	pinEdit.clearFocus();
		            KeyboardUtils.hideKeyboard(pinEdit, getContext());
            	}
                return true;
            }
        });
        
        operationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only in state 1 does the spinner change the rows: position 0 gives the PIN row
                // alone, any other position the PUK and new-PIN rows. initViews assigns pinStatus
                // before it sets a spinner adapter.
                switch (pinStatus.state) {
                    case 1:
                        setMode(position);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndApply();
            }
        });

        // All rows and the apply button start hidden until the status arrives. The waiting dialog
        // is dismissed on the UI thread once initViews returns.
        setMode(-1);
        WaitingDialog.showWaiting(this.context).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                initViews();
                ((Activity) PinSetView.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitingDialog.dismissWaiting();
                    }
                });
            }
        }).start();
    }

    /**
     * mode 0 shows the PIN row and apply button, -1 hides everything, and any other value shows
     * the PUK row plus the PIN row relabelled as new PIN. Mode 0 resets the PIN label because
     * another mode may have changed it.
     */
    private void setMode(int mode) {
        if (mode == 0) {
            getLabelView(pinEdit).setText(R.string.title_pin_code);
            ((View) pinEdit.getParent()).setVisibility(VISIBLE);
            ((View) pukEdit.getParent()).setVisibility(GONE);
            ((View) applyButton.getParent()).setVisibility(VISIBLE);
        } else if (mode == -1) {
            ((View) pinEdit.getParent()).setVisibility(GONE);
            ((View) pukEdit.getParent()).setVisibility(GONE);
            ((View) applyButton.getParent()).setVisibility(GONE);
        } else {
            getLabelView(pukEdit).setText(R.string.title_puk_code);
            getLabelView(pinEdit).setText(R.string.title_new_pin_code);
            ((View) pinEdit.getParent()).setVisibility(VISIBLE);
            ((View) pukEdit.getParent()).setVisibility(VISIBLE);
            ((View) applyButton.getParent()).setVisibility(VISIBLE);
        }
    }

    /**
     * Fetches the SIM status. Non-200 responses and unauthorized bodies are ignored without a
     * broadcast, so the rows stay as they were. The parsed status is stored before the switch to
     * the UI thread, which then updates the page from it.
     */
    public final void initViews() {
        RouterClient.requestPath("mark_set_pin.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                if (200 == statusCode) {
                    if(!XmlResponseParser.isAuthResult(response)){
                        return;
                    }
                    PinSetView.this.pinStatus = XmlResponseParser.parseSimStatus(response);
                    ((Activity) PinSetView.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final PinResult result = pinStatus;
                            // State -1 shows the no-SIM message and hides every row.
                            if(result.state == -1){
                                PinSetView.this.attemptsView.setText(context.getString(R.string.error_no_simcard));
                                PinSetView.this.setMode(-1);
                            }else {
                                // States 0, 1 and 2 use the PIN row and show pinCount; state 3
                                // shows the PUK and new-PIN rows with pukCount; any other state
                                // hides the rows and shows an unknown error. Each case clears the
                                // fields it shows and installs a new spinner list; only state 1
                                // gets its entries from a string array.
                                switch (result.state) {


                                    case 0:
                                        PinSetView.this.setMode(0);
                                        PinSetView.this.pinEdit.setText(null);
                                        PinSetView.this.attemptsView.setText(result.pinCount + " " + context.getString(R.string.value_times_attempt));
                                        PinSetView.this.operationSpinner.setAdapter(new SpinnerTextAdapter(new String[]{context.getString(R.string.title_enable_pin)}, 16.0F, context));
                                        break;
                                    case 1:
                                        PinSetView.this.setMode(0);
                                        PinSetView.this.pinEdit.setText(null);
                                        PinSetView.this.attemptsView.setText(result.pinCount + " " + context.getString(R.string.value_times_attempt));
                                        PinSetView.this.operationSpinner.setAdapter(new SpinnerTextAdapter(context.getResources().getStringArray(R.array.pin_operation_disable_pin), 16.0F, context));
                                        break;
                                    case 2:
                                        PinSetView.this.setMode(0);
                                        PinSetView.this.pinEdit.setText(null);
                                        PinSetView.this.attemptsView.setText(result.pinCount + " " + context.getString(R.string.value_times_attempt));
                                        PinSetView.this.operationSpinner.setAdapter(new SpinnerTextAdapter(new String[]{context.getString(R.string.title_verfied_pin)}, 16.0F, context));
                                        break;
                                    case 3:
                                        PinSetView.this.setMode(1);
                                        PinSetView.this.pinEdit.setText(null);
                                        PinSetView.this.pukEdit.setText(null);
                                        PinSetView.this.attemptsView.setText(result.pukCount + " " + context.getString(R.string.value_times_attempt));
                                        PinSetView.this.operationSpinner.setAdapter(new SpinnerTextAdapter(new String[]{context.getString(R.string.title_unlock_pin)}, 16.0F, context));
                                        break;
                                    default:
                                        PinSetView.this.setMode(-1);
                                        PinSetView.this.attemptsView.setText(context.getString(R.string.error_unknown));
                                        break;
                                }

                                // Warns when one PIN attempt is left in states 0–2, or fewer than
                                // four PUK attempts remain in state 3. Example: state 3 with
                                // pukCount 3 formats 3 into the PUK message; state 1 with pinCount
                                // 1 shows the PIN message.
                                if (((result.state == 0 || result.state == 1 || result.state == 2)
                                    && result.pinCount == 1)
                                    || (result.state == 3 && result.pukCount < 4)) {
                                    final WarningDialog warningDialog = new WarningDialog(context, "0s", false);

                                    String message;
                                    if(result.state == 3 && result.pukCount < 4) {
                                        message = context.getString(R.string.info_last_puk_input_chance,result.pukCount);
                                    }else{
                                        message = context.getString(R.string.info_last_pin_input_chance);
                                    }
                                    warningDialog.setMessage(message)
                                        .setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                               warningDialog.dismiss();
                                            }
                                        }).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks the fields for the current state and, if all pass, shows the waiting dialog and runs
     * submitPin on a worker thread. Nothing happens without a loaded status or with no SIM. Every
     * failing field gets helper text, not only the first, and any failure blocks the submit.
     */
    public final void validateAndApply(){
        if(pinStatus != null) {
            if (pinStatus.state == -1) {
                return;
            }
            boolean valid = true;
            String puk = pukEdit.getText().toString();
            String pin = pinEdit.getText().toString();
            switch (pinStatus.state) {
                case 3:
                    // PUK must be exactly 8 digits
                    int result = -1;
                    // The PUK must be exactly eight digits: shorter gives -2, exactly eight gives
                    // 0 only when all are digits, and longer leaves -1. Example: "1234567" fails,
                    // "12345678" passes, "123456789" fails.
                    if (puk.length() < 8) {
                        result = -2;
                    } else if (puk.length() == 8) {
                        result = !puk.matches("^[0-9]+$") ? 1 : 0;
                    }
                    if (result != 0) {
                        setHelperText(pukEdit, R.string.error_invalid_puk);
                        valid = false;
                    }
                    // PIN rules come from InputValidator.validatePin; any non-zero return counts
                    // as invalid.
                    result = InputValidator.validatePin(pin);
                    if (result != 0) {
                        setHelperText(pinEdit, R.string.error_invalid_pin);
                        valid = false;
                    }
                    break;
                case 1:
                    // Position 1 shows the second field, so its value is checked with the PIN
                    // rules and gets the PIN error text.
                    if (operationSpinner.getSelectedItemPosition() == 1) {
                        result = InputValidator.validatePin(puk);
                        if (result != 0) {
                            setHelperText(pukEdit, R.string.error_invalid_pin);
                            valid = false;
                        }
                    }
                    result = InputValidator.validatePin(pin);
                    if (result != 0) {
                        setHelperText(pinEdit, R.string.error_invalid_pin);
                        valid = false;
                    }
                    break;
                case 0:
                    result = InputValidator.validatePin(pin);
                    if (result != 0) {
                        setHelperText(pinEdit, R.string.error_invalid_pin);
                        valid = false;
                    }
                    break;
                case 2:
                    result = InputValidator.validatePin(pin);
                    if (result != 0) {
                        setHelperText(pinEdit, R.string.error_invalid_pin);
                        valid = false;
                    }
                    break;
                // States without a known form never submit.
                default:
                    valid = false;
                    break;
            }
            if (valid) {
                WaitingDialog.showWaiting(context).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submitPin();
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on a worker thread and maps state and spinner to the action code sent to set_pin.xml.
     * State 3 gives 4 with PIN and PUK; state 1 gives 1 at position 0 without PUK, or 2 with the
     * second field; state 2 gives 3 and state 0 gives 0. PUK is nulled where the action does not
     * use it. Any other state sends nothing.
     */
    public final void submitPin() {
        String pin = pinEdit.getText().toString();
        String puk = pukEdit.getText().toString();
        int action;
        switch (pinStatus.state) {
            case 3:
                action = 4;
                break;
            case 1:
                if (operationSpinner.getSelectedItemPosition() == 0) {
                    action = 1;
                    puk = null;
                } else {
                    action = 2;
                }
                break;
            case 2:
                action = 3;
                puk = null;
                break;
            case 0:
                action = 0;
                puk = null;
                break;
            default:
                action = -1;
                break;
        }
        if (action != -1) {
            // A new result object per request, so success starts false and a previous success is
            // not carried over.
            actions = new OpResult();
            RouterClient.requestPost("wxml/set_pin.xml", RequestParams.actionParams(action, pin, puk), new ResponseCallback() {
                @Override
                public void onResponse(int statusCode, String response) {
                    // Success needs an authorized body whose parsed result has iRet 2 and iResult
                    // 0; an unauthorized body sends the auth-lost broadcast instead. The status
                    // code is not checked here.
                    if(!XmlResponseParser.isAuthResult(response)){
                        sendAuthLostBroadcast();
                    }else{
                        PinResult status = XmlResponseParser.parseSimResult(response);
                        if (status.iRet == 2 && status.iResult == 0) {
                            actions.success = true;
                        }
                    }
                }
            });
            // success is read after requestPost returns. On failure, initViews reloads the status
            // on this worker thread so the rows and attempt counters follow the attempt just made.
            final boolean success = actions.success;
            if(!success){
                initViews();
            }
            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final variables, and action is assigned in several branches.
            final int fAction = action;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WaitingDialog.dismissWaiting();
                    // Success finishes the activity. Action 3 sets result 37265 and action 4 sets
                    // 37266; other actions finish without setting a result code.
                    if (success) {
                        Activity activity = (Activity) context;
                        if (fAction == 3) {
                            showShortToast(context.getString(R.string.toast_success_unlock_pin));
                            activity.setResult(37265);
                        }else if(fAction == 4){
                            showShortToast(context.getString(R.string.toast_success_unlock_pin_by_puk));
                            activity.setResult(37266);
                        }
                        else{
                            showShortToast(context.getString(R.string.toast_operate_success));
                        }
                        activity.finish();
                        activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
                    } else {
                        // A failed PUK unlock closes the page with result 37267 when pinStatus
                        // shows no PUK attempts left; otherwise it shows the wrong-PUK toast.
                        // Every other failure shows the wrong-PIN toast and stays on the page.
                        if (fAction == 4) {
                            if(pinStatus.pukCount <= 0){
                                Activity activity = (Activity) context;
                                showLongToast(context.getString(R.string.toast_puk_locked));
                                activity.setResult(37267);
                                activity.finish();
                                activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
                            }else {
                                showShortToast(context.getString(R.string.toast_wrong_puk));
                            }
                        }else {
                            showShortToast(context.getString(R.string.toast_wrong_pin));
                        }
                    }
                }
            });
        }
    }
}
