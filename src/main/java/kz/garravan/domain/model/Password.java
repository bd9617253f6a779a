/*
 * Wraps one public password string, which is null after the no-argument constructor.
 */
package kz.garravan.domain.model;

public class Password {
	
	public String password;
	
	public Password() {
    }
	
	public Password(String password) {
	    this.password = password;
    }
}
