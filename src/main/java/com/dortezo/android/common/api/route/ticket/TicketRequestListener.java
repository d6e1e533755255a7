/*
 * Callbacks for a ticket request, each taking the parsed TicketRequestResult.
 */
package com.dortezo.android.common.api.route.ticket;

/**
 * 票据http请求回调
 * 
 *
 */
public interface TicketRequestListener {
	void onSuccess(TicketRequestResult result);

	void onFailed(TicketRequestResult result);
	
	void updateProgress(int progress);
}
