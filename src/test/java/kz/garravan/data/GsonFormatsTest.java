/*
 * Runs JSON text through the app's GSONHttpMessageConverter the way Spring's HTTP layer would, and
 * checks the server's date, boolean and number formats in both directions. in() wraps a string as
 * an HttpInputMessage with a JSON content type. Writing goes to an in-memory HttpOutputMessage
 * whose bytes are decoded back to text. The companion test builds the converter on CompanionApi's
 * Gson builder instead of the default one.
 */
package kz.garravan.data;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.garravan.domain.model.Companion;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.remote.CompanionApi;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's Gson setups read and write the server's formats: dd.MM.yyyy HH:mm dates, 1/0 booleans, "" numbers. */
public class GsonFormatsTest {

    /**
     * Encodes the input and decodes the written body with one charset, so text round-trips byte
     * for byte.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * getBody builds a new stream over the same bytes on each call, so the body can be read more
     * than once.
     */
    private static HttpInputMessage in(final String json) {
        return new HttpInputMessage() {
            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(json.getBytes(UTF8));
            }

            @Override
            public HttpHeaders getHeaders() {
                HttpHeaders h = new HttpHeaders();
                h.setContentType(MediaType.APPLICATION_JSON);
                return h;
            }
        };
    }

    /** The default converter: 24-hour minute dates and 1/"true" booleans in, the same formats out. */
    @Test
    public void defaultConverter() throws Exception {
        GSONHttpMessageConverter converter = new GSONHttpMessageConverter();
        // One read covers both a numeric boolean (1) and the day.month.year hour:minute date.
        Event event = (Event) converter.read(Event.class, in("{\"event_id\":5,\"is_common\":1,\"datetime\":\"16.12.2026 18:30\"}"));
        assertTrue(event.isCommon());
        // Formatting the parsed date with the same pattern gives back the input text, so reading
        // keeps the date to the minute.
        assertEquals("16.12.2026 18:30", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(event.getDatetime()));
        // The string "true" and the number 0 are read as well, as true and false.
        assertTrue(((Event) converter.read(Event.class, in("{\"is_common\":\"true\"}"))).isCommon());
        assertFalse(((Event) converter.read(Event.class, in("{\"is_common\":0}"))).isCommon());

        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final HttpHeaders headers = new HttpHeaders();
        converter.write(event, MediaType.APPLICATION_JSON, new HttpOutputMessage() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public HttpHeaders getHeaders() {
                return headers;
            }
        });
        String json = new String(body.toByteArray(), UTF8);
        // The written body turns the boolean back into 1 rather than true and keeps the date
        // pattern. The JSON is passed as the failure message.
        assertTrue(json, json.contains("\"is_common\":1"));
        assertTrue(json, json.contains("\"datetime\":\"16.12.2026 18:30\""));
    }

    /** The companion setup: "" for a number leaves it unset, 1 reads as true for boxed and plain booleans. */
    @Test
    public void companionSetup() throws Exception {
        // rating_pos arrives as "", and the count read back is 0. is_owner as the string "1" reads
        // true, and may_delete 0 makes isEditable false.
        Companion c = (Companion) new GSONHttpMessageConverter(CompanionApi.createGsonBuilder()).read(Companion.class,
                in("{\"user_id\":4,\"rating_pos\":\"\",\"is_driver\":1,\"is_owner\":\"1\",\"may_delete\":0}"));
        assertEquals(4, c.getUserId());
        assertEquals(0, c.getRatingCount());
        assertTrue(c.isDriver());
        assertTrue(c.isOwner());
        assertFalse(c.isEditable());
    }
}
