package com.ms.engage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/** A listener of the app's requests, as a screen is one: it keeps their answers for the test to take in turn. */
final class RequestAnswers implements ICacheModifiedListener {
    private final LinkedBlockingQueue<MTransaction> answers = new LinkedBlockingQueue<>();

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        answers.add(transaction);
        return transaction.mResponse;
    }

    /** The next answer: the pipeline hands answers on through the main thread, so it idles it until one arrives (null after 30 s). */
    MTransaction next() throws InterruptedException {
        MTransaction answer = null;
        for (int i = 0; i < 600 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answer = answers.poll(50, TimeUnit.MILLISECONDS);
        }
        return answer;
    }
}
