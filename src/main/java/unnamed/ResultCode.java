/*
 * Pairs a code with its message; fromCode returns the match, and any unlisted code, such as 0,
 * falls back to CANCELED.
 */
package unnamed;

public enum ResultCode {
    CANCELED(6001, "用户中途取消");

    public final int code;
    public final String memo;

    ResultCode(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    public static ResultCode fromCode(int code) {
        for (ResultCode rc : values()) {
            if (rc.code == code) {
                return rc;
            }
        }
        return CANCELED;
    }
}
