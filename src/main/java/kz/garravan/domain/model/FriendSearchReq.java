package kz.garravan.domain.model;

/**
 * Request body of the friend search. There is no SerializedName, so the JSON key is "query".
 */
public class FriendSearchReq {

    private String query;

    public FriendSearchReq() {
    }

    public FriendSearchReq(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
