/*
 * Shows and edits the router's data-plan settings: whether a plan is on, its type, settlement day
 * or start date, total and used traffic, and the alert level. onRetry starts loadData on a worker
 * thread; loadData fetches the settings XML into planModel, then on the UI thread builds the page
 * once (setupPage) and fills it (bindPlanData). Row listeners store picker choices in the shared
 * PlanSelection and the row text views. saveData later reads those text views and the selection
 * back into a form and posts it on a new thread. When the router reports an expired login, the
 * code runs auto-login or opens SLogin, and onActivityResult resumes the load or the save.
 */
package n2018.activity.dataplan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.bigkoo.pickerview.a_2;
import com.bigkoo.pickerview.b_2;
import com.service.SimpleDate;
import com.service.UsageRecord;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.util.Logger;
import n2018.widget.dataplan.DataPlanPopup;

public class SDataPlanSetting extends SN2018BaseActivity {

	/**
	 * Example traffic payload with the three tags that saveData posts and checks: dataPlan holds
	 * seven comma-separated pairs, each split by a semicolon, plus dataWarn and dataFlow.
	 */
	public static String SAMPLE_TRAFFIC_XML = "<traffic>"
			+ "<dataPlan>0;56GB,-1;150MB,-1;3GB,15;15GB,20171114;30GB,20171101;80GB,20170901</dataPlan>"
			+ "<dataWarn>10</dataWarn>"
			+ "<dataFlow>180MB</dataFlow>"
			+ "</traffic>";
	
	/**
	 * Same layout as SAMPLE_TRAFFIC_XML, with every pair set to -1;-1, warnings at 0 and a flow of
	 * "0 Bytes".
	 */
	public static String EMPTY_TRAFFIC_XML = "<traffic>"
			+ "<dataPlan>-1;-1,-1;-1,-1;-1,-1;-1,-1;-1,-1;-1,-1</dataPlan>"
			+ "<dataWarn>0</dataWarn>"
			+ "<dataFlow>0 Bytes</dataFlow>"
			+ "</traffic>";
	
	/**
	 * Plan as parsed from the router by loadData; bindPlanData and the type picker read from it,
	 * and it stays null until a load succeeds.
	 */
	UsageRecord planModel;
	
	/**
	 * Working copy of planModel, made afresh in each bindPlanData call; only the start-date picker
	 * reads and writes it.
	 */
	UsageRecord editModel;
	
	/**
	 * Only sets up the title bar and binds the heat service here; the page is built later, by
	 * loadData on the UI thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleRes(R.string.title_data_traffic);
		setTitleBarType(2);
		// The right title-bar button saves; the back callback is left empty.
		setOnTitleBarListener(new TitleBarListener() {
			@Override
			public final void onRightClick() {
				saveData();
			}
			
			@Override
			public final void onBackClick() {}
		});
		
		bindHeatService();
		
		showWaitView();
	}
	
	@Override
	protected void onDestroy() {
		unbindHeatService(null);
		super.onDestroy();
	}

	@Override
	protected final void onHeatServiceConnected() {}
	
	/**
	 * Reset to false each time the start-date picker opens, and set true once a date is picked.
	 */
	boolean dateChanged;
	
	BLSwitchView enableSwitch;
	BLSwitchView alertSwitch;
	TextView typeText;
	TextView monthDateText;
	TextView startDateText;
	TextView totalText;
	TextView usedText;
	TextView alertLevelText;
	ViewGroup planContainer;
	
	/**
	 * Current picker choices, kept as zero-based indexes; bindPlanData seeds them from the model
	 * and saveData reads them.
	 */
	PlanSelection selection = new PlanSelection();
	
