/*
 * Gson model of one route a companion belongs to, holding the request id, tracking status and role
 * flags alongside the nested route.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class CompanionRoute {

    @SerializedName("request_id")
    private long requestId;
    /**
     * Defaults to 2 when the JSON omits it, the same default Companion uses.
     */
    @SerializedName("tracking_status_code")
    private int trackingStatusCode = 2;
    /**
     * Primitive flags, so a missing key reads as false.
     */
    @SerializedName("is_driver")
    private boolean driver;
    @SerializedName("is_owner")
    private boolean owner;
    @SerializedName("may_delete")
    private boolean editable;

    /**
     * Has no SerializedName, so it binds to the JSON key route.
     */
    private Route route;

    public CompanionRoute() {

    }

    public long getRequestId() {
        return requestId;
    }

    public Route getRoute() {
        return route;
    }

    public int getTrackingStatusCode() {
        return trackingStatusCode;
    }

    public boolean isDriver() {
        return driver;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setDriver(boolean driver) {
        this.driver = driver;
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOwner(boolean isOwner) {
        this.owner = isOwner;
    }


    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setRoute(Route route) {
        this.route = route;
    }


    public void setTrackingStatusCode(int trackingStatusCode) {
        this.trackingStatusCode = trackingStatusCode;
    }
}
