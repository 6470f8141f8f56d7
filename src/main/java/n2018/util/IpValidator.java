/*
 * Checks whether a string is a dotted four-part IPv4 address after stripping surrounding spaces,
 * and logs the trimmed value.
 */
package n2018.util;

/**
 * Ip验证器
 */
public final class IpValidator
{
    /**
     * 判断该String字符串是否是一个合法的IPV4地址
     * @param ip 待判断字符串
     * @return 字符串符合IPV4地址规则:true; 不符合:false
     */
    public static boolean isValidIp(String ip)
    {
        boolean result = true;
        // Loops because each cut is followed by trim(), which also removes other leading
        // whitespace, and a null input throws.
        while(ip.startsWith(" "))
        {
            ip = ip.substring(1, ip.length()).trim();
        }
        while(ip.endsWith(" "))
        {
            ip = ip.substring(0, ip.length() - 1).trim();
        }
        
        Logger.info("IP=" + ip);
        if(ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
        {
            String[] ips = ip.split("\\.");
            if(Integer.parseInt(ips[0]) < 255 
                    && Integer.parseInt(ips[1]) < 255
                    && Integer.parseInt(ips[2]) < 255 
                    && Integer.parseInt(ips[3]) < 255)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        
        return result;
    }
}
