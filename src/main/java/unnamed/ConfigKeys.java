package unnamed;

/**
 * Holds two compile-time string constants: a Base64 RSA public key and the HTTPS address used for
 * records.
 */
public final class ConfigKeys {
    public static final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKd9CVdk52oXHDoQWwitlmdmbfjir1LbudUeZpDchTzP6mpLY1qXnXu6G6u9rA4NtT8egdiXmaw+sVcPDxGy4cvoGdENLyaCqIF7PPPC19GyO+PyXGuD6q73bx5fBt2Z/FFiDlZNtAMax3YNTkxMdYbKu1D9ct5g0QLRwlOfM79wIDAQAB";
    public static final String recordUrl = "https://mobilegw.example/record";
}
