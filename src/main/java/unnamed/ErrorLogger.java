package unnamed;

/**
 * Logs a throwable at error level under the tag biz, with its simple class name as the message.
 */
public final class ErrorLogger {
    public static void report(Throwable t) {
        LogUtil.log("biz", t.getClass().getSimpleName(), t);
    }
}
