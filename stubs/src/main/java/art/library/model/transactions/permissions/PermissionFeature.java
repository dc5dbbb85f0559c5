// Stand-in for the maker's library (not served by any registry): a feature permission of a group.
package art.library.model.transactions.permissions;

import java.util.Comparator;
import java.util.Objects;

public class PermissionFeature implements Comparable<PermissionFeature> {
    private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.<String>naturalOrder());

    public String group;
    public String groupDescription;
    public String description;

    public PermissionFeature() {
    }

    @Override
    public int compareTo(PermissionFeature o) {
        int c = TEXT.compare(group, o.group);
        return c != 0 ? c : TEXT.compare(description, o.description);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PermissionFeature)) {
            return false;
        }
        PermissionFeature p = (PermissionFeature) o;
        return Objects.equals(group, p.group) && Objects.equals(description, p.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, description);
    }
}
