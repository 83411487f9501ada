/*
 * Holds one log record's fields and renders them as a comma-separated line. The line starts with a
 * timestamp taken when toString is called, not when the entry was created.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogEntry {
    public String tag;
    public String code;
    public String userId;
    public String type;
    public String extra1;
    public String extra2;
    public String extra3;

    /**
     * The parameter order puts type before userId; toString writes tag, code, type and userId in
     * that order, then the three extras.
     */
    public LogEntry(String tag, String code, String type, String userId, String extra1, String extra2, String extra3) {
        this.tag = tag;
        this.code = code;
        this.type = type;
        this.userId = userId;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    @Override
    public final String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Calendar cal = Calendar.getInstance();
        String d = sdf.format(cal.getTime());
        StringBuffer buf = new StringBuffer(d);

        // A null in any of these four fields is written as the text null by string concatenation.
        buf.append("," + tag);
        buf.append("," + code);
        buf.append("," + type);
        buf.append("," + userId);

        // Extras of 20 or more characters are cut to their first 20: a 25-character value keeps
        // characters 0 to 19, and a 19-character one is written whole.
        if (!StringUtils.isEmpty(extra1) && extra1.length() >= 20) {
            buf.append("," + extra1.substring(0, 20));
        } else {
            buf.append("," + extra1);
        }

        if (!StringUtils.isEmpty(extra2) && extra2.length() >= 20) {
            buf.append("," + extra2.substring(0, 20));
        } else {
            buf.append("," + extra2);
        }

        if (!StringUtils.isEmpty(extra3) && extra3.length() >= 20) {
            buf.append("," + extra3.substring(0, 20));
        } else {
            buf.append("," + extra3);
        }

        return buf.toString();
    }
}
