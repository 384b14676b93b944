/*
 * Collects key/value pairs into two parallel Vectors. toTable renders one HTML table row per key
 * in a CDATA section. The other text fields are not read by toTable.
 */
import java.util.Vector;

/**
 * Collects key/value rows and formats them as an HTML table in a CDATA section.
 */
public final class TableReport {

    public String name;

    public String description;

    public String startDescription;

    public String endDescription;

    public String title;

    public Vector keys = new Vector();

    public Vector values = new Vector();

    public TableReport(String title) {
        this.title = title;
    }

    /**
     * Both Vectors are public, so keys and values stay aligned only when they are filled through
     * this method.
     */
    public final void addRow(Object key, Object value) {
        keys.addElement(key);
        values.addElement(value);
    }

    public final String toTable() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<![CDATA[\n<table>\n");

        // The row count comes from keys, so values must hold at least as many entries.
        int n = keys.size();
        for (int i = 0; i < n; i++) {
        	sb.append("<tr><td>");
        	sb.append(keys.elementAt(i));
        	sb.append("</td><td>");
        	sb.append(values.elementAt(i));
        	sb.append("</td></tr>\n");
        }

        sb.append("</table>\n]]>\n");

        return sb.toString();
    }
}
