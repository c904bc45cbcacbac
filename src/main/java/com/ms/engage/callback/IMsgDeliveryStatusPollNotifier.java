/*
 * Declares no methods, so implementers take on no obligations and gain no behaviour.
 */
package com.ms.engage.callback;

public interface IMsgDeliveryStatusPollNotifier {
}
