/*
 * Lets the user pick the mobile network operator on a device reached through RouterClient, either
 * by turning on automatic selection or by searching and picking one operator from a list. Once the
 * heat service connects, the page is built according to the SIM state, and only the normal state
 * wires up the list, the switch and the search button. Every user action goes through
 * loadOperators. On a background thread it posts a set request to wxml/set_op.xml and, after a
 * successful search, pages through wxml/op_list.xml. It then hands the shared searchState to the
 * UI thread for a toast, a list update, a relogin or closing the page. Row views route clicks back
 * through this activity's onClick to the registered item listener.
 */
package n2018.activity.network;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.model.OperatorModel;
import n2018.util.Logger;
import n2018.util.State;
import n2018.widget.BLHook;

/**
 * 选择运营商网络：切换自动选择，或搜索并手动选择运营商。
 */
public class SOperator extends SN2018BaseActivity implements View.OnClickListener {
	private BLSwitchView autoSwitch;
	private TextView autoLabel;
	private LinearLayout manualLayout;
	Button searchButton;
	private RecyclerView operatorList;
	OperatorAdapter adapter;
	
	/**
	 * Index of the chosen row, -1 until a row is clicked or a bound row reports itself chosen; a
	 * click on this same index is ignored.
	 */
	int selectedIndex = -1;
	
	/**
	 * Shared with the worker threads: limit records the stage reached (1 set request, 2 list
	 * paging) and is reused on relogin, while count holds the last HTTP code.
	 */
	private State requestState = new State();
	/** 请求结果：0 网络出错，1 未登录，2 成功，3 数据错误。 */
	private int searchState;
	/**
	 * Set in onDestroy and read by the worker thread so that results are not posted to a page that
	 * is gone.
	 */
	private boolean destroyed;
	
	/**
	 * Settings passed in by the calling page; its auto flag sets the switch at start, and each
	 * fetched list page overwrites its count, which sizes the paging.
	 */
	private OperatorModel operatorInfo;
	
