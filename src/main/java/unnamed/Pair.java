/*
 * Immutable holder of two values of any types, either of which may be null, with value-based
 * equality.
 */
package unnamed;

import java.util.Objects;

/**
 * A Class implementing Pair
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Components compare through Objects.equals; Pairs with any type arguments or subtype
     * may be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> pair = (Pair<?, ?>) obj;
        return Objects.equals(pair.first, this.first)
                && Objects.equals(pair.second, this.second);
    }

    @Override
    public int hashCode() {
        // XOR of the component hashes, with 0 for null, so equal pairs hash alike; swapped pairs
        // such as (a, b) and (b, a) also get the same hash.
        return (this.first == null ? 0 : this.first.hashCode())
                ^ (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        // Prints Pair{1 2} for new Pair<>(1, 2); a null part prints as null.
        return new StringBuilder("Pair{").append(this.first).append(" ").append(this.second).append("}").toString();
    }
}
