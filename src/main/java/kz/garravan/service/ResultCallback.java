package kz.garravan.service;

import android.os.Bundle;

/**
 * Callback для передачи результатов сервиса.
 */
public interface ResultCallback {

    /**
     * Delivers an operation's result code, its error text and the response data.
     */
    void onResult(int resultCode, String operationError, Bundle responseData);

}
