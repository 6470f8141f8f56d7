/*
 * Shows SMS messages from an inbox and an outbox, which it fetches from a server as XML, in a
 * swipe-to-delete list, and handles reading, deleting and resending them. loadSmsBoxes runs on a
 * worker thread and requests each box page by page. It merges the pages into smsData, sorts them
 * newest first and hands them to the adapter on the UI thread. A click or swipe stores the row in
 * selectedPosition and then calls readSms, deleteSms or sendSms. Each of these posts a request off
 * the UI thread and turns the reply into a code in the shared resultCode field. It then either
 * updates the list on the UI thread or reports the code to the SmsListener. Replies, cancels and
 * long presses are passed on to the MessageWatcher.
 */
package n2018.activity.sms;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.page.view.Page;
import com.pages.other.utils.SmsDialog;
import com.service.ListItem;
import com.service.ListResponse;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.widget.dialog.WaitingDialog;
import com.widget.recyclerview.ItemRemoveRecyclerView;
import com.widget.recyclerview.OnItemActionListener;
import com.widget.recyclerview.SmsAdapter;

import java.util.Collections;
import java.util.Comparator;

import n2018.dialog.preset.ConfirmDialog;
import n2018.util.Logger;
import n2018.util.ScreenInfo;

/**
 * A Page whose content area is replaced by the SMS layout; the Context it is built with must be an
 * Activity, and isServerAvailable also needs it to be an SSms.
 */
public class SmsPageView extends Page {
    private Activity activity;
    private ItemRemoveRecyclerView recyclerView;
    /**
     * Null until the first authorised box response has been parsed; after that, every later page
     * is merged into it. The log treats pageIndex as the inbox count and pageSize as the outbox
     * count.
     */
    private ListResponse smsData;
    /**
     * True from construction until the first successful list refresh reaches the UI thread, so
     * onRefreshStart fires at most once and onRefreshEnd only before that first success.
     */
    private boolean active;
    MessageWatcher messageWatcher = null;
    /**
     * Its send, delete and read results and onRefreshEnd are called from worker threads, not the
     * UI thread.
     */
    private SmsListener listener;
    private TextView emptyNoticeView;
    private ImageView newMessageView;
    SmsDialog detailDialog = null; // 查看短信弹框
    SmsAdapter adapter;
    /**
     * Written on the UI thread by the click and delete handlers and later read by deleteRemote,
     * readSms and sendSms on worker threads, so it must be set before those are started.
     */
    int selectedPosition; // 当前选择的短信位置
    /**
     * Reset for each box; counts pages that came back with no items after the first load. When it
     * passes 3, that is on the fourth empty page, paging stops for that box.
     */
    int emptyRetryCount = 0; // 返回数据为空的次数
    /**
     * Cleared before each page request and set only by a callback that saw HTTP 200 and an
     * authorised body. It is read as soon as requestPost returns.
     */
    boolean requestSucceeded = false; // 表示请求是否成功完成，若成功，则返回true；否则，失败
    /**
     * Shared result of the most recent request. Each request method sets it to 0 first, so 0
     * remains when no 200 reply was recorded, which matches "request failed" in SmsListener.
     */
    int resultCode;

