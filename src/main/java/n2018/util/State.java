package n2018.util;

/**
 * 状态类
 */
public final class State
{
    /**
     * 大小
     */
    public int count;
    
    /**
     * 最大值
     */
    public int limit;
    
    /**
     * 是否启用
     */
    public boolean enabled;
}
