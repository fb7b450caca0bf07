/*
 * Keeps a weakly held set of Glide targets and passes start, stop and destroy on to each of them.
 * Targets join and leave through addTarget, removeTarget and clearTargets, and getTargets hands
 * out a snapshot instead of the live set.
 */
package lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public final class TargetTracker implements Lifecycle {
    /**
     * Backed by a WeakHashMap, so membership does not keep a target alive, and adding one twice
     * stores it once.
     */
    private final Set<Target<?>> targets =
            Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

    @Override
    public void onStart() {
        // Iterates a snapshot, so a target callback that adds or removes targets does not disturb
        // the loop.
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onDestroy();
        }
    }

    public void addTarget(Target<?> target) {
        targets.add(target);
    }

    public void removeTarget(Target<?> target) {
        targets.remove(target);
    }

    public List<Target<?>> getTargets() {
        return Util.getSnapshot(targets);
    }

    public void clearTargets() {
        targets.clear();
    }
}
