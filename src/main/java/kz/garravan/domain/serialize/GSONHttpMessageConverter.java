/*
 * Spring message converter that reads and writes application/json bodies with a Gson instance
 * built in its constructors. Text is decoded or encoded in the charset named by the Content-Type
 * header, or UTF-8 if there is none. Both directions use the shared type field when it is set, and
 * otherwise the requested class or the object's runtime class. Gson failures are rethrown as
 * Spring's not-readable or not-writable exceptions.
 */
package kz.garravan.domain.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.util.Assert;

public class GSONHttpMessageConverter extends AbstractHttpMessageConverter {

	public static final double VERSION_API = 1.0;

	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	private Gson gson;
	private boolean prefixJson = false;
	
	/**
	 * Optional generic type shared by every read and write on this instance; while it is null,
	 * conversion is driven by the class alone.
	 */
	private Type type = null; 

	/**
	 * Only the media type is checked and supports is not called on this path, so any class is
	 * accepted for application/json.
	 */
	@Override
	public boolean canRead(Class clazz, MediaType mediaType) {
		return canRead(mediaType);
	}
	
	@Override
	public boolean canWrite(Class clazz, MediaType    mediaType) {
		return canWrite(mediaType);
	}

	/**
	 * Default setup: version 1.0, dates written as day.month.year hour:minute, and
	 * BooleanSerializer registered for both boxed and primitive booleans, so true travels as 1.
	 */
	public GSONHttpMessageConverter() {
		super(new MediaType("application", "json", DEFAULT_CHARSET));
        GsonBuilder builder = new GsonBuilder();
        BooleanSerializer booleanSerializer = new BooleanSerializer();
        builder.setVersion(VERSION_API);
        builder.setDateFormat("dd.MM.yyyy HH:mm");
        builder.registerTypeAdapter(Boolean.class, booleanSerializer );
        builder.registerTypeAdapter(boolean.class, booleanSerializer );
        gson = builder.create();
	}

	/**
	 * Uses the caller's builder as given apart from the version; this constructor adds no date
	 * format or boolean adapter.
	 */
	public GSONHttpMessageConverter(GsonBuilder builder) {
		super(new MediaType("application", "json", DEFAULT_CHARSET));
        builder.setVersion(VERSION_API);
        gson = builder.create();
	}

	public GSONHttpMessageConverter(boolean excludeNonExposed) {
		super(new MediaType("application", "json", DEFAULT_CHARSET));
		GsonBuilder builder = new GsonBuilder();
        BooleanSerializer booleanSerializer = new BooleanSerializer();
        builder.setVersion(VERSION_API);
        if (excludeNonExposed) {
            builder.excludeFieldsWithoutExposeAnnotation();
        }
        builder.registerTypeAdapter(Boolean.class, booleanSerializer );
        builder.registerTypeAdapter(boolean.class, booleanSerializer );
        gson = builder.create();
	}

	private Charset getCharset(HttpHeaders headers) {
		return (headers != null && headers.getContentType() != null && headers
				.getContentType().getCharSet() != null) ? headers
				.getContentType().getCharSet() : DEFAULT_CHARSET;
	}

	@Override
	protected boolean supports(Class clazz) {
		throw new UnsupportedOperationException();
	}

	protected Object readInternal(Class clazz, HttpInputMessage inputMessage)
			throws IOException {
		InputStreamReader reader = new InputStreamReader(
				inputMessage.getBody(), this.getCharset(inputMessage.getHeaders()));
		// JsonSyntaxException and JsonIOException both extend JsonParseException, so all three
		// catch branches wrap the error in the same way.
		try {
			Type type = getType();
			if (type != null) {
				return gson.fromJson(reader, type);
			} else {
				return gson.fromJson(reader, clazz);
			}
		} catch (JsonSyntaxException ex) {
			throw new HttpMessageNotReadableException(
					"Could not read JSON: " + ex.getMessage(), ex);
		} catch (JsonIOException ex) {
			throw new HttpMessageNotReadableException(
					"Could not read JSON: " + ex.getMessage(), ex);
		} catch (JsonParseException ex2) {
			throw new HttpMessageNotReadableException(
					"Could not read JSON: " + ex2.getMessage(), ex2);
		}
	}

	public void setGson(Gson gson) {
		Assert.notNull(gson, "'gson' must not be null");
		this.gson = gson;
	}

	protected void writeInternal(Object o, HttpOutputMessage outputMessage)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(
				outputMessage.getBody(), this.getCharset(outputMessage
						.getHeaders()));
		try {
			// When prefixJson is set, the body starts with the literal text {} && before the JSON
			// itself.
			if (this.prefixJson)
				writer.append("{} && ");
			
			Type type = getType();
			if ( type != null ) {
				gson.toJson( o, type, writer);
			} else {
				gson.toJson(o, writer);
			}
			// Closing the writer flushes its buffered characters into the response body.
			writer.close();
		} catch (JsonIOException ex) {
			throw new HttpMessageNotWritableException(
					"Could not write JSON: " + ex.getMessage(), ex);
		}
	}

	public void setPrefixJson(boolean prefixJson) {
		this.prefixJson = prefixJson;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
