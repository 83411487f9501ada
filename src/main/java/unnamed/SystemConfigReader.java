/*
 * Returns the system property for key. When that lookup throws or StringUtils.isEmpty judges the
 * value empty, it returns what FileHelper.resolve gives for ".SystemConfig" plus separator plus
 * key.
 */
package unnamed;

import java.io.File;

/**
 * Description: 读取系统配置的读取辅助类。
 */
final public class SystemConfigReader {

    public static String readSystemConfig(String key) {
        String value = "";
        try {
            value = System.getProperty(key);
        } catch (Throwable throwable) {
            // ignore
        }
        if (StringUtils.isEmpty(value)) {
            value = FileHelper.resolve("." + "SystemConfig" + File.separator + key);
        }
        return value;
    }

}
