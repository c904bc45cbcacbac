package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

/**
 * Stand-in for Toro's Container (Toro is not served): a RecyclerView that manages the attached view
 * holders that are ToroPlayers. Whenever it comes to rest (scroll idle, a programmatic scroll, a new
 * child, a new selector) its PlayerSelector picks among the players that want to play; those are
 * initialized and played, the others paused. A detached player is paused and released. Each
 * player's PlaybackInfo is kept by order (under the CacheManager's key when one is set).
 */
public class Container extends RecyclerView {
    public enum Filter { PLAYING, MANAGING }

    private final List<ToroPlayer> managed = new ArrayList<>();
    private final Set<ToroPlayer> initialized = new HashSet<>();
    private final Map<Object, PlaybackInfo> savedInfos = new LinkedHashMap<>();
    private PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    private CacheManager cacheManager;
    private boolean updatePosted;
    private final Runnable update = () -> {
        updatePosted = false;
        dispatchUpdate();
    };

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCacheManager(@Nullable CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setPlayerSelector(@Nullable PlayerSelector playerSelector) {
        this.playerSelector = playerSelector;
        dispatchUpdate();
    }

    /** PLAYING: the managed players that are playing; MANAGING: all managed players. */
    @NonNull
    public List<ToroPlayer> filterBy(Filter filter) {
        List<ToroPlayer> players = new ArrayList<>();
        for (ToroPlayer player : managed) {
            if (filter == Filter.MANAGING || player.isPlaying()) {
                players.add(player);
            }
        }
        return players;
    }

    public void savePlaybackInfo(int order, @Nullable PlaybackInfo playbackInfo) {
        Object key = keyOf(order);
        if (key != null && playbackInfo != null) {
            savedInfos.put(key, playbackInfo);
        }
    }

    /** The saved info of that order, or a fresh PlaybackInfo. */
    @NonNull
    public PlaybackInfo getPlaybackInfo(int order) {
        Object key = keyOf(order);
        PlaybackInfo info = key == null ? null : savedInfos.get(key);
        return info != null ? info : new PlaybackInfo();
    }

    /** A new, mutable list of the orders that have saved info. */
    @NonNull
    public Collection<Integer> getSavedPlayerOrders() {
        List<Integer> orders = new ArrayList<>();
        for (Object key : savedInfos.keySet()) {
            Integer order = cacheManager != null ? cacheManager.getOrderForKey(key) : (Integer) key;
            if (order != null) {
                orders.add(order);
            }
        }
        return orders;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchUpdate();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            postUpdate();
        }
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && !managed.contains(holder)) {
            managed.add((ToroPlayer) holder);
            postUpdate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && managed.remove(holder)) {
            stop((ToroPlayer) holder);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postUpdate();
    }

    /** Players are released with the window; they stay managed and start again on re-attach. */
    @Override
    protected void onDetachedFromWindow() {
        for (ToroPlayer player : new ArrayList<>(managed)) {
            stop(player);
        }
        super.onDetachedFromWindow();
    }

    private void stop(ToroPlayer player) {
        pause(player);
        player.release();
    }

    private void pause(ToroPlayer player) {
        initialized.remove(player);
        if (player.isPlaying()) {
            savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            player.pause();
        }
    }

    private void postUpdate() {
        if (!updatePosted) {
            updatePosted = true;
            post(update);
        }
    }

    private void dispatchUpdate() {
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : managed) {
            if (player.wantsToPlay()) {
                candidates.add(player);
            }
        }
        Collections.sort(candidates, Comparator.comparingInt(ToroPlayer::getPlayerOrder));
        Collection<ToroPlayer> chosen = playerSelector == null
                ? Collections.emptyList() : playerSelector.select(this, candidates);
        for (ToroPlayer player : new ArrayList<>(managed)) {
            if (!chosen.contains(player)) {
                pause(player);
            }
        }
        // A chosen player is initialized once, with its saved info, until it is paused again.
        for (ToroPlayer player : chosen) {
            if (initialized.add(player)) {
                player.initialize(this, getPlaybackInfo(player.getPlayerOrder()));
            }
            if (!player.isPlaying()) {
                player.play();
            }
        }
    }

    private Object keyOf(int order) {
        return cacheManager != null ? cacheManager.getKeyForOrder(order) : (Object) order;
    }
}
