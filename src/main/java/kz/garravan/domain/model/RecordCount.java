package kz.garravan.domain.model;

/**
 * Total number of records, read from the JSON key "count".
 */
public class RecordCount {

    private int count;

    public RecordCount() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
