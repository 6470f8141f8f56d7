package n2018.util;

/**
 * 安全级别类。
 */
public final class SecurityLevels
{
    /**
     * <p>枚举，安全强度</p>
     *
     */
    public enum Strength
    {
        /** 默认 */
        DEF,
        /** 弱 */
        WEAK,
        /** 强 */
        STRONG,
        /** 安全 */
        SECURE;
    }
}
