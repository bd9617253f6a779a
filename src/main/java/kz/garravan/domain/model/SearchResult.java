package kz.garravan.domain.model;

import android.content.ContentProviderOperation;

import com.google.gson.annotations.SerializedName;

import kz.garravan.provider.SearchResultsContract;

/**
 * One search hit: the route, its owner's profile and whether the hit is the route's way back.
 * state is 0 for a new hit and 1 once a request was sent for it.
 */
public class SearchResult {

    private Profile owner;
    private Route route;
    private int state;
    /**
     * Boxed, so the Boolean adapter of the search client reads it from 1/0 as well as true/false.
     */
    @SerializedName("is_back_route")
    private Boolean backRoute;

    public SearchResult() {
    }

    public Profile getOwner() {
        return owner;
    }

    public Route getRoute() {
        return route;
    }

    public int getState() {
        return state;
    }

    /**
     * A null backRoute counts as false.
     */
    public boolean isBackRoute() {
        return backRoute == null ? false : backRoute;
    }

    public void setBackRoute(boolean backRoute) {
        this.backRoute = backRoute;
    }

    public void setOwner(Profile owner) {
        this.owner = owner;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Inserts the search_results row, which links the owner's profile and the route by id.
     */
    public ContentProviderOperation toOperation() {
        return ContentProviderOperation.newInsert(SearchResultsContract.searchResultsUri)
                .withValue("user_id", owner.getUserId())
                .withValue("route_id", route.getRouteId())
                .withValue("state", state)
                .withValue("is_back_route", isBackRoute() ? 1 : 0)
                .build();
    }

    @Override
    public String toString() {
        return "SearchResult{owner=" + owner + ", route=" + route + ", state=" + state + ", backRoute=" + backRoute + '}';
    }
}
