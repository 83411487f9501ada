package unnamed;

/**
 * Immutable pair of a result code and a return URL, stored exactly as given with no null checks.
 */
public final class H5PayResult {
    public final String resultCode;
    public final String returnUrl;

    public H5PayResult(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }
}
