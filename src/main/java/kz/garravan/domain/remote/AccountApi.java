/*
 * Client for the account endpoints: social and password login, registration, email check, password
 * change and password recovery. Each method builds its URL by appending a string resource to the
 * base URI from ApiClient. It then creates its own RestTemplate over the shared request factory,
 * appends a GSON message converter and sends a POST. Responses are mapped into model objects. With
 * RestTemplate's default error handling, a 4xx or 5xx status is thrown as an exception rather than
 * returned, so callers handle failure by catching it.
 */
package kz.garravan.domain.remote;

import android.content.Context;

import com.google.gson.GsonBuilder;

import kz.garravan.R;
import kz.garravan.domain.model.Account;
import kz.garravan.domain.model.AuthToken;
import kz.garravan.domain.model.Email;
import kz.garravan.domain.model.Password;
import kz.garravan.domain.model.Result;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AccountApi extends ApiClient {

    public AccountApi(Context context) {
        super(context);
    }

    /**
     * Logs in through a social provider and returns only the token string from the AuthToken
     * response. No body is sent. socialType and socialToken are passed as format arguments to the
     * api_login_social resource, so they end up in the URL wherever that template places them.
     */
    public String socialLogin(String socialType, String socialToken) {

        String urlTemplate = getContext().getString(R.string.api_login_social, socialType, socialToken);

        String url = getBaseUri() + urlTemplate;

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter();
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        ResponseEntity<AuthToken> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, AuthToken.class);

        AuthToken result = response.getBody();
        return result.getToken();
    }

    /**
     * Changes the password. The current credentials go in a Basic Authorization header, and the
     * new password travels as a JSON Password body. Unlike login, this returns the whole AuthToken
     * from the response rather than just its token string.
     */
    public AuthToken changePassword(String username, String password, String newPassword) {
        String urlTemplate = getContext().getString(R.string.api_account_change_password);

        String url = getBaseUri() + urlTemplate;

        HttpBasicAuthentication authentication = new HttpBasicAuthentication(username, password);
        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authentication);
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Password>(new Password(newPassword), requestHeaders);

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter();
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        ResponseEntity<AuthToken> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, AuthToken.class);

        AuthToken result = response.getBody();
        return result;
    }

    /**
     * Posts the address wrapped in an Email object and returns the server's Result. This method
     * does not interpret that Result, so the caller decides what it means for the address.
     */
    public Result checkEmail(String email) {

        String urlTemplate = getContext().getString(R.string.api_account_check_email);

        String url = getBaseUri() + urlTemplate;

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Email>(new Email(email), requestHeaders);

        // A plain GsonBuilder is used, without the custom adapters and date format of
        // CompanionApi.createGsonBuilder.
        GsonBuilder gsonBuilder = new GsonBuilder();

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter(gsonBuilder);
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        ResponseEntity<Result> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Result.class);

        Result result = response.getBody();
        return result;
    }

    /**
     * Registers a new account by posting the Account object itself as the JSON body and returning
     * the server's Result. Unlike the other calls in this class, no X-Requested-With header is set
     * here.
     */
    public Result register(Account account) {

        String urlTemplate = getContext().getString(R.string.api_account_register);

        String url = getBaseUri() + urlTemplate;

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<Account>(account, requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter(gsonBuilder);
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        ResponseEntity<Result> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Result.class);

        Result result = response.getBody();
        return result;
    }

    /**
     * Password login. The credentials are sent only as a Basic Authorization header with an empty
     * body, and the result is the token string of the returned AuthToken.
     */
    public String login(String username, String password) {
        String urlTemplate = getContext().getString(R.string.api_login);

        String url = getBaseUri() + urlTemplate;

        HttpBasicAuthentication authentication = new HttpBasicAuthentication(username, password);
        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authentication);
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter();
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        ResponseEntity<AuthToken> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, AuthToken.class);

        AuthToken result = response.getBody();
        return result.getToken();
    }

    /**
     * Asks the server to start password recovery for the given address, sent as a JSON Email body.
     */
    public void recoverPassword(String email) {
        String urlTemplate = getContext().getString(R.string.api_account_recovery_password);
        String url = getBaseUri() + urlTemplate;

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Email>(new Email(email), requestHeaders);

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter();
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        // The response is read as a plain String and discarded. Returning normally is the only
        // sign of success, because an error status throws from exchange.
        restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
    }
}
