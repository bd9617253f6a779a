package kz.garravan.domain.model;

/**
 * Status flag returned by a server action, read from the JSON key "status".
 */
public class State {

    private boolean status;

    public State() {
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "State{status=" + status + '}';
    }
}
