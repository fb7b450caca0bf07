/*
 * Supplies a set of RequestManagers; implementations decide what the set holds.
 */
package lifecycle;

import java.util.Set;

public interface TargetSetProvider {
    Set<com.bumptech.glide.RequestManager> getTargets();
}
