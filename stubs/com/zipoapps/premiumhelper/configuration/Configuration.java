// Stand-in for PremiumHelper's configuration: the values the app set, read back by parameter.
package com.zipoapps.premiumhelper.configuration;

import com.zipoapps.premiumhelper.ui.rate.RateHelper;

import java.util.HashMap;
import java.util.Map;

public final class Configuration {

    public enum RateDialogType {
        STARS,
        THUMBSUP
    }

    public enum CappingType {
        SESSION
    }

    /** A configuration value: its key {@link #a} and its type. */
    public static final class ConfigParam<T> {

        public final String a;
        private final Class<T> type;

        ConfigParam(String a, Class<T> type) {
            this.a = a;
            this.type = type;
        }
    }

    public static final ConfigParam<String> k = new ConfigParam<>("k", String.class);
    public static final ConfigParam<String> l = new ConfigParam<>("l", String.class);
    public static final ConfigParam<String> m = new ConfigParam<>("m", String.class);
    public static final ConfigParam<String> n = new ConfigParam<>("n", String.class);
    public static final ConfigParam<String> o = new ConfigParam<>("o", String.class);
    public static final ConfigParam<String> p = new ConfigParam<>("p", String.class);
    public static final ConfigParam<String> q = new ConfigParam<>("q", String.class);
    public static final ConfigParam<String> r = new ConfigParam<>("r", String.class);
    public static final ConfigParam<String> s = new ConfigParam<>("s", String.class);
    public static final ConfigParam<Long> v = new ConfigParam<>("v", Long.class);
    public static final ConfigParam<RateHelper.RateMode> w = new ConfigParam<>("w", RateHelper.RateMode.class);
    public static final ConfigParam<String> y = new ConfigParam<>("y", String.class);
    public static final ConfigParam<String> z = new ConfigParam<>("z", String.class);
    public static final ConfigParam<Boolean> C = new ConfigParam<>("C", Boolean.class);
    public static final ConfigParam<Long> D = new ConfigParam<>("D", Long.class);
    public static final ConfigParam<CappingType> E = new ConfigParam<>("E", CappingType.class);
    public static final ConfigParam<Long> G = new ConfigParam<>("G", Long.class);
    public static final ConfigParam<CappingType> J = new ConfigParam<>("J", CappingType.class);
    public static final ConfigParam<Boolean> X = new ConfigParam<>("X", Boolean.class);
    public static final ConfigParam<Boolean> a0 = new ConfigParam<>("a0", Boolean.class);
    public static final ConfigParam<String> b0 = new ConfigParam<>("b0", String.class);
    public static final ConfigParam<String> d0 = new ConfigParam<>("d0", String.class);
    public static final ConfigParam<RateDialogType> o0 = new ConfigParam<>("o0", RateDialogType.class);
    public static final ConfigParam<String> p0 = new ConfigParam<>("p0", String.class);
    public static final ConfigParam<String> q0 = new ConfigParam<>("q0", String.class);

    private final Map<String, String> values;

    public Configuration(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /** The value the app set for the parameter, or null if it set none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T h(ConfigParam<T> param) {
        String value = values.get(param.a);
        if (value == null) {
            return null;
        }
        if (param.type == Boolean.class) {
            return (T) Boolean.valueOf(value);
        }
        if (param.type.isEnum()) {
            return (T) Enum.valueOf((Class) param.type, value);
        }
        return param.type.cast(value);
    }

    public RateHelper.RateMode g(ConfigParam<RateHelper.RateMode> param) {
        return h(param);
    }
}
