/*
 * Three public counts, messages, requests and events, printed by toString.
 */
package kz.garravan.domain.model;

public class Counter {
	public int messages;
	public int requests;
	public int events;
	
	@Override
	public String toString() {
		return "Counter{" + "messages=" + messages+ ", requests=" + requests+ ", events=" + events + '}';
	}	
}
