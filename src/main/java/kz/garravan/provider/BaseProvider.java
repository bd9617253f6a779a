/*
 * Base for data providers, holding a Context and the ContentResolver fetched from it once in the
 * constructor.
 */
package kz.garravan.provider;

import android.content.ContentResolver;
import android.content.Context;

public abstract class BaseProvider {
	
	protected Context context;
	protected ContentResolver contentResolver;

	public BaseProvider(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}
}
