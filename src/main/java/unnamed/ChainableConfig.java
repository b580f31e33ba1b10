/*
 * Declares a BaseConfig subtype, built by a builder that takes an id.
 */
package unnamed;

public interface ChainableConfig extends BaseConfig {
    interface Builder {
        Builder withId(int resId);
        ChainableConfig build();
    }
}