	@Override
	protected final void onHeatServiceConnected() {
		// Any value other than 1 to 4 leaves the inflated page as it is, with no listeners wired.
		int simState = heatService.getSimState();
		addPage(R.layout.n2018_layout_choose_operator, true);
		View page = getPageView();
		ViewGroup auto = (ViewGroup) page.findViewById(R.id.vgOperatorAuto);
		autoLabel = (TextView) auto.getChildAt(0);
		autoSwitch = (BLSwitchView) auto.getChildAt(1);
		manualLayout = (LinearLayout) page.findViewById(R.id.vgManual);
		searchButton = (Button) page.findViewById(R.id.btnSearch);
		TextView tvError = (TextView) page.findViewById(R.id.tvErrorInfo);
		switch(simState){
		case 1: // 无卡
			setTitleBarType(1);
			tvError.setText(R.string.pinsetting_simontexistwarning);
			showAll(new View[]{tvError});
			// The parent of the manual section is hidden so that no operator controls can be used
			// while the error is shown.
			invisibleAll(new View[]{(View)manualLayout.getParent()});
			break;
		case 2: // 锁卡
			setTitleBarType(1);
			tvError.setText(R.string.info_error_simcard_is_locked);
			showAll(new View[]{tvError});
			invisibleAll(new View[]{(View)manualLayout.getParent()});
			break;
		case 4: // 网络设置业务运行中
			setTitleBarType(1);
			tvError.setText(R.string.info_error_network_is_on);
			showAll(new View[]{tvError});
			invisibleAll(new View[]{(View)manualLayout.getParent()});
			break;
		case 3: // 正常
			goneAll(new View[]{tvError});
			showAll(new View[]{(View)manualLayout.getParent()});
			
			ViewGroup vgManual = manualLayout;
			operatorList = new RecyclerView(this.activity);
			// The list is created in code only in this branch, so adapter and operatorList stay
			// null for every other SIM state.
			vgManual.addView(operatorList);
			
			adapter = new OperatorAdapter();
			LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
			operatorList.setLayoutManager(layoutManager);
			operatorList.setHasFixedSize(true);
			operatorList.setItemAnimator(new DefaultItemAnimator());
			operatorList.setAdapter(adapter);

			// A new row is marked chosen in the adapter at once, then action 3 sends it; the
			// worker thread looks the model up again by selectedIndex.
			setOnItemClickListener(new ItemClickListener() {
				@Override
				public void onItemClick(int index) {
					Logger.log("点击了第" + index + "项");
					if(selectedIndex == index)
						return; // 已选中
					// 新选择了一个
					selectedIndex = index;
					adapter.setSelected(index);
					// 选择
					loadOperators(3, 1, true);
				}
			});
			
			// The first callback sends automatic selection (action 2); the second empties the list
			// and runs a manual search (action 1).
			autoSwitch.setOnStateChangedListener(new SwitchView.a() {
				@Override
				public final void a() { // 开启
					loadOperators(2, 1, true);
				}

				@Override
				public final void b() { // 关闭
					adapter.setItems(null);
					loadOperators(1, 1, true); // 执行搜索
				}
			});
			
			// Switch and button stay disabled until a success result re-enables them; any failure
			// closes the page instead.
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					setAutoEnabled(false);
					searchButton.setEnabled(false);
					adapter.setItems(null);
					loadOperators(0, 1, true); // 执行搜索
				}
			});
			
			// 首先获取上页的信息
			Intent intent = getIntent();
			// The caller must supply this extra; without it, the isAuto() call below fails on
			// null.
			operatorInfo = (OperatorModel) intent.getSerializableExtra("network_operators");
			boolean isAuto = operatorInfo.isAuto();
			autoSwitch.setOpened(isAuto);
			// Search starts disabled in both modes; in manual mode the auto switch is also
			// disabled until the first search finishes.
			searchButton.setEnabled(false);
			if(isAuto) { // 自动
				invisibleAll(new View[]{manualLayout});
			}
			else { // 手动，执行搜索
				showAll(new View[]{manualLayout});
				setAutoEnabled(false);
				loadOperators(0, 1, true);
			}
			
			break;
		}
	}

	@Override
	protected final void onServiceUnbound() {
		showLongToast(R.string.toast_bind_server_fail);
		finishPage();
	}

	@Override
	public final View[] getTouchableViews() {
		return null;
	}

	@Override
	public final EditText[] getEditTexts() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarType(2);
		setTitle("选择运营商网络");
		setOnTitleBarListener(new TitleBarListener() {
			@Override
			public final void onRightClick() {

			}
			@Override
			public final void onBackClick() {
				// 告诉调用方，自动搜索还是手动搜索
				Intent intent = new Intent();
				// The caller receives RESULT_OK plus the value of autoSwitch.a() under
				// network_operator_auto.
				intent.putExtra("network_operator_auto", autoSwitch.a());
				setResult(RESULT_OK, intent);	
			}
		});
		bindHeatService();
	}
	
	@Override
	public void onBackPressed() {
		Logger.log("onBackPressed() is called");
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		Logger.log("finish() is called");
	}

	@Override
	protected void onDestroy() {
		// Set before unbinding so that a running worker thread sees it and skips posting results.
		destroyed = true;
		unbindHeatService(null);
		super.onDestroy();
	}
	
	/**
	 * Disabling also greys the label to #ff666666; enabling turns it back to black.
	 */
	private void setAutoEnabled(boolean ena){
		autoSwitch.setEnabled(ena);
		if(ena)
			autoLabel.setTextColor(Color.BLACK);
		else
			autoLabel.setTextColor(Color.parseColor("#ff666666"));
	}
	
	/**
	 * 加载运营商信息（列表）。
	 * @param action 0 搜索，1 手动搜索，2 自动选择，3 选择指定运营商
	 * @param limit 为1时先发送设置请求
	 * @param showResult 是否显示操作结果的提示
	 */
	private void loadOperators(final int action, final int limit, final boolean showResult) {
		// Each call starts a new thread, so overlapping calls all write the same searchState and
		// requestState.
		new Thread(new Runnable() {
			public final void run() {
				// Starts as network error; only a 200 response moves it to 1, 2 or 3, so any other
				// code ends in the network-error branch.
				searchState = 0;
				Map<String, String> param = null;
				
				//根据action拼装参数
				switch(action){
				case 0: // 搜索
					param = OperatorModel.getSearchForm();
					break;
				case 1: // 手动搜索
					param = OperatorModel.getManualSearchForm();
					break;
				case 2:
					param = OperatorModel.getAutoForm();
					break;
				case 3: // 选择网络
					// Relies on selectedIndex pointing at a row of the current list, as set by the
					// item click just before.
					OperatorModel current = adapter.getItem(selectedIndex);
					param = OperatorModel.getChooseoperatorForm(current.getId(), current.type);
					break;
				}
				// With any other limit no set request is sent, searchState stays 0 and the run
				// ends as a network error.
				if(limit == 1) {
					requestState.limit = 1;
					RouterClient.requestPost("wxml/set_op.xml", param, new ResponseCallback(){
						@Override
						public void onResponse(int resultCode, String result) {
							boolean success = false;
							if(HttpURLConnection.HTTP_OK == resultCode){ // 成功
								// A reply that fails the auth check sets state 1 and returns
								// before recording the HTTP code.
								if(XmlResponseParser.isAuthResult(result)){
									switch(action){
									case 0: // 搜索
										String search = XmlResponseParser.getXmlMarkContent(result, "search");
										if (!TextUtils.isEmpty(search))
											success = search.equals("0");
										break;
									case 1: // 手动搜索
										String searchstr = XmlResponseParser.getXmlMarkContent(result, "search");
										String modestr = XmlResponseParser.getXmlMarkContent(result, "mode");
										// Manual search needs both search and mode to be 0; a
										// missing tag leaves success false, which gives a data
										// error.
										if (!TextUtils.isEmpty(searchstr) && !TextUtils.isEmpty(modestr))
											success = searchstr.equals("0") && modestr.equals("0");
										break;
									case 2: // 自动选择网络
										String auto = XmlResponseParser.getXmlMarkContent(result, "mode");
										if(!TextUtils.isEmpty(auto))
											success = auto.equals("0");
										break;
									case 3: // 选择网络
										String reg = XmlResponseParser.getXmlMarkContent(result, "register");
										success = reg.equals("0");
										break;
									}
									// 根据请求动作类型判断是否成功
									if(success)
										searchState = 2;
									else
										searchState = 3;
								}
								else {// 未登录
									searchState = 1;
									return;
								}
							}
							requestState.count = resultCode;
						}
					});
				}
				// 解析运营商数据
				final List<OperatorModel> list = new ArrayList<OperatorModel>();
				// 搜索成功后分页拉取运营商列表
				if((searchState == 2) && (action == 0 || action == 1)) {
					requestState.limit = 2;
					int pageno = 0;
					// pagecnt starts at 1 so that the first page is always fetched; the real count
					// is worked out after it.
					int pagecnt = 1;
					for(; pageno < pagecnt; pageno++){
						RouterClient.requestPost("wxml/op_list.xml", OperatorModel.getPageForm(pageno), new ResponseCallback(){
							@Override
							public void onResponse(int resultCode, String result) {
								if (HttpURLConnection.HTTP_OK == resultCode) {
									if(XmlResponseParser.isAuthResult(result)) {
										OperatorModel operator = new OperatorModel();
										operator.count = XmlResponseParser.getXmlMarkContent(result, "cnt");
										List<OperatorModel> oplist = operator.lst;
										List<OperatorModel> parsed = new ArrayList<OperatorModel>();
										String tmp;
										String opstr;
										String opins[];
										OperatorModel model;
										// Each pass cuts the text just past the next closing op
										// tag, so the loop visits each op element in order until
										// no opening tag remains.
										for (tmp = result; tmp.indexOf("<op>") != -1; tmp = tmp.substring(tmp.indexOf("</op>") + 5)) { // +5 滤掉</op>五个字符
											opstr = XmlResponseParser.getXmlMarkContent(tmp,"op");
											opins = opstr.split(",");
											// A row must split into exactly five comma fields, or
											// it is skipped; fields 0, 1, 3 and 4 become state,
											// name, id and type.
											if (opins == null || opins.length != 5) // 每项应有5个字段
												continue;
											// A first field of - stops parsing of this page.
											if (opins[0].equals("-")) // 没有搜到信息
												break;
											model = new OperatorModel();
											model.state = opins[0];
											model.name = opins[1];
											model.id = opins[3];
											model.type = opins[4];
											parsed.add(model);
										}
										oplist.addAll(parsed);
										operatorInfo.count = operator.count;

										// list gathers rows across all pages and is shown only
										// after the last one.
										list.addAll(operator.lst);
										searchState = 2;
										
										Logger.log(operator.toString());
									}
									else {
										// 未登录
										searchState = 1;
										return;
									}
								}
								requestState.count = resultCode;
							}
						});
						
						if(searchState == 3) {
							break; // 数据错误退出循环
						}
						
						// 根据总数计算页数，每页10条
						if(pagecnt == 1) {
							int total = operatorInfo.getCount();
							pagecnt = total / 10;
							if(pagecnt > 0 && total % 10 > 0)
								pagecnt++;
						}
					}
				}
				// Stops here when the page was destroyed while the requests ran, so no toast,
				// result or relogin follows.
				if (destroyed) 
					return;
				
				switch (searchState) {
				case 0:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							showToast("网络出错");
							// Network error: the caller gets result 500 and the page closes.
							setResult(500);
							finishPage();
						}
					});
					break;
					
				case 2:
					activity.runOnUiThread(new Runnable(){
						@Override
						public final void run() {
							if(action == 0 ||
									(action == 1)){
								if(showResult)
									showToast(activity.getString(R.string.page_operator_search_success));
								
								// Searches replace the rows with all the pages gathered; a manual
								// search (action 1) also calls a(false) on the switch and fades
								// the list in.
								adapter.setItems(list);
								
								if((action == 1)){
									// 手动
									autoSwitch.a(false);
									fadeIn(new View[]{manualLayout});
								}
							}
							else if(action == 2
									|| (action == 3)) {
								if(showResult)
									showToast(activity.getString(R.string.title_save_data_success));
								if(action == 2){
									// Automatic selection calls a(true) on the switch and fades
									// the list out.
									autoSwitch.a(true);
									fadeOutAndHide(new View[]{manualLayout});
								}
							}
							// Re-enables the controls disabled by the search button or by the
							// manual start.
							searchButton.setEnabled(true);
							setAutoEnabled(true);
						}
					});
					break;
				case 1:
					// Not logged in: after an automatic login the same action is retried with the
					// stored stage; otherwise the login page opens with request code 2.
					LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback(){
						@Override
						public final void onLoginSuccess() {
							activity.runOnUiThread(new Runnable() {
								public final void run() {
									loadOperators(action, requestState.limit, showResult); // 登录成功后，再次请求数据
								}
							});
						}
						@Override
						public final void onLoginFailure() {
							activity.runOnUiThread(new Runnable(){
								public final void run() {
									launchAutoInActivityForResult(SLogin.class, 2);
								}
							});
						}
					});
					break;
				case 3:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							if(action == 0 ||
									(action == 1)){
								if(showResult)
									showToast(activity.getString(R.string.page_operator_search_fail) + "数据错误");
							}
							else if(action == 2
									|| (action == 3)) {
								if(showResult)
									showToast(activity.getString(R.string.title_save_data_fail));
								if(action == 3){
									// A failed operator choice sends automatic selection without a
									// toast, and the page then closes with 501 right away.
									loadOperators(2, 1, false);
								}
							}
							setResult(501);
							finishPage();
						}
					});
					break;
				}
			}
			
		}).start();
	}

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setOnItemClickListener(ItemClickListener l) {
		itemClickListener = l;

	}
	private ItemClickListener itemClickListener;
	public interface ItemClickListener{
		public void onItemClick(int position);
	}
	
	/**
	 * Row views carry their bound position as an Integer tag, which is unboxed here and passed on
	 * as the row index.
	 */
	@Override
	public void onClick(View v) {
		if(itemClickListener != null)
			itemClickListener.onItemClick((int)v.getTag());
	}
	
	// 网络列表
	final class OperatorAdapter extends RecyclerView.Adapter {
		List<OperatorModel> items;
		public OperatorAdapter(){
			items = new ArrayList<OperatorModel>();
		}
		
		/**
		 * Copies the given rows into the adapter's own list; null just empties it.
		 */
		public final void setItems(List<OperatorModel> list){
			items.clear();
			if(list != null)
				items.addAll(list);
			OperatorAdapter.this.notifyDataSetChanged();
		}
		
		/**
		 * Gives the chosen row state 2 and demotes any other row in state 2 to 1; rows in other
		 * states are left as they are.
		 */
		public final void setSelected(int selIndex){
			OperatorModel model;
			for(int i = 0; i < items.size(); i++){
				model = items.get(i);
				if(i == selIndex)
					model.state = "2";
				else{
					if(model.state.equals("2")){
						model.state = "1";
					}
				}
			}
			OperatorAdapter.this.notifyDataSetChanged();
		}
		
		/**
		 * Returns null when the index is at or past the end.
		 */
		public final OperatorModel getItem(int index){
			if (items != null && index < items.size())
				return items.get(index);
			return null;
		}

		@Override
		public final int getItemCount() {
			return items.size();
		}
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
			View itemView = SOperator.this.inflater.inflate(R.layout.n2018_layout_choose_operator_item, parent, false);
			OperatorViewHolder vh = new OperatorViewHolder(itemView);
			// Every row shares the activity as its click listener; rows are told apart by their
			// tag.
			itemView.setOnClickListener(SOperator.this);
			return vh;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int idx) {
			OperatorViewHolder vh = (OperatorViewHolder) holder;
			OperatorModel model;
			
			model = items.get(idx);
			vh.nameView.setText(model.getName());
			vh.typeView.setText(model.getType(activity));
			vh.stateView.setText(model.getState(activity));
			vh.hookView.setVisibility(model.isChoosed() ? View.VISIBLE : View.INVISIBLE);
			// Binding also sets selectedIndex to a row the model reports as chosen, so clicking
			// that row again does nothing.
			if(model.isChoosed())
				selectedIndex = idx;
			vh.itemView.setTag(idx);
		}

	}
	
	// 网络列表子项
	final class OperatorViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView typeView;
		TextView stateView;
		BLHook hookView;

		public OperatorViewHolder(View view){
			super(view);
			// Each field's text view is the second child of its group.
			ViewGroup vg = (ViewGroup)view.findViewById(R.id.vgNetName);
			nameView = (TextView)vg.getChildAt(1);
			vg = (ViewGroup)view.findViewById(R.id.vgNetType);
			typeView = (TextView)vg.getChildAt(1);
			vg = (ViewGroup)view.findViewById(R.id.vgNetState);
			stateView = (TextView)vg.getChildAt(1);
			hookView = (BLHook)view.findViewById(R.id.hk);
		}
	}
}
