/*
 * A Date subclass that adds no behaviour; its constructors delegate to Date.
 */
package kz.garravan.domain.model;

import java.util.Date;

public class DateTime extends Date {
	public DateTime() {
		super();
	}
	
	public DateTime(long date) {
		super(date);
	}


}
