/*
 * Builds a settings page for a data-usage plan with an on/off switch, plan type, billing day,
 * warning level, total amount, start date and used amount. The constructor inflates the layout and
 * wires every listener. It then calls initViews on a worker thread; initViews requests the plan
 * XML, parses it into dataModel and pushes the values into the widgets on the UI thread. Each user
 * change goes through saveTrafficPlan or submitTraffic, which post the new values from a worker
 * thread and end by calling initViews to reload. PageState flags are cleared before each load, and
 * the first widget callback after that only sets its flag instead of saving.
 */
package com.page.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.b.b;
import com.bigkoo.pickerview.b_2;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.service.SimpleDate;
import com.service.UsageRecord;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.dialog.DataInputDialog;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import n2018.util.Logger;

public class PageDataTraffic extends Page {
    public static String samplePlanXml = "<traffic><dataPlan>0;56GB,-1;150MB,-1;3GB,15;15GB,20171114;30GB,20171101;80GB,20170901</dataPlan><dataWarn>10</dataWarn><dataFlow>180MB</dataFlow></traffic>";
    /**
     * Fallback plan used by initViews when dataModel is still null: seven "-1;-1" entries, warning
     * 0 and flow "0 Bytes".
     */
    public static String emptyTrafficXml = "<traffic><dataPlan>-1;-1,-1;-1,-1;-1,-1;-1,-1;-1,-1;-1,-1</dataPlan><dataWarn>0</dataWarn><dataFlow>0 Bytes</dataFlow></traffic>";

    /**
     * Container of every plan field; it is only visible while enableCheckBox is checked.
     */
    View limitContent;
    TextView totalDataText;
    TextView startDateText;
    TextView usedDataText;
    CheckBox enableCheckBox;
    View resetRow;
    Spinner packageTypeSpinner;
    Spinner monthSpinner;
    Spinner proguardSpinner;
    b_2 timePicker;
    /**
     * Loaded plan; usageList is indexed by plan-type spinner position, and the entry at index 2
     * keeps the billing day in its unit field.
     */
    UsageRecord dataModel;
    /**
     * Readiness flags that initViews clears before loading and sets again once the widgets are
     * filled.
     */
    PageState pageState = new PageState();
    /**
     * Cleared when the start-date row is tapped and set when a date is confirmed, so the listener
     * at the end of the constructor can tell whether to restore the stored date.
     */
    boolean dateChanged;
    /**
     * Unit index cycled 0, 1, 2 by the dialog's unit button; index 2 is the unit that
     * validateAmount caps at 9999.
     */
    int totalUnit;
    int usedUnit;

    public PageDataTraffic(Context context) {
        super(context);

        // Inflated without attaching, then added to scrollContent with match-parent size on both
        // axes.
        View pageContent = LayoutInflater.from(context).inflate(R.layout.page_set_data_limit, this, false);
        scrollContent.addView(pageContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        limitContent = pageContent.findViewById(R.id.contentEnableDataLimit);
        // Each row is a ViewGroup whose child 0 is the title label and child 1 is the value view
        // or checkbox.
        ViewGroup enableRow = pageContent.findViewById(R.id.cbxEnableDataTraffic);
        ((TextView) enableRow.getChildAt(0)).setText(R.string.title_enable_data_package_limit);
        enableCheckBox = (CheckBox) enableRow.getChildAt(1);

        // Holds "1" to "31" as billing-day choices for monthSpinner; position p stands for day p +
        // 1, and saveTrafficPlan adds the 1 back.
        ArrayList<String> years = new ArrayList<>();
        for (int i = 1; i < 32; ++i) years.add("" + i);

        packageTypeSpinner = createSpinnerFromArray(pageContent.findViewById(R.id.spnDataPackageType), R.string.title_data_package_type, R.array.data_package_type);
        monthSpinner = createSpinner(pageContent.findViewById(R.id.spnDataPackageTypeMonth), R.string.title_data_package_type_month, years);
        proguardSpinner = createSpinnerFromArray(pageContent.findViewById(R.id.spnDataProguard), R.string.title_data_proguard, R.array.data_proguard);

        ViewGroup totalRow = (ViewGroup) pageContent.findViewById(R.id.btnTotleDataPakage);
        totalDataText = (TextView) totalRow.getChildAt(1);

        ViewGroup dateRow = (ViewGroup) pageContent.findViewById(R.id.btnDateStart);
        ((TextView) dateRow.getChildAt(0)).setText(R.string.title_date_start);
        startDateText = (TextView) dateRow.getChildAt(1);

        resetRow = pageContent.findViewById(R.id.btnDataReset);
        ((TextView) ((ViewGroup) resetRow).getChildAt(0)).setText(R.string.title_used_date_reset);
        usedDataText = (TextView) ((ViewGroup) resetRow).getChildAt(1);

        //
        // 处理流量计划开关事件
        //
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.verbose("改变选择状态");
                final boolean selected = isChecked;

                // 切换关闭动画
                if (selected) {
                    limitContent.setVisibility(VISIBLE);
                    limitContent.startAnimation(getAlphaInAnim());
                } else {
                    Animation.AnimationListener hideListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            limitContent.setVisibility(GONE);
                        }
                    };
                    // Fades from full to 0.2 alpha over 250 ms, and only onAnimationEnd sets GONE,
                    // so the fade stays visible before the fields collapse.
                    Animation animation = new AlphaAnimation(1.0f, 0.2f);
                    animation.setDuration(250);
                    animation.setAnimationListener(hideListener);
                    limitContent.startAnimation(animation);
                }