    /*接收箱短信XML示例*/
    String xmlTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><set_box>1</set_box><sms_count>22,41,0,0</sms_count><net_mode>3</net_mode>"
            + "<sms_id>87</sms_id><sms_src>1,10086</sms_src><contact_name>0,张三</contact_name><sms_body><![CDATA[1,尊敬的客户，您已产生省内超套餐流量费用，按8元4G飞享日租卡规则，我司已为您提供1.5G省内流量，费用1.5元，"
            + "享受512M省内通用流量同时赠送1G(1024M)省内闲时通用流量且当日24:00失效清零。以上信息可能存在延时，具体以详单为准。【中国移动】]]>"
            + "</sms_body><sms_time>31-10-2017 18:45:38</sms_time><sms_status>1</sms_status>"
                       + "<sms_id>-</sms_id><sms_src>0,</sms_src><contact_name>0,</contact_name><sms_body>0</sms_body><sms_time>-</sms_time><sms_status>0</sms_status>"
                       + "<sms_id>-</sms_id><sms_src>0,</sms_src><contact_name>0,</contact_name><sms_body>0</sms_body><sms_time>-</sms_time><sms_status>0</sms_status>";
    /**
     * The constructor's Context; cast to Activity for runOnUiThread and to SSms for the server
     * check.
     */
    Context context3;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The watcher is called only from dialog buttons and long presses; while it is null those
     * actions do nothing beyond closing the dialog.
     */
    public void setOnMessageWatcher(MessageWatcher watcher) {
        this.messageWatcher = watcher;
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
     * Builds the view tree once. The inflated page_sms layout takes the whole bottomContainer, and
     * the base scroll area is hidden.
     */
    public SmsPageView(Context context) {
        super(context);
        context3 = context;

        // Direct cast: a non-Activity context throws ClassCastException here, before any view is
        // built.
        activity = (Activity) context;
        active = true;
        // Inflated with attachToRoot false because it is added to bottomContainer below with
        // explicit match-parent params.
        View contentView = LayoutInflater.from(context3).inflate(R.layout.page_sms, this, false);
        scrollContent.setVisibility(View.GONE);
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomContainer.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        emptyNoticeView = (TextView) contentView.findViewById(R.id.tvEmptyNotice);
        recyclerView = (ItemRemoveRecyclerView) contentView.findViewById(R.id.id_item_remove_recyclerview);
        newMessageView = (ImageView) contentView.findViewById(R.id.ivNewMessage);

        newMessageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmsPageView.this.messageWatcher != null) {
                }
            }
        });
        //隐藏新消息提示
        newMessageView.setVisibility(View.GONE);

        // 设置分隔栏
        int dividerWidth = (int) (ScreenInfo.get(context).density * 40.0F / 3.0F);
        SmsItemDecoration divider = new SmsItemDecoration(context3);
        divider.loadDivider();
        // The inset is density × 40 / 3, truncated to an int: density 3.0 gives 40 px on each
        // side, and density 2.0 gives 26.
        divider.setHorizontalInsets(dividerWidth, dividerWidth);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(divider);
        // The adapter starts empty; rows appear only after loadSmsBoxes pushes smsData.items into
        // it.
        adapter = new SmsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Every handler below works on adapter positions, which match smsData.items indexes
        // because both come from the same sorted list.
        recyclerView.setOnItemClickListener(new OnItemActionListener() {
            @Override
            public void onItemClick(int position) { // 元素点击，弹出查看短信详情
                // Clicks are ignored until at least one box load has created smsData.
                if (smsData != null) {
                    final ListItem item = adapter.getItem(position);
                    selectedPosition = position;

                    // Inbox (id 0) rows with type 3 are marked unread. They go through readSms,
                    // which marks them read on the server before it shows the same dialogs.
                    if (item.id == 0 && item.type == 3) { // 未读消息
                        // 读短，更新未读消息
                        readSms();
                        return;
                    }
                    // The title is value followed by description in brackets when both are
                    // present. For example, value "A" and description "B" give "A[B]", and an
                    // empty value gives just "B".
                    String title;
                    if (TextUtils.isEmpty(item.value)) {
                        title = item.description;
                    } else {
                        String template = TextUtils.isEmpty(item.description) ? "" : "[" + item.description + "]";
                        title = item.value + template;
                    }
                    detailDialog = new SmsDialog(context3);
                    detailDialog.setTitle(title);
                    detailDialog.setMessage(item.extra);

                    // Only ids 0 and 1 get an action dialog; any other id returns after the detail
                    // dialog has been built.
                    if (item.id != 0 && item.id != 1) { // 非接收箱或发送箱时不处理
                        return;
                    } else if (item.id == 0 || (item.id == 1 && item.type == 7)) { // 当接收箱或者发送失败时
                        if (item.id == 0) { // 接收箱可回复
                            final ConfirmDialog dialog = new ConfirmDialog(context3);
                            dialog.alignLeft();
                            // The right button replies. It calls onReply with item.description,
                            // but only when the server is reachable; otherwise the dialog stays
                            // open and a toast is shown.
                            dialog.setContent(title, item.extra,
                                    context3.getString(R.string.title_cancel), context3.getString(R.string.title_reply), null, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isServerAvailable()) { // 判断是否已连接上服务器
                                                dialog.dismiss();
                                                if (messageWatcher != null) {
                                                    messageWatcher.onReply(item.description);
                                                }
                                            } else {
                                                SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                            }
                                        }
                                    });
                            dialog.show();
                        } else { // 发送箱可再次发送短信
                            // The right button resends the same text by calling sendSms, which
                            // uses selectedPosition, already set to this row above.
                            final ConfirmDialog dialog = new ConfirmDialog(context3);
                            dialog.alignLeft();
                            dialog.setContent(title, item.extra,
                                    context3.getString(R.string.title_cancel), context3.getString(R.string.title_resend_message), null, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isServerAvailable()) { // 判断是否已连接上服务器
                                                dialog.dismiss();
                                                sendSms();
                                            } else {
                                                SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                            }
                                        }
                                    });
                            String anotherMessage = context3.getString(R.string.title_another_message);
                            // The centre button passes item.description to onCancel. Like the
                            // others, it acts only when the server check passes.
                            dialog.addCenterButton(new OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           if (isServerAvailable()) { // 判断是否已连接上服务器
                                                               dialog.dismiss();
                                                               if (messageWatcher != null) {
                                                                   messageWatcher.onCancel(item.description);
                                                               }
                                                           } else {
                                                               SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                                           }
                                                       }

                                                   }
                            );
                            dialog.show();
                        }
                    } else { // 发送箱中的其他短信
                        // For any other outbox row, the button labelled reply calls onCancel with
                        // item.description, not onReply.
                        final ConfirmDialog dialog = new ConfirmDialog(context3);
                        dialog.alignLeft();
                        dialog.setContent(title, item.extra,
                                context3.getString(R.string.title_cancel), context3.getString(R.string.title_reply), null, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (isServerAvailable()) { // 判断是否已连接上服务器
                                            dialog.dismiss();
                                            if (messageWatcher != null) {
                                                messageWatcher.onCancel(item.description);
                                            }
                                        } else {
                                            SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                        }
                                    }
                                });
                        dialog.show();
                    }
                }
            }

            // Swipe removal only asks for confirmation; the row is removed from the list once the
            // server reports the delete as done.
            @Override
            public void onItemDelete(int position) { // 移除事件
                selectedPosition = position;
                final ConfirmDialog dialog = new ConfirmDialog(context3);
                dialog.alignLeft();
                dialog.setContent(R.string.dialog_title_delete_message_sms, R.string.dialog_message_delete_message_sms,
                        R.string.dialog_left_button_delete_message_sms, R.string.dialog_right_button_delete_message_sms,
                        null, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog stays open when the server is unreachable, so the
                                // user can retry without swiping again.
                                if (isServerAvailable()) { // 判断是否已连接上服务器
                                    dialog.dismiss();
                                    deleteSms();
                                } else {
                                    SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                }
                            }
                        });
                dialog.show();
            }

            // A long press hands the message text (item.extra) to the watcher, with no dialog and
            // no server check.
            @Override
            public void onItemLongPress(int position) {
                ListItem item = adapter.getItem(position);
                if (messageWatcher != null) {
                    messageWatcher.onContentTap(item.extra);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null turns off every result and refresh callback.
     */
    public void setOnSmsPageViewListener(SmsListener listener) {
        this.listener = listener;
    }

    /**
     * 向服务器请求数据
     */
    public final void loadSmsBoxes() {
        // All network work runs on this new thread, and the UI is touched only through
        // runOnUiThread. Calling this again while a load is running starts a second thread on the
        // same fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On a reload, the old items are dropped so the merged pages are not added twice;
                // on the first load there is nothing to clear.
                if (smsData != null) {
                    smsData.items.clear();
                }

                // Box 0 is fetched fully before box 1, and each box gets its own sort and UI
                // refresh.
                for (int boxType = 0; boxType < 2; boxType++) { // 0=收件箱和1=发件箱
                    Logger.debug("boxType=" + boxType);
                    final int box = boxType;
                    // One page is requested to begin with; the paging check below adds more.
                    int count = 1;
                    if (smsData == null) {
                        count = 1;
                    } else {
                        if (boxType == 0) {

                        } else if (boxType == 1) {
                            // On a reload the outbox is skipped entirely (count 0) when the last
                            // response reported pageSize 0; the inner loop then does not run, and
                            // requestSucceeded keeps the inbox result.
                            count = smsData.pageSize == 0 ? 0 : 1;
                        }
                        Logger.debug("inbox=" + smsData.pageIndex + ",outbox=" + smsData.pageSize);
                    }
                    emptyRetryCount = 0;
                    // count can grow inside the loop, so this runs until enough items have been
                    // collected, a request fails or too many empty pages arrive.
                    for (int j = 0; j < count; j++) {
                        requestSucceeded = false;
                        // Page j of box boxType is requested; the callback is expected to have run
                        // by the time requestPost returns, as the flag check right after shows.
                        RouterClient.requestPost("wxml/sms_box.xml", RequestParams.pageParams(boxType, j),
                                new ResponseCallback() {
                                    @Override
                                    public void onResponse(int code,String body) {
                                        // Only an HTTP 200 reply with an authorised body counts;
                                        // anything else leaves requestSucceeded false and ends
                                        // this box.
                                        if (code == 200 && XmlResponseParser.isAuthResult(body)) {
                                            // The first parse becomes smsData itself, so its
                                            // counters come from that first page.
                                            if (smsData == null) {  // 第一次请求

                                                smsData = XmlResponseParser.parseSmsList(box, body);
                                            } else {
                                                ListResponse resp = XmlResponseParser.parseSmsList(box, body);
                                                // An empty page still counts as a success but adds
                                                // to emptyRetryCount, so a server that keeps
                                                // returning nothing cannot keep the loop going
                                                // forever.
                                                if (resp.items.size() <= 0) {
                                                    emptyRetryCount++; // 记录返回空数据的次数
                                                }
                                                smsData.merge(resp);
                                                // The counters are overwritten with the latest
                                                // page's values, not added up, so the paging check
                                                // below always uses the newest totals.
                                                smsData.pageSize = resp.pageSize;
                                                smsData.pageIndex = resp.pageIndex;
                                                smsData.total = resp.total;
                                                smsData.pageCount = resp.pageCount;
                                            }

                                            requestSucceeded = true;
                                        }
                                    }
                                });

                        // One failed page ends this box, but the items gathered so far are kept,
                        // and the loop then moves on to the next box.
                        if (!requestSucceeded) { // 请求失败，则结束当前箱子的请求
                            break;
                        }

                        Logger.debug("内部循环" + emptyRetryCount);
                        if (emptyRetryCount > 3) { // 空数据次数过多，则结束请求
                            break;
                        } else if (smsData.items.size() < (boxType == 0 ? smsData.pageIndex : (boxType == 1 ? smsData.pageIndex + smsData.pageSize : 0))) {
                            count += 1;
                        }
                    }

                    // smsData can still be null here when the very first request failed.
                    Logger.info("刷新->" + (smsData == null ? 0 : smsData.items.size()));

                    // Success reflects the last request made for this box, so a failure on a later
                    // page skips the sort and the refresh even though earlier pages were merged.
                    if (requestSucceeded) {
                        // 排序
                        if (smsData.items.size() > 1) {
                            // Sorting is done on this worker thread before the UI sees the list,
                            // so newest messages come first.
                            Collections.sort(smsData.items, new SmsTimeComparator());
                        }

                        ((Activity) context3).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onRefreshStart fires only on the first successful refresh;
                                // clearing active right after stops it from firing again for the
                                // second box or later loads.
                                if (active && listener != null) {
                                    listener.onRefreshStart();
                                }
                                active = false;

                                // The empty notice is driven by the merged list size, so it is
                                // shown only when neither box has produced any items.
                                if (smsData.items.size() <= 0) {
                                    emptyNoticeView.setText(R.string.info_empty_message_box);
                                    emptyNoticeView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyNoticeView.setVisibility(View.GONE);
                                }

                                Logger.info("刷新列表数据");
                                // The adapter gets the list object that later sorts and clears
                                // change, so those changes show up in the adapter once it is
                                // refreshed.
                                adapter.setItems(smsData.items);
                                Logger.info("刷新列表完成");
                            }
                        });
                    } else {
                        // Called on the worker thread, and only before the first successful
                        // refresh; failures after that are not reported.
                        if (active && listener != null) {
                            listener.onRefreshEnd();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 删除请求
     */
    public final void deleteSms() {
        // The waiting dialog is shown on the calling thread, so this method must be called from
        // the UI thread.
        WaitingDialog.showWaiting(context3).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // deleteRemote blocks this worker thread for the request and returns codes 0 to 3,
                // as in SmsListener.onDeleteResult.
                int result = deleteRemote();
                // Only success changes local state: the row is removed from both smsData.items and
                // the adapter at the same index, which keeps the two lists in step.
                if (result == 2) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShortToast(activity.getString(R.string.toast_sms_operate_delete_success));
                            smsData.items.remove(selectedPosition);
                            adapter.removeItem(selectedPosition);
                            // When the last row is removed, the empty notice is shown again
                            // without reloading.
                            if (adapter.getItemCount() == 0) {
                                emptyNoticeView.setVisibility(View.VISIBLE);
                            }
                            WaitingDialog.dismissWaiting();
                        }
                    });
                } else if (listener != null) {
                    listener.onDeleteResult(result);
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread and resets the shared resultCode, so callers must read any
     * earlier code before calling it.
     */
    private int deleteRemote() {
        resultCode = 0;
        final ListItem item = adapter.getItem(selectedPosition);
        // The row's id and status are sent as the delete parameters.
        RouterClient.requestPost("wxml/sms_del.xml", RequestParams.listParams(item.id, new int[]{item.status}),
                new ResponseCallback() {
                    @Override
                    public void onResponse(int code,String body) {
                        if (code == 200) {
                            // An unauthorised body gives code 1 before the del_done check is made.
                            if (!XmlResponseParser.isAuthResult(body)) { // 未授权
                                resultCode = 1;
                            } else if (XmlResponseParser.getXmlMarkContent(body, "del_done").equals("1")) {//删除成功
                                resultCode = 2;
                            } else {// 删除失败
                                resultCode = 3;
                            }
                        }
                    }
                });
        // Code 0 is returned when the reply was not HTTP 200 or when the callback had not set a
        // code by now.
        return resultCode;
    }

    /**
     * 读短信请求
     */
    public final void readSms() {
        // Like deleteSms, this shows the waiting dialog on the calling thread, so it must be
        // called from the UI thread.
        WaitingDialog.showWaiting(context3).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The row is captured on the worker thread from selectedPosition, which the click
                // handler has just set.
                final ListItem item = adapter.getItem(selectedPosition);
                resultCode = 0;
                // The read request is keyed by the row's status value, not its id.
                RouterClient.requestPost("wxml/sms_show.xml", RequestParams.readIdParams(item.status),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(int code,String body) {
                                if (code == 200) {
                                    if (!XmlResponseParser.isAuthResult(body)) { // 未授权
                                        resultCode = 1;
                                    } else if (XmlResponseParser.getXmlMarkContent(body, "read_id").equals("1")) { //读取短信成功
                                        resultCode = 2;
                                    } else {
                                        resultCode = 3;
                                    }
                                }
                            }
                        });
                // On success the dialog is dismissed, the row is marked read and the action
                // dialogs from the click handler are shown for it.
                if (resultCode == 2) { // 读短成功
                    ((Activity) context3).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingDialog.dismissWaiting();
                            // Setting type 1 clears the unread type 3, so the next click on this
                            // row goes straight to the dialogs without another read request.
                            adapter.getItem(selectedPosition).type = 1;
                            adapter.notifyItemChanged(selectedPosition);

                            String title;
                            if (TextUtils.isEmpty(item.value)) {
                                title = item.description;
                            } else {
                                String template = TextUtils.isEmpty(item.description) ? "" : "[" + item.description + "]";
                                title = item.value + template;
                            }

                            detailDialog = new SmsDialog(context3);
                            detailDialog.setTitle(title);
                            detailDialog.setMessage(item.extra);

                            // Rows with other ids get no action dialog here, and the detail dialog
                            // built above is the only thing stored.
                            if (item.id == 0 || (item.id == 1 && item.type == 7)) { // 当接收箱或者发送失败时
                                if (item.id == 0) { // 接收箱可回复
                                    final ConfirmDialog dialog = new ConfirmDialog(context3);
                                    dialog.alignLeft();
                                    dialog.setContent(title, item.extra,
                                            context3.getString(R.string.title_cancel), context3.getString(R.string.title_reply), null, new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (isServerAvailable()) { // 判断是否已连接上服务器
                                                        dialog.dismiss();
                                                        if (messageWatcher != null) {
                                                            messageWatcher.onReply(item.description);
                                                        }
                                                    } else {
                                                        SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                                    }
                                                }
                                            });
                                    dialog.show();
                                } else { // 发送箱可再次发送短信
                                    final ConfirmDialog dialog = new ConfirmDialog(context3);
                                    dialog.alignLeft();
                                    dialog.setContent(title, item.extra,
                                            context3.getString(R.string.title_cancel), context3.getString(R.string.title_resend_message), null, new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (isServerAvailable()) { // 判断是否已连接上服务器
                                                        dialog.dismiss();
                                                        sendSms();
                                                    } else {
                                                        SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                                    }
                                                }
                                            });
                                    String anotherMessage = context3.getString(R.string.title_another_message);
                                    dialog.addCenterButton(new OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   if (isServerAvailable()) { // 判断是否已连接上服务器
                                                                       dialog.dismiss();
                                                                       if (messageWatcher != null) {
                                                                           messageWatcher.onCancel(item.description);
                                                                       }
                                                                   } else {
                                                                       SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                                                   }
                                                               }

                                                           }
                                    );
                                    dialog.show();
                                }
                            } else if (item.id == 1) { // 发送箱中的其他短信
                                final ConfirmDialog dialog = new ConfirmDialog(context3);
                                dialog.alignLeft();
                                dialog.setContent(title, item.extra,
                                        context3.getString(R.string.title_cancel), context3.getString(R.string.title_reply), null, new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (isServerAvailable()) { // 判断是否已连接上服务器
                                                    dialog.dismiss();
                                                    if (messageWatcher != null) {
                                                        messageWatcher.onCancel(item.description);
                                                    }
                                                } else {
                                                    SmsPageView.this.showShortToast(context3.getString(R.string.toast_no_server));
                                                }
                                            }
                                        });
                                dialog.show();
                            }
                        }
                    });
                } else if (resultCode == 1) { // 未授权
                    if (listener != null) {
                        listener.onReadResult(resultCode);
                    }
                } else {
                    ((Activity) context3).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingDialog.dismissWaiting();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 发送短信请求
     */
    public final void sendSms() {
        // The waiting dialog is shown here, and only the success path and the non-1 failure paths
        // dismiss it.
        WaitingDialog.showWaiting(context3).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is raised for the duration of the send, but only the success path sets
                // it back to false.
                CommonActivity.isShowing = true;
                final ListItem item = adapter.getItem(selectedPosition);
                resultCode = 0;
                // The row's description and extra (its text) are sent again as a new message.
                RouterClient.requestPost("wxml/sms_send.xml", RequestParams.smsParams(item.description, item.extra),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(int code,String body) {
                                if (code == 200) {
                                    if (!XmlResponseParser.isAuthResult(body)) {
                                        resultCode = 1;
                                    } else {
                                        // A -4 in the second count is checked first and gives code
                                        // 4; otherwise a positive first count means the message
                                        // was sent.
                                        int[] counts = XmlResponseParser.parseSubmitCounts(body);
                                        if (counts[1] == -4) {
                                            resultCode = 4;
                                        } else if (counts[0] > 0) { //发送成功
                                            resultCode = 2;
                                        } else {
                                            resultCode = 3;
                                        }
                                    }
                                }
                            }
                        });
                // The code is copied before deleteRemote runs, because that call overwrites
                // resultCode; the copy also lets the UI runnable use it.
                final int result = resultCode;
                if (result == 2) {
                    // After a resend, the old row is deleted on the server by selectedPosition
                    // before the list is updated.
                    deleteRemote();
                    ((Activity) context3).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingDialog.dismissWaiting();
                            showShortToast(context3.getString(R.string.toast_sms_send_success));
                            // Locally, the old row is removed from the adapter and the same item
                            // is added back through addItem; smsData.items is not changed.
                            adapter.removeItem(selectedPosition);
                            adapter.addItem(item);
                            CommonActivity.isShowing = false;
                        }
                    });
                } else {
                    // The listener receives the failure code on this worker thread before the UI
                    // runnable below is posted.
                    if (listener != null) {
                        listener.onSendResult(resultCode);
                    }
                    ((Activity) context3).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The waiting dialog is dismissed for codes 0, 3 and 4 but left up for
                            // code 1 (unauthorised).
                            if (result != 1) {
                                WaitingDialog.dismissWaiting();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 短信时间比较（按时间倒序），时间信息中有空格
    final class SmsTimeComparator implements Comparator {
        /**
         * Compares the right item's key against the left item's, which gives newest-first order.
         * Each name must contain a date and a time separated by a space.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            ListItem left = (ListItem) lhs;
            ListItem right = (ListItem) rhs;

            // The operands are swapped on purpose: "leftName" holds the right item's time, and
            // that swap is what makes the sort descending.
            String leftName = right.name;
            // The time is expected as day-month-year and hour:minute:second. A name with no space
            // has no index 1 and throws ArrayIndexOutOfBoundsException below.
            String[] leftNames = leftName.split(" ");
            String[] leftDates = leftNames[0].split("-");
            String[] leftTimes = leftNames[1].split(":");
            // When both parts have three fields, they are reordered into year, month, day, hour,
            // minute, second with no separators. For example, "05-03-2017 09:07:02" becomes
            // "20170305090702". Equal-width digits then sort correctly as strings.
            if (leftDates.length == 3 && leftTimes.length == 3) {
                leftName = TextUtils.concat(leftDates[2], leftDates[1], leftDates[0],
                        leftTimes[0], leftTimes[1], leftTimes[2]).toString();
            }

            // This is the mirror step for the left item, stored as "rightName".
            String rightName = left.name;
            String[] rightNames = rightName.split(" ");
            String[] rightDates = rightNames[0].split("-");
            String[] rightTimes = rightNames[1].split(":");
            if (rightDates.length == 3 && rightTimes.length == 3) {
                rightName = TextUtils.concat(rightDates[2], rightDates[1], rightDates[0],
                        rightTimes[0], rightTimes[1], rightTimes[2]).toString();
            }

            // When either name did not split into three parts, its raw text is compared instead,
            // so the order holds only for well-formed, zero-padded times.
            return leftName.compareTo(rightName);
        }
    }

    //判断用户上网是否正常
    public final boolean isServerAvailable() {
        // The check is delegated to the hosting context, which must be an SSms; any other context
        // throws ClassCastException on the first button press.
        return ((SSms) context3).isServerAvailable();
    }

    /**
     * Implemented by the host to act on messages outside this page; every method is called on the
     * UI thread from dialog buttons or a long press.
     */
    public interface MessageWatcher {
        /**
         * Receives item.description from the inbox reply button.
         */
        public void onReply(String name);
        /**
         * Receives item.extra, the message text, from a long press on a row.
         */
        public void onContentTap(String content);
        /**
         * Receives item.description from the centre button of the resend dialog and from the
         * button on other outbox rows.
         */
        public void onCancel(String content);
    }
}
