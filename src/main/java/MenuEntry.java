/**
 * Holds the label, kind number and sort order of one menu item.
 */
final class MenuEntry {

    public int kind;

    public String label;

    public int order;

    public MenuEntry(TextCanvas owner, String label, int kind, int order) {
        this.kind = kind;
        this.label = label;
        this.order = order;
    }
}
