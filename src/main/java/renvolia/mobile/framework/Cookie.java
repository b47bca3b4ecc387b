/*
 * Carries a call's identity through an asynchronous operation: a method name, an event id, an
 * optional user id, two context slots and a table of named extras. The user id stays 0 unless a
 * constructor that takes one is used, and context2 can be set only through a constructor.
 */
package renvolia.mobile.framework;

import java.util.Hashtable;

public class Cookie {

	private String method;
	private int eventId;
	private int userId;
	public String getMethod(){
		return method;
	}
	
	
	/**
	 * Because this is a Hashtable, addExtra throws NullPointerException for a null key or value,
	 * and getExtra throws it for a null key. A key that is absent returns null.
	 */
	private Hashtable extra = new Hashtable();
	
	public void setMethod(String method){
		this.method = method;
	}
	
	private String context1;
	private Object context2;
	
	public Object getContext2(){
		return context2;
	}
	
	public int getEventId(){
		return eventId;
	}
	
	public Cookie(String method, int eventId) {
		super();
		this.method = method;
		this.eventId = eventId;
	}
	
	public Cookie(String method, int eventId, int userid) {
		super();
		this.method = method;
		this.eventId = eventId;
		this.userId = userid;
	}
	
	/**Extras: add, get and remove*/
	public void addExtra(String key, Object value){
		extra.put(key, value);
	}
	
	public Object getExtra(String key){
		return extra.get(key);
	}
	
	public void removeExtras(){
		extra.clear();
	}
	
	public Cookie(String method,  String context1, int eventId) {
		super();
		this.method = method;
		this.setContext1(context1);
		this.eventId = eventId;
	}
	
	public Cookie(String method,  String context1, int eventId, int userid) {
		super();
		this.method = method;
		this.setContext1(context1);
		this.eventId = eventId;
		this.userId = userid;
	}
	
	public Cookie(String method,  String context1, Object context2, int eventId){
		this(method, context1, eventId);
		this.context2 = context2;
		this.eventId = eventId;		
	}
	
		
	/**
	 * Copies method and both contexts. It does not copy userId, which reverts to 0, or the extras,
	 * which start empty.
	 */
	public Cookie(Cookie cookie, int eventId){
		this.method = cookie.method;
		this.eventId = eventId;
		this.setContext1(cookie.getContext1());
		this.context2 = cookie.context2;		
	}
	

	/**
	 * @param context1 the context1 to set
	 */
	public void setContext1(String context1) {
		this.context1 = context1;
	}

	/**
	 * @return the context1
	 */
	public String getContext1() {
		return context1;
	}


	public int getUserId() {
		return this.userId;
	}
}
