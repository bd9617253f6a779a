package kz.garravan.domain.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Id the server assigns to a newly inserted route.
 */
public class RouteID {

    // insertRoute reads the reply with excludeFieldsWithoutExposeAnnotation
    @Expose
    @SerializedName("route_id")
    private long routeId;

    public RouteID() {
    }

    public RouteID(long routeId) {
        this.routeId = routeId;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }
}