	/**
	 * True until the first successful bind, so setupPage and the slow fade-in each run only once.
	 */
	boolean firstLoad = true;
	/**
	 * Inflates the settings page and wires its listeners. Each row is a ViewGroup whose child at
	 * index 1 is the value view, so the layout must keep that order. It must run before
	 * bindPlanData, which writes into the views found here.
	 */
	static void setupPage(final SDataPlanSetting activity){
		activity.addPage(R.layout.n2018_layout_data_plan_set, true);
		View page = activity.getPageView();
		
		/// find views here
		activity.enableSwitch = (BLSwitchView) ((ViewGroup)page.findViewById(R.id.vgDataPlanEnabel)).getChildAt(1);
		
		final ViewGroup vgType = (ViewGroup) page.findViewById(R.id.vgType);
		activity.typeText = (TextView) vgType.getChildAt(1);
		
		final ViewGroup vgMonthDate = (ViewGroup) page.findViewById(R.id.vgMonthDate);
		activity.monthDateText = (TextView) vgMonthDate.getChildAt(1);
		
		final ViewGroup vgStartDate = (ViewGroup) page.findViewById(R.id.vgStartDate);
		activity.startDateText = (TextView) vgStartDate.getChildAt(1);
		
		final ViewGroup vgTotle = (ViewGroup) page.findViewById(R.id.vgTotle);
		activity.totalText = (TextView) vgTotle.getChildAt(1);
		
		final ViewGroup vgUsed = (ViewGroup) page.findViewById(R.id.vgUsed);
		activity.usedText = (TextView) vgUsed.getChildAt(1);
		
		activity.alertSwitch = (BLSwitchView) ((ViewGroup)page.findViewById(R.id.vgAlert)).getChildAt(1);
		
		final ViewGroup vgAlertLevel = (ViewGroup) page.findViewById(R.id.vgAlertLevel);
		activity.alertLevelText = (TextView) vgAlertLevel.getChildAt(1);
		
		// The parent of the type row holds every plan row, so hiding it hides the whole plan when
		// the switch is off.
		activity.planContainer = (ViewGroup)vgType.getParent();
		
		/// set listeners
		final DataPlanPopup popup = new DataPlanPopup(activity.activity);
		
		// The b() callback turns the switch off and fades the plan rows out; a() does the reverse.
		activity.enableSwitch.setOnStateChangedListener(new SwitchView.a() {
			
			@Override
			public final void b() {
				activity.enableSwitch.a(false);
				activity.fadeOut(activity.planContainer);
			}
			
			@Override
			public final void a() {
				activity.enableSwitch.a(true);
				activity.fadeIn(activity.planContainer);
			}
		});
		
		activity.alertSwitch.setOnStateChangedListener(new SwitchView.a() {
			
			@Override
			public final void b() {
				activity.alertSwitch.a(false);
				activity.fadeOut(vgAlertLevel);
			}
			
			@Override
			public final void a() {
				activity.alertSwitch.a(true);
				activity.fadeIn(vgAlertLevel);
			}
		});
		
		// Type indexes: 0 and 1 are the unlimited kinds, 2 is a custom monthly plan with a
		// settlement day, and 3 and up are packages with a start date.
		vgType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				final String types[] = activity.activity.getResources().getStringArray(R.array.data_package_type);
				final a_2<String> picker = activity.showPicker(types, new PickListener() {
					
					@Override
					public final void onSelected(int position) {
						Logger.log("mIndex.type="+activity.selection.typeIndex+",position="+position);
						
						// Re-picking the current type does nothing, so the start date shown is not
						// reset.
						if(activity.selection.typeIndex != position){
							activity.typeText.setText(types[position]);
							
							final View vgCounter = (View)vgMonthDate.getParent();
							// The group holding the day and start-date rows is only faded out when
							// leaving type 2 or higher. Going from 0 to 1 leaves it hidden.
							// Example: from 0 to 4 the group is shown, the day row is removed and
							// the start date comes from planModel.usageList entry 4.
							if(position < 2){
								//选择不限流量或不限月流量
								if(activity.selection.typeIndex > 1){
									//也就是说之前状态为自定义了
									activity.fadeOutAndHide(vgCounter);
								}
							}else if(position == 2){
								//选择自定义
								if(activity.selection.typeIndex < 2){
									//之前状态为不限
									activity.showAll(vgCounter);
								}
								
								activity.goneAll(vgStartDate);
								activity.fadeIn(vgMonthDate);
							}else {
								//套餐模式
								if(activity.selection.typeIndex == 2){
									//自定义->套餐									
								}else{
									//不限->套餐
									activity.showAll(vgCounter);
								}
								
								activity.goneAll(vgMonthDate);
								activity.fadeIn(vgStartDate);
								
								//更新起始日期
								activity.startDateText.setText(activity.planModel.usageList.get(position).date.toString());
							}
							
							// The index is stored only after the visibility steps, because those
							// steps compare against the previous type.
							activity.selection.typeIndex = position;
						}
					}
				});
				
				picker.a(activity.selection.typeIndex);
				picker.c();
			}
		});
		
		vgMonthDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				// Labels for days 1 to 31; dayIndex is the zero-based position, so index 14 means
				// day 15.
				final String days[] = new String[31];
				for(int i=0;i<days.length;i++){
					days[i] = String.valueOf(i+1) + " 日";
				}
				
				final a_2<String> picker = activity.showPicker(days, new PickListener() {
					
					@Override
					public final void onSelected(int position) {
						activity.selection.dayIndex = position;
						activity.monthDateText.setText(days[position]);
					}
				});
				
				picker.a(activity.selection.dayIndex);
				picker.c();
			}
		});
		
		vgStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				showDatePicker(activity);
			}
		});
		
		vgTotle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				final String prefix = activity.totalText.getText().toString();
				final String title = activity.getString(R.string.page_dataplan_pop_title_totle);
				// Popup id 0 marks the total and id 1 the used value; the confirm listener below
				// uses the same ids to choose which text view to update.
				popup.setData(title, prefix, 0);
				popup.show();
			}
		});
		
		vgUsed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				final String prefix = activity.usedText.getText().toString();
				final String title = activity.getString(R.string.page_dataplan_pop_title_used);
				popup.setData(title, prefix, 1);
				popup.show();
			}
		});
		
		vgAlertLevel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				final String[] levels = activity.activity.getResources().getStringArray(R.array.dataplan_alert_levels);
				final a_2<String> picker = activity.showPicker(levels, new PickListener() {
					
					@Override
					public final void onSelected(int position) {
						activity.selection.alertIndex = position;
						activity.alertLevelText.setText(levels[position]);
					}
				});
				
				picker.a(activity.selection.alertIndex);
				picker.c();
			}
		});
		
		popup.setOnConfirmListener(new DataPlanPopup.OnDataPlanConfirmListener() {
			
			@Override
			public final void onConfirm(int id, String newValue) {
				switch(id){
				case 0:
					activity.totalText.setText(newValue);
					break;
				case 1:
					activity.usedText.setText(newValue);
					break;
				}
			}
		});
		
		// Starts switched off with the plan rows hidden; bindPlanData then sets the real state
		// from the model.
		activity.enableSwitch.setOpened(false);
		activity.invisibleAll(activity.planContainer);
	}//-end setupPage(...)
	
	/**
	 * Opens a start-date picker for the package at selection.typeIndex. It seeds the picker from
	 * editModel, and a pick updates both the start-date text and that editModel entry.
	 */
	static void showDatePicker(final SDataPlanSetting activity){
		Calendar startDate = Calendar.getInstance();
		// Calendar months are zero-based, so these bounds are 1 January 2010 and 31 December 2050.
		startDate.set(2010, 0, 1);
		Calendar endDate = Calendar.getInstance();
		endDate.set(2050, 11, 31);

		b_2.a builder = new b_2.a(activity.activity, 
				new b_2.b()
				{
					@Override
					public final void a(Date dataValue) {			
						activity.dateChanged = true;
						//除了同步UI, 还需同步模型
						activity.startDateText.setText(SimpleDate.format2(dataValue));//更新UI
						// Writes to the editModel entry at typeIndex, so the date sticks to the
						// package type selected when the picker opened.
						activity.editModel.usageList.get(activity.selection.typeIndex).date.fromDate(dataValue);//更新模型
					}
				})
		.a(new boolean[] { true, true, true, false, false, false })
		.a("", "", "", "", "", "")
		.c().b()
		.a().a(startDate, endDate)
		.a(activity.activity.getResources().getColor(R.color.main_gray))
		.b(activity.activity.getResources().getColor(R.color.main_gray));
		
		builder.a = null;
		b_2 pvTime = builder.d();		
		pvTime.a(new com.bigkoo.pickerview.b.b() {
			
			@Override
			public final void a() {
			}
		});
		
		// Cleared before showing, so a later true means this opening of the picker produced a
		// date.
		activity.dateChanged = false;
		pvTime.a(activity.editModel.usageList.get(activity.selection.typeIndex).date.toCalendar());//设定初始日期
		pvTime.c();
	}
	
	/**
	 * Copies planModel into a fresh editModel and pushes every field into the views. Requires
	 * setupPage to have run and planModel to be non-null.
	 */
	static void bindPlanData(final SDataPlanSetting activity){
		activity.editModel = new UsageRecord();
		activity.editModel.copyFrom(activity.planModel);
		
		Logger.log("开关="+activity.planModel.enabled);
		Logger.log("套餐类型="+activity.planModel.mode);
		// The usageList entry at index 2 (the custom monthly plan) stores the settlement day in
		// unit, as 1 to 31.
		Logger.log("月套餐结算日="+(activity.planModel.usageList.get(2).unit-1));
		Logger.log("流量提醒类型="+activity.planModel.unitIndex);
		Logger.log("已使用的流量="+activity.planModel.totalText);
		
		activity.enableSwitch.setOpened(activity.planModel.enabled);
		if(activity.planModel.enabled){
			activity.showAll(activity.planContainer);
		}else{
			activity.invisibleAll(activity.planContainer);
		}
		
		// mode doubles as an index into data_package_type and into usageList, so it must stay
		// within both.
		final String[] packageTypes = activity.activity.getResources().getStringArray(R.array.data_package_type);
		int type = activity.planModel.mode;//套餐类型
		activity.selection.typeIndex = type;
		activity.typeText.setText(packageTypes[type]);
		
		final View vgMonthDate = (View)activity.monthDateText.getParent();
		final View vgStartDate = (View)activity.startDateText.getParent();
		final View vgPlanTypeCounter = (View)vgMonthDate.getParent();
		
		// Same visibility rules as the type picker: no counter rows for 0 and 1, the day row for
		// 2, the start-date row for 3 and up.
		if(type < 2){
			//选择不限流量或不限月流量
			activity.goneAll(vgPlanTypeCounter);
		}else if(type == 2){
			//选择自定义
			activity.showAll(vgPlanTypeCounter,vgMonthDate);
			activity.goneAll(vgStartDate);
		}else {
			//套餐模式
			activity.showAll(vgPlanTypeCounter,vgStartDate);
			activity.goneAll(vgMonthDate);
		}
		
		final String days[] = new String[31];
		for(int i=0;i<days.length;i++){
			days[i] = String.valueOf(i+1) + " 日";
		}
		
		// Expects unit between 1 and 31; unit 1 gives index 0, the label for day 1, and other
		// values fall outside days.
		int dayIndex = activity.planModel.usageList.get(2).unit-1;
		activity.selection.dayIndex = dayIndex;//自定义月套餐结算日
		activity.monthDateText.setText(days[dayIndex]);
		
		if(activity.planModel.mode > 2){
			//如果是套餐模式
			int packType = activity.planModel.mode;
			activity.startDateText.setText(activity.planModel.usageList.get(packType).date.toString());
		}
		
		// unitIndex 0 means alerts are off. Otherwise unitIndex - 1 is the level index, so 3
		// selects level index 2.
		int unitIndex = activity.planModel.unitIndex;
		final String[] levels = activity.activity.getResources().getStringArray(R.array.dataplan_alert_levels);
		if(unitIndex == 0){
			activity.selection.alertIndex = 0;
			activity.alertSwitch.setOpened(false);
			activity.alertLevelText.setText(levels[0]);
			activity.invisibleAll((View)activity.alertLevelText.getParent());
		}else{
			activity.alertSwitch.setOpened(true);
			int uIndex = activity.planModel.unitIndex-1;
			activity.selection.alertIndex = uIndex;

			// Only the label is clamped to the levels array; selection.alertIndex keeps the raw
			// value even when it is out of range.
			int selection = 0;
			if(uIndex >= 0 && uIndex+1 <= levels.length){
				selection = uIndex;
			}
			
			Logger.log("选择  -> "+selection);
			activity.alertLevelText.setText(levels[selection]);
			activity.showAll((View)activity.alertLevelText.getParent());
		}
		// Spaces are stripped, so a used value of "180 MB" shows as "180MB", the same form
		// saveData sends.
		activity.usedText.setText(activity.planModel.totalText.replace(" ", ""));
		activity.totalText.setText(activity.planModel.usageList.get(activity.planModel.mode).usageText);
		
		if(activity.firstLoad){
			activity.fadeInSlow(activity.getPageView());
		}
	}
	@Override
	public final View[] getTouchableViews() {
		return null;
	}
	@Override
	public final EditText[] getEditTexts() {
		return null;
	}

	/**
	 * Loading runs off the UI thread; loadData switches back with runOnUiThread before touching
	 * views.
	 */
	@Override
	public final void onRetry() {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				loadData(SDataPlanSetting.this);
			}
		}).start();
	}
	
	/**
	 * Requests the traffic settings and stores the parsed model only for a 200 response that
	 * passes the auth check. If there is no model, it rebinds the heat service, tries auto-login
	 * or falls back to the retry view.
	 */
	static void loadData(final SDataPlanSetting activity) {
		RouterClient.requestPath("mark_set_traffic.w.xml", new ResponseCallback() {
			
			@Override
			public final void onResponse(int responseCode, String xml) {	
				if(200 == responseCode){
					if(XmlResponseParser.isAuthResult(xml)){
					    activity.planModel = XmlResponseParser.parseDataPlan(xml);
					    Logger.log("获取数据成功");
					}
				}
			}
		});
		
		// Read right after requestPath, so this is true only if the callback has already stored a
		// model or an earlier load left one.
		boolean isDataReady = activity.planModel != null;
		
		if (!isDataReady) {
			// -1 rebinds the service and then still shows the retry view, because only the
			// status-0 branch returns early.
			int loginState = activity.getWifiStatus();
			Logger.log("loginState -> " + loginState);
			if (loginState == -1) {
				activity.bindHeatService();
			} else if (activity.getWifiStatus() == 0) {
				LoginHelper.autoLoginIfEnabled(activity.activity, new LoginHelper.LoginCallback() {

					@Override
					public final void onLoginSuccess() {
						activity.onRetry();
					}

					@Override
					public final void onLoginFailure() {
						activity.activity.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								activity.launchAutoInActivityForResult(SLogin.class, 1);
							}
						});
					}
				});
				// On login failure, SLogin is opened with request code 1, and onActivityResult
				// either retries the load or closes the activity.
				return;
			}
			
			activity.showRetryView();
			return;
		}//-end if(!isDataReady)
		
		Logger.log("model -> " + activity.planModel.toString());
		//装载数据
		activity.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Building the page needs views, so it happens here on the UI thread, and only on
				// the first successful load.
				if(activity.firstLoad){
					/* 生成页面 */
					activity.hideStatusViews();
					setupPage(activity);
				}
				bindPlanData(activity);
				activity.firstLoad = false;
			}
		});	
	}
	
	/**
	 * Save mark
	 */
	int saveState;
	
	/**
	 * Returns early if the page was never built. With the plan off it sends the default params.
	 * Otherwise it sends dataPlan as "type,total,extra", plus dataWarn and dataFlow. The post runs
	 * on a new thread, and its outcome is shown as a toast or leads to a re-login.
	 */
	private void saveData() {		
		if(enableSwitch == null){
			return;
		}
		final Map<String, String> form;
		final boolean withFlow;
		// withFlow records whether dataFlow was sent, so the response check knows which tags must
		// report success.
		if(!enableSwitch.a()){
			//无数据套餐
			form = RequestParams.dataPlanParams();
			withFlow = false;
		}else{
			final String totle = totalText.getText().toString().replace(" ", "");
			// Alerts off gives 0; otherwise the level index plus one, so index 0 gives 1.
			final int dataWarn = alertSwitch.a()?(selection.alertIndex+1):0;
			
			String temp = null;
			
			// The extra field depends on type: -1 for unlimited plans, the day 1 to 31 for type 2,
			// and for packages the start-date text with slashes removed, so 2017/11/14 becomes
			// 20171114.
			int type = selection.typeIndex;
			//如果是不限月和不限流量
			if(type < 2){
				temp = "-1";
			}else if(type == 2){
				//自定义月套餐->保存的是结算日
				temp = String.valueOf(selection.dayIndex+1);//在1-31之间
			}else{
				//如果是上层的套餐类型
				temp = startDateText.getText().toString().replace("/", "");
			}
			
			final String dataFlow = usedText.getText().toString().replace(" ", "");
			
			Logger.log("type="+type+",totle="+totle+",temp="+temp+",dataWarn="+dataWarn+",dataFlow="+dataFlow);
			
		    form = new HashMap<>();
			
			// Types 2 to 5 are sent as day counts (30, 90, 183, 365); 0 and 1 are sent as they
			// are.
			switch(type){
			case 2:
				//自定义月 按30天算
				type = 30;
				break;
			case 3:
				//季度-> 90天
				type = 90;
				break;
			case 4:
				//半年
				type = 183;
				break;
			case 5:
				//一年 365天
				type = 365;
				break;
			}
			//type+totle+temp
			String dataPlan = type + "," + (TextUtils.isEmpty(totle)?"0MB":totle) + "," + temp;
			
			// Example: type 2, total "15GB" and dayIndex 14 give "30,15GB,15"; an empty total is
			// sent as 0MB. dataWarn is then scaled by ten, so level 1 sends "10" and off sends
			// "0".
			form.put("dataPlan", dataPlan);
			//0关闭
			form.put("dataWarn", String.valueOf(dataWarn * 10));
			
			form.put("dataFlow", dataFlow);
			
			withFlow = true;
		}
		
		// Joins the entries without separators; the result is only logged and is not the request
		// body.
		final StringBuilder bodyString = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			bodyString.append(entry.getKey() + "=" + entry.getValue());
		}
		Logger.log("编码过后的内容 -> "+bodyString.toString());
		Logger.log("form.size()="+form.size());
		
		new Thread(new Runnable() {

			@Override
			public final void run() {
				// 0 remains when no valid response arrives
				saveState = 0;
				RouterClient.requestPost("wxml/set_traffic.xml", form, new ResponseCallback() {
					
					@Override
					public final void onResponse(int responseCode, String xml) {
						boolean isOk = false;
						if(200 == responseCode){
							// A 200 reply that fails the auth check marks an expired login (1).
							// Otherwise every tag that was sent must come back as "1" for success
							// (2), or it is a failure (3).
							if(!XmlResponseParser.isAuthResult(xml)){
								saveState = 1;//登录过期
							}else{
								if(!withFlow){
									String dataPlan = XmlResponseParser.getXmlMarkContent(xml, "dataPlan");
									String dataWarn = XmlResponseParser.getXmlMarkContent(xml, "dataWarn");
									isOk = dataPlan.equals("1") && dataWarn.equals("1");
								}else{
									String dataPlan = XmlResponseParser.getXmlMarkContent(xml, "dataPlan");
									String dataWarn = XmlResponseParser.getXmlMarkContent(xml, "dataWarn");
									String dataFlow = XmlResponseParser.getXmlMarkContent(xml, "dataFlow");
									isOk = dataPlan.equals("1") && dataWarn.equals("1") && dataFlow.equals("1");
								}
								
								if(isOk){
									saveState = 2;
								}else{
									saveState = 3;
								}
							}
						}
					}
				});
				
				// The outcome is taken from saveState as it stands when requestPost returns.
				switch (saveState) {
				case 2:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							showToast(activity.getString(R.string.title_save_data_success));
						}
					});
					break;
				// After a successful auto-login the whole save runs again on the UI thread. On
				// failure, SLogin is opened with request code 2, so the result returns to
				// saveData.
				case 1: {
					//已断开连接，重新登录
					LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {

						@Override
						public final void onLoginSuccess() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public final void run() {
									saveData();
								}
							});
						}

						@Override
						public final void onLoginFailure() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public final void run() {
									launchAutoInActivityForResult(SLogin.class, 2);
								}
							});
						}
					});
					break;
				}
				case 3:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							showToast(activity.getString(R.string.title_save_data_fail));
						}
					});
					break;
				case 0:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							showToast("网络出错");
						}
					});
					break;
				}
			}
			
		}).start();
		
	}
	
	/**
	 * Holds zero-based choices that index string arrays and usageList.
	 */
	final class PlanSelection {
		/**
		 * Index into data_package_type and usageList; values 0 to 5 are handled by saveData.
		 */
		int typeIndex;
		/**
		 * Settlement day minus one, from 0 to 30.
		 */
		int dayIndex;
		int alertIndex;//流量提醒已选择
	}
	
	/**
	 * Code 1 follows a failed login during loading, and code 2 follows one during saving.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// A successful login reloads the data; a cancel closes the screen, because there is
		// nothing to show.
		case 1:
			if (resultCode == RESULT_OK) {
				onRetry();
			}else if(resultCode == RESULT_CANCELED){
				finish();
			}
			break;
		// A successful login repeats the save; a cancel only reports that the save was abandoned.
		case 2:
			if (resultCode == RESULT_OK) {
				saveData();
			}else if(resultCode == RESULT_CANCELED){
				showToastRes(R.string.title_save_data_cancel);
			}
			break;
		}
	}
}
