package TztNetWork;

/**
 * Receives the outcome of Request.send() on the sending thread; tag is the request's action.
 */
public interface DealHandler {
	void onResponse(Object tag, Packet request, Packet response);

	/**
	 * Called instead of onResponse when posting fails; error carries the exception message.
	 */
	void onError(Object tag, Packet request, String error);
}
