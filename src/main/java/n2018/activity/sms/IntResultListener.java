package n2018.activity.sms;

/**
 * 处理Int类型的响应结果。
 */
public interface IntResultListener {
    /**
     * 结果返回
     *
     * @param result 结果码
     */
    public void onResult(int result);
}
