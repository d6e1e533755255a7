/*
 * Stand-in for the payment service (Alipay) through which a passenger pays a bill: the first commit names
 * no payment SDK. It takes the bill's order as the app has it and always answers unpaid: no money moves.
 */
package standin.pay;

public final class PayService {

	private PayService() {
	}

	/**
	 * Pays the order: trade number, price (fen), subject, body and expiry, as the bill (ChargeDetail) gives them.
	 * Returns whether it was paid; never, here.
	 */
	public static boolean pay(String tradeNo, String price, String subject, String body, String expiry) {
		System.out.println("[pay stand-in] order " + tradeNo + " (" + price + ", " + subject + ", " + body + ", until " + expiry + "): unpaid");
		return false;
	}
}