                // A false flag means this call comes from loading; it only sets the flag.
                // Otherwise switching off posts dataPlanParams as opMode 0, and switching on saves
                // the current plan.
                if (pageState.limitReady) {
                    Logger.verbose(selected ? "打开" : "关闭");
                    if (!enableCheckBox.isChecked()) {
                        WaitingDialog.showWaiting(context).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Every network path first posts login_reset on the worker thread
                                // before the real request.
                                RouterClient.requestPost("wxml/login_reset.xml", null, null);

                                submitTraffic(0, RequestParams.dataPlanParams());

                            }
                        }).start();
                    } else {
                        saveTrafficPlan();
                    }
                } else {
                    pageState.limitReady = true;
                }
            }
        });

        //
        // 处理修改流量总额事件
        //
        totalRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.verbose("打开总流量的输入窗口");
                Logger.verbose("数据--" + totalDataText.getText().toString());

                // 提取原始数据
                final String data = totalDataText.getText().toString();
                // Keeps the dialog's unit in step with the unit already shown in the total text.
                totalUnit = UsageRecord.parseUnit(data);

                final DataInputDialog dialog = new DataInputDialog(context);
                dialog.setUnit(UsageRecord.unitName(totalUnit));
                dialog.setPrefix(context.getString(R.string.title_data_totle_title));
                dialog.setInfo(context.getString(R.string.info_data_totle_info));
                // Drops the last two characters as the unit, e.g. "150MB" gives "150" for the
                // input field; text shorter than two characters gives null.
                String numText = (data != null && data.length() >= 2)
                        ? data.replace(" ", "").substring(0, data.length() - 2)
                        : null;
                dialog.setInputText(numText);
                dialog.setOkayListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = dialog.getInput();
                        // An empty input skips validation and leaves the text as it is, but the
                        // plan is still saved below.
                        if (!TextUtils.isEmpty(num)) {
                            int newUnit = UsageRecord.unitIndexOf(dialog.getUnit());
                            if (!validateAmount(num, newUnit)) return;

                            totalUnit = newUnit;
                            // Normalizes the number, e.g. "1.5" becomes "1.50" and "007" becomes
                            // "7", before the unit text is appended.
                            num = String.valueOf(num.contains(".")
                                    ? String.format(Locale.ENGLISH, "%.2f", Float.valueOf(num))
                                    : String.format(Locale.ENGLISH, "%d", Integer.valueOf(num)));

                            final String amount = num + dialog.getUnit();
                            setDataPackage(amount);
                        }

                        saveTrafficPlan();
                        dialog.dismiss();

                    }
                });
                dialog.setUnitListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cycles the unit 0 to 1 to 2 and back to 0.
                        ++totalUnit;
                        if (totalUnit > 2) totalUnit = 0;
                        dialog.setUnit(UsageRecord.unitName(totalUnit));
                    }
                });
                dialog.show();
            }
        });

        //
        // 处理修改流量计划日期事件
        //
        dateRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared before the picker opens, so the dismiss listener restores the stored
                // date unless a new one is confirmed.
                dateChanged = false;

                int index = packageTypeSpinner.getSelectedItemPosition();
                // 根据当前日期更新选择器显示的日期
                timePicker.a(dataModel.usageList.get(index).date.toCalendar());
                timePicker.c();
            }
        });

        //
        // 处理修改已使用的流量事件
        //
        resetRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.verbose("打开流量校准的输入窗口");
                Logger.verbose("数据--" + usedDataText.getText().toString());
                // Starts the dialog on the unit of the used amount currently shown.
                usedUnit = UsageRecord.parseUnit(usedDataText.getText().toString());

                final DataInputDialog dialog = new DataInputDialog(context);

                dialog.setUnit(UsageRecord.unitName(usedUnit));
                dialog.setPrefix(context.getString(R.string.title_data_reset_title));
                dialog.setInfo(context.getString(R.string.info_data_reset_info));
                dialog.setOkayListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = dialog.getInput();
                        if (!TextUtils.isEmpty(num)) {

                            int newUnit = UsageRecord.unitIndexOf(dialog.getUnit());
                            if (!validateAmount(num, usedUnit)) return;

                            usedUnit = newUnit;
                            num = String.valueOf(dialog.getInput().contains(".")
                                ? String.format(Locale.ENGLISH, "%.2f", Float.valueOf(dialog.getInput()))
                                : String.format(Locale.ENGLISH, "%d", Integer.valueOf(dialog.getInput())));

                            String amount = num + dialog.getUnit();

                            setDataPackageUsed(amount);
                        }

                        // setDataPackageUsed writes label, space, amount, so token 1 is the
                        // amount, e.g. "200MB"; the label itself must contain no space.
                        final String flow = usedDataText.getText().toString().split(" ")[1];

                        WaitingDialog.showWaiting(context).show();
                        // Sends only dataFlow, as opMode 2, so the rest of the plan is not
                        // resubmitted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                RouterClient.requestPost("wxml/login_reset.xml", null, null);

                                Map<String, String> params = new HashMap<>();
                                params.put("dataFlow", flow);

                                submitTraffic(2, params);

                            }
                        }).start();

                        dialog.dismiss();
                    }
                });
                dialog.setUnitListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ++usedUnit;
                        if (usedUnit > 2) usedUnit = 0;
                        dialog.setUnit(UsageRecord.unitName(usedUnit));
                    }
                });
                dialog.show();
            }
        });

        //
        // 处理流量计划类型选择事件
        //
        monthSpinner.setSelection(0, false);
        proguardSpinner.setSelection(0, false);

        packageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the total amount stored for the chosen plan type.
                totalDataText.setText(dataModel.usageList.get(position).usageText);

                View monthLayout = (View) monthSpinner.getParent();
                View dateLayout = (View) startDateText.getParent();

                // Positions 0 and 1 need no extra field, 2 needs a billing day and 3 or more need
                // a start date; saveTrafficPlan builds its month argument by the same split.
                if (position < 2) {
                    monthLayout.setVisibility(GONE);
                    dateLayout.setVisibility(GONE);
                } else if (position == 2) {
                    monthLayout.setVisibility(VISIBLE);
                    dateLayout.setVisibility(GONE);
                    monthLayout.startAnimation(getAlphaInAnim());
                } else {
                    // 更新开始日期
                     startDateText.setText(dataModel.usageList.get(position).date.toString());
                     monthLayout.setVisibility(GONE);
                     dateLayout.setVisibility(VISIBLE);
                     dateLayout.startAnimation(getAlphaInAnim());
                }

                // The first selection after a reset only raises the flag. Later selections save
                // the plan unless they only show the loaded type, as setSelection reports later.
                if (pageState.planTypeReady && position != dataModel.mode) {
                    saveTrafficPlan();
                    Logger.debug("spnDataPackageType 改变");
                } else {
                    pageState.planTypeReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored billing day d maps to position d - 1, e.g. day 15 is position 14, so
                // showing the loaded day does not save.
                if (pageState.monthReady && position != dataModel.usageList.get(2).unit - 1) {
                    saveTrafficPlan();
                    Logger.debug("spnDataPackageTypeMonth 改变");
                } else {
                    pageState.monthReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        proguardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares against the loaded warning level so that showing the loaded value does
                // not trigger a save.
                if (pageState.proguardReady && position != dataModel.unitIndex) {
                    Logger.debug("spnDataProguard 改变");
                    saveTrafficPlan();
                } else {
                    pageState.proguardReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //
        // 处理日期选择对话框
        //
        dataModel = new UsageRecord();

        // Hidden until the switch is checked.
        limitContent.setVisibility(GONE);

        // Picker range runs from January 1, 2010 to December 31, 2050; Calendar months are
        // zero-based, so 0 is January and 11 is December.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2010, 0, 1);
        Calendar startDate = calendar;

        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 31);

        b_2.a timeBuilder = new b_2.a(context, new b_2.b() {
            @Override
            public void a(Date date) {
                dateChanged = true;
                startDateText.setText(SimpleDate.format2(date));
                int packageType = packageTypeSpinner.getSelectedItemPosition();
                dataModel.usageList.get(packageType).date.fromDate(date);
                saveTrafficPlan();
            }
        });

        b_2.a pickerBuilder = timeBuilder
                .a(new boolean[]{true, true, true, false, false, false})
                .a("", "", "", "", "", "")
                .c().b().a()
                .a(startDate, endDate)
                .a(context.getResources().getColor(R.color.main_gray))
                .b(context.getResources().getColor(R.color.main_gray));

        pickerBuilder.a = null;
        timePicker = pickerBuilder.d();
        // When no date was confirmed since the row was tapped, this puts the selected plan's
        // stored date back into timePicker.
        timePicker.a(new b() {
            @Override
            public void a() {
                if (!dateChanged) {
                    int index = packageTypeSpinner.getSelectedItemPosition();
                    timePicker.a(dataModel.usageList.get(index).date.toCalendar());
                }
            }
        });

        // The waiting dialog shown here is dismissed by initViews on the UI thread once loading
        // ends.
        WaitingDialog.showWaiting(context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                RouterClient.requestPost("wxml/login_reset.xml", null, null);

                initViews();

            }
        }).start();
    }

    /**
     * Builds the value_data_used label, a space, then the amount; the reset dialog splits this
     * text on the space.
     */
    public void setDataPackageUsed(String total) {
        usedDataText.setText(new StringBuilder(context.getString(R.string.value_data_used)).append(" ").append(total).toString());
    }

    public void setDataPackage(String total) {
        totalDataText.setText(total);
    }

    /**
     * Returns false with a toast when data is not a number, and when unit 2 is chosen with a value
     * above 9999. For example "12000" fails with unit 2 but passes with unit 0, and "abc" fails
     * with any unit.
     */
    private boolean validateAmount(String data, int newUnit) {
        try {

            float newValue = Float.valueOf(data);

            if (newUnit == 2) {
                if (newValue > 9999) {
                    showLongToast(context.getString(R.string.toast_data_input_limit_max));
                    return false;
                }
            }

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            showLongToast(context.getString(R.string.toast_wrong_data_input));
            return false;
        }

        return true;
    }

    /**
     * Fade-in from 0.2 to full alpha over 200 ms, used when a field is shown.
     */
    private Animation getAlphaInAnim() {
        Animation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(200);
        return animation;
    }

    /**
     * Each false flag marks the next callback of its widget as one caused by loading.
     */
    final class PageState {
        boolean limitReady;
        boolean planTypeReady;
        boolean monthReady;
        boolean proguardReady;
        boolean totalReady;
        boolean resetReady;
    }

    /**
     * Runs on a worker thread. It clears the flags, loads the plan, then fills the widgets on the
     * UI thread.
     */
    final void initViews() {

        if (pageState == null) pageState = new PageState();
        else {
            pageState.limitReady = false;
            pageState.planTypeReady = false;
            pageState.monthReady = false;
            pageState.proguardReady = false;
            pageState.totalReady = false;
            pageState.resetReady = false;
        }

        // Only a 200 response replaces dataModel; any other code keeps the model already held.
        RouterClient.requestPath("mark_set_traffic.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int code, String xml) {
                if (code == 200) {
                    dataModel = XmlResponseParser.parseDataPlan(xml);
                }
            }
        });

        // With no model at all, the empty plan XML is parsed so the widgets still get values.
        if (dataModel == null) dataModel = XmlResponseParser.parseDataPlan(emptyTrafficXml);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("---\n加载UI内容\n---");

                // The UI is filled from a copy of dataModel.
                final UsageRecord model = new UsageRecord();
                model.copyFrom(dataModel);

                Logger.debug("开关=" + model.enabled);
                Logger.debug("套餐类型=" + model.mode);
                Logger.debug("月套餐结算日=" + (model.usageList.get(2).unit - 1));
                Logger.debug("流量提醒类型=" + model.unitIndex);
                Logger.debug("已使用的流量=" + model.totalText);

                // With the plan off, limitReady is set first, so if this setChecked moves the
                // switch to off, the listener takes the ready branch instead of only setting the
                // flag.
                if (!model.enabled) pageState.limitReady = true;

                enableCheckBox.setChecked(model.enabled);
                packageTypeSpinner.setSelection(model.mode);
                // Stored billing day d selects position d - 1.
                monthSpinner.setSelection(model.usageList.get(2).unit - 1);
                proguardSpinner.setSelection(model.unitIndex);
                setDataPackageUsed(model.totalText);
                setDataPackage(model.usageList.get(model.mode).usageText);

                Logger.info("加载完成");

                // Every flag ends true, so from here on user changes are saved, and the spinner
                // listeners' comparison with the loaded values keeps them from saving what was
                // just loaded.
                pageState.limitReady = true;
                pageState.planTypeReady = true;
                pageState.monthReady = true;
                pageState.proguardReady = true;
                pageState.totalReady = true;
                pageState.resetReady = true;

                WaitingDialog.dismissWaiting();
            }
        });

    }

    @Override
    public EditText[] getEdts() {
        return null;
    }

    @Override
    public View[] getIgnore() {
        return null;
    }

    /**
     * Reads all widget values on the calling thread before the worker thread starts. It then posts
     * the whole plan as opMode 1.
     */
    final void saveTrafficPlan() {

        Logger.debug("改变套餐类型");

        final int warn = proguardSpinner.getSelectedItemPosition();
        final int planType = packageTypeSpinner.getSelectedItemPosition();
        // Spaces are removed, e.g. "15 GB" becomes "15GB".
        final String amount = totalDataText.getText().toString().replace(" ", "");
        // Types 0 and 1 send "-1". Type 2 sends the billing day, e.g. position 14 gives "15".
        // Later types send the start-date text with every "/" removed.
        final String monthArg = planType < 2
            ? "-1"
            : (planType == 2)
            ? ("" + (monthSpinner.getSelectedItemPosition() + 1))
            : startDateText.getText().toString().replace("/", "");

        WaitingDialog.showWaiting(context).show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                RouterClient.requestPost("wxml/login_reset.xml", null, null);

                Map<String, String> params = new HashMap<>();
                int period = planType;

                // 套餐类型转换为天数
                switch (period) {
                    case 2: period = 30; break;
                    case 3: period = 90; break;
                    case 4: period = 183; break;
                    case 5: period = 365; break;
                }
                // Sends "period,amount,monthArg", e.g. type 2 with "15GB" and day 15 gives
                // "30,15GB,15"; an empty amount is sent as "0MB".
                params.put("dataPlan", new StringBuilder().append(period).append(",").append(TextUtils.isEmpty(amount) ? "0MB" : amount).append(",").append(monthArg).toString());
                // Warning position p is sent as p * 10, e.g. position 1 gives "10".
                params.put("dataWarn", String.valueOf(warn * 10));

                submitTraffic(1, params);

            }
        }).start();
    }

    //
    // 提交流量设置并重新加载, opMode: 0=关闭限额, 1=修改套餐, 2=校准已用流量
    //
    final void submitTraffic(int opMode, Map params) {
        // A fresh result each call, so an earlier success cannot carry over; only a 200 response
        // sets success.
        actions = new OpResult();
        final UsageRecord model = new UsageRecord();
        RouterClient.requestPost("wxml/set_traffic.xml", params, new ResponseCallback() {
            @Override
            public void onResponse(int code, String xml) {
                if (code == 200) {
                    final UsageRecord record = new UsageRecord();
                    // The response's dataPlan, dataWarn and dataFlow values are kept as startText,
                    // endText and label for the checks below.
                    record.startText = XmlResponseParser.getXmlMarkContent(xml, "dataPlan");
                    record.endText = XmlResponseParser.getXmlMarkContent(xml, "dataWarn");
                    record.label = XmlResponseParser.getXmlMarkContent(xml, "dataFlow");

                    model.copyFrom(record);
                    actions.success = true;
                }
            }
        });

        Logger.verbose("model.originalDataPlan = " + model.startText);
        Logger.verbose("model.originalDataWarn = " + model.endText);
        Logger.verbose("model.originalDataFlow = " + model.label);

        // On failure only a toast is shown here; the waiting dialog stays until initViews
        // dismisses it.
        if (!actions.success) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortToast(context.getString(R.string.toast_operate_failed));
                }
            });
        } else {
            switch (opMode) {
                case 0:
                case 1: {
                    // Modes 0 and 1 count as done only when both dataPlan and dataWarn come back
                    // as "1".
                    if (model.startText.equals("1") && model.endText.equals("1")) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitingDialog.dismissWaiting();
                            }
                        });
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortToast(context.getString(R.string.toast_operate_failed));
                            }
                        });
                    }

                    break;
                }

                case 2: {
                    // Mode 2 counts as done only when dataFlow comes back as "1".
                    if (model.label.equals("1")) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitingDialog.dismissWaiting();
                            }
                        });
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortToast(context.getString(R.string.toast_operate_failed));
                            }
                        });
                    }

                    break;
                }

                default:
                    break;
            }
        }

        // Reloads after every submit, success or failure, so the widgets show the router's current
        // plan again.
        initViews();
    }
}
