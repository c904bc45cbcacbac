package im.ene.toro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for Toro's CacheManager (Toro is not served): maps a player order to the key under which
 * a Container keeps that player's PlaybackInfo, and back.
 */
public interface CacheManager {
    @Nullable
    Object getKeyForOrder(int order);

    @Nullable
    Integer getOrderForKey(@NonNull Object key);
}
