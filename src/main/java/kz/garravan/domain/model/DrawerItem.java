/*
 * Holds an item id, an icon int, a display name and an optional count.
 */
package kz.garravan.domain.model;

public class DrawerItem {
    private int itemId;
    private int icon;
    private String name;
    /**
     * Boxed, so the three-argument constructor leaves it null, which is distinct from a count of
     * zero.
     */
    private Integer count;

    public DrawerItem(int itemId, int icon, String name) {
        this.itemId = itemId;
        this.icon = icon;
        this.name = name;
    }

    public DrawerItem(int itemId, int icon, String name, Integer count) {
        this.itemId = itemId;
        this.icon = icon;
        this.name = name;
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public int getIcon() {
        return icon;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
