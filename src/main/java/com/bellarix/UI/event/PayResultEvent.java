/*
 * Event with no fields; an instance carries nothing beyond its own type.
 */
package com.bellarix.UI.event;

/**
 * 支付已有结果（乐豆赠送、成长书购买）
 */
public class PayResultEvent {

	public PayResultEvent() {

	}
}
