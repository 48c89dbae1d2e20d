package com.welmedor.android.guidebase.model.entities;

import com.welmedor.android.guidebase.model.base.BaseModel;

/**
 * chatId is kept as an int and widened to long by its getter. Price is a whole number.
 */
public class PaymentBookingModel extends BaseModel
{
	private final int chatId;
	private final long price;
	private final String currency;

	public PaymentBookingModel(final int chatId, final long price, final String currency)
	{
		this.chatId = chatId;
		this.price = price;
		this.currency = currency;
	}

	public long getChatId()
	{
		return chatId;
	}

	public long getPrice()
	{
		return price;
	}

	public String getCurrency()
	{
		return currency;
	}

	@Override
	public String toString()
	{
		return "PaymentBookingModel{" +
				"chatId=" + chatId +
				", price=" + price +
				", currency='" + currency + '\'' +
				'}';
	}
}
