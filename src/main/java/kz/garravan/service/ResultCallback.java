package kz.garravan.service;

import android.os.Bundle;

/**
 * Callback для передачи результатов сервиса.
 */
public interface ResultCallback {

    /**
     * Delivers an operation's result code, its callback action and the response data.
     */
    void onResult(int resultCode, String action, Bundle responseData);

}
