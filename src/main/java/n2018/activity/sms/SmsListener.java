package n2018.activity.sms;

/**
 * 短信处理结果监听器。
 */
public interface SmsListener {
    /**
     * 发送结果
     *
     * @param result 0=请求失败<br>1=未授权<br>2=发送成功<br>3=发送失败<br>4=服务器返回错误码-4
     */
    public void onSendResult(int result);
    /**
     * 删除结果
     *
     * @param result 0=请求失败<br>1=未授权<br>2=删除成功<br>3=删除失败
     */
    public void onDeleteResult(int result);
    /**
     * 当短信列表刷新成功时<br>
     * 而且仅在第一次调用时
     * */
    public void onRefreshStart();
    /**
     * 读短信结果
     *
     * @param result 0=请求失败<br>1=未授权<br>2=读取成功<br>3=读取失败
     */
    public void onReadResult(int result);
    /**
     * 当短信列表首次刷新失败时
     * */
    public void onRefreshEnd();
}
