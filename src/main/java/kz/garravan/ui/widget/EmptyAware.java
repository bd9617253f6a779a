package kz.garravan.ui.widget;

/**
 * An adapter that says itself whether it has data to show; RecyclerView shows its empty view
 * when it has none.
 */
public interface EmptyAware {

    boolean isEmpty();
}
