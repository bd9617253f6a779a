/*
 * Sends the app's messaging requests to a remote HTTP server: reading a page of messages, sending
 * a message, marking a dialog read, deleting messages or a whole dialog, and listing dialogs. Each
 * method fills an endpoint pattern from the string resources with its arguments and the inherited
 * accountKey, then makes one blocking RestTemplate call on a fresh template. The calls that parse
 * dates expect day.month.year hour:minute:second text. Nothing is kept between calls.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Message;
import kz.garravan.domain.model.MessagePost;
import kz.garravan.domain.model.MessageResponse;
import kz.garravan.domain.serialize.BooleanSerializer;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MessageApi extends ApiClient {

    public MessageApi(Context context) {
        super(context);
    }

    /**
     * The placeholders are filled by position in this order: user id, offset, limit, account key.
     * For example, user 7, offset 20, limit 20 fill the first three placeholders and the key fills
     * the fourth.
     */
    public List loadMessages(long userId, int offset, int limit) {

        String url = getBaseUri() + getString(R.string.api_messages_all);
        url = String.format(url,userId, offset, limit, accountKey);

        Log.d(logTag,url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> entity = new HttpEntity<Object>(headers);

        GsonBuilder gsonb = new GsonBuilder();
        // Message dates must match this pattern exactly, seconds included. Text in another form
        // makes Gson fail while parsing the reply.
        gsonb.setDateFormat("dd.MM.yyyy HH:mm:ss");
        // The serializer is registered for the boxed Boolean type only, so primitive boolean
        // fields use Gson's default handling.
        gsonb.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));

        ResponseEntity<Message[]> response = template.exchange(url, HttpMethod.GET, entity, Message[].class);

        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;
    }

    /**
     * Posts a MessagePost as JSON and returns the server's MessageResponse. The same date pattern
     * and Boolean adapter are used in both directions.
     */
    public MessageResponse sendMessage(MessagePost messagePost){
        String url = getBaseUri() + getString(R.string.api_messages_new);
        url = String.format(url, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<MessagePost> entity = new HttpEntity<MessagePost>(messagePost, headers);

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("dd.MM.yyyy HH:mm:ss");
        gsonb.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));

        ResponseEntity<MessageResponse> response = null;
        response = template.exchange(url, HttpMethod.POST, entity, MessageResponse.class);

        return response.getBody();
    }
    public void markRead(long dialogId){
        String url = getBaseUri() + getString(R.string.api_messages_readed);
        // The dialog id fills the first placeholder and the account key the second.
        url = String.format(url,dialogId, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> entity = new HttpEntity<Object>(headers);

        // Only a String converter is added because the reply is read as text and discarded; the
        // request itself has no body.
        template.getMessageConverters().add(new StringHttpMessageConverter());


        ResponseEntity<String> response = template.exchange(url, HttpMethod.POST, entity, String.class);

    }

    public void deleteMessages(long[] messageIds) {

        String url = getBaseUri()+getString(R.string.api_messages_delete);
        url = String.format(url, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<long[]> entity = new HttpEntity<long[]>(messageIds, headers);

        template.getMessageConverters().add(new GSONHttpMessageConverter());

        // An HttpEntity passed as the request makes RestTemplate send both its headers and its
        // body, so the ids go out as a JSON array with the JSON content type.
        template.postForLocation(url, entity);

    }

    public void deleteDialog(long dialogId){
        String url = getBaseUri()+getString(R.string.api_dialogs_delete);
        // The placeholder order is dialog id, then account key, as in markRead.
        url = String.format(url, dialogId, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());

        // Sends an HTTP DELETE with no body and no custom headers; the template keeps its default
        // converters, since no reply is read.
        template.delete(url);
    }
    /**
     * Lists the account's dialogs with a GET and returns them as a raw List of Dialog objects.
     */
    public List loadDialogs() {

        String url = getBaseUri() + getString(R.string.api_dialogs_all);
        url = String.format(url, accountKey);

        Log.d(logTag,url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> entity = new HttpEntity<Object>(headers);

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("dd.MM.yyyy HH:mm:ss");
        gsonb.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));

        ResponseEntity<Dialog[]> response = template.exchange(url, HttpMethod.GET, entity, Dialog[].class);

        // Copying into an ArrayList lets the caller change the list's size, which the array-backed
        // list from Arrays.asList does not allow.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));



        return arrayList;
    }
}
