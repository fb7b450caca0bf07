/*
 * TargetSetProvider that always returns the immutable shared empty set, so callers see no
 * RequestManagers.
 */
package lifecycle;

import java.util.Collections;
import java.util.Set;

final class EmptyTargetSource implements TargetSetProvider {
    @Override
    public Set<com.bumptech.glide.RequestManager> getTargets() {
        return Collections.emptySet();
    }
}
