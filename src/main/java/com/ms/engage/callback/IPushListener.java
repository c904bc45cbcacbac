/*
 * Push input comes in three forms: a raw IM string, a HashMap or a Transaction.
 */
package com.ms.engage.callback;

import com.ms.engage.model.Transaction;

import java.util.HashMap;

public interface IPushListener {
    void gotRawIM(String rawMessage);

    void gotPush(HashMap data);

    void gotPush(Transaction transaction);
}
