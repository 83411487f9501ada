/*
 * Holds one static ResultCallback, which ResetPasswordDialog calls with code 1 after a successful
 * password change.
 */
package unnamed;

/**
 * 会话持有者
 */
public class SessionHolder
{

    public static ResultCallback resultCallback;


}
