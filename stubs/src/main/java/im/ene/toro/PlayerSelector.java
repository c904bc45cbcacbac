package im.ene.toro;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import im.ene.toro.widget.Container;

/**
 * Stand-in for Toro's PlayerSelector (Toro is not served): picks, among the players of a Container
 * that want to play (in player order), those that play.
 */
public interface PlayerSelector {
    @NonNull
    Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> candidates);

    /** The first candidate. */
    PlayerSelector DEFAULT = (container, candidates) ->
            candidates.isEmpty() ? Collections.emptyList() : Collections.singletonList(candidates.get(0));

    /** Nothing plays. */
    PlayerSelector NONE = (container, candidates) -> Collections.emptyList();

    /** The candidate with the largest visible share of its view. */
    PlayerSelector BY_AREA = (container, candidates) -> {
        ToroPlayer best = null;
        float bestOffset = -1f;
        for (ToroPlayer player : candidates) {
            float offset = ToroUtil.visibleAreaOffset(player, container);
            if (offset > bestOffset) {
                best = player;
                bestOffset = offset;
            }
        }
        return best == null ? Collections.emptyList() : Collections.singletonList(best);
    };
}
