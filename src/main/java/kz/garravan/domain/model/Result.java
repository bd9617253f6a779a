package kz.garravan.domain.model;

/**
 * Outcome of a server action, read from the JSON keys "success" and "message"; the message
 * explains a failure.
 */
public class Result {

    private boolean success;
    private String message;

    public Result() {
    }

    public String getMessage() {
        return message;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "Result{success=" + success + ", message='" + message + "'}";
    }
}
