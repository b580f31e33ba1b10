// Stand-in for PremiumHelper's rate dialog configuration: dialog type, rate mode, style and support emails.
package com.zipoapps.premiumhelper.ui.rate;

import com.zipoapps.premiumhelper.configuration.Configuration;

public final class f {

    public final Configuration.RateDialogType a;
    public final RateHelper.RateMode b;
    public final b c;
    public final c d;
    public final Integer e;
    public final Integer f;

    public f(Configuration.RateDialogType type, RateHelper.RateMode mode, b style, c supportEmails,
            Integer e, Integer f) {
        a = type;
        b = mode;
        c = style;
        d = supportEmails;
        this.e = e;
        this.f = f;
    }

    /** Builder. */
    public static final class a {

        public Configuration.RateDialogType a;
        public RateHelper.RateMode b;
        public b c;
        public String d;
        public String e;
        public Integer f;
        public Integer g;
    }

    /** Dialog style; {@link #a} is the main colour resource. */
    public static final class b {

        public final int a;
        public final Integer b;
        public final Integer c;
        public final Integer d;
        public final Integer e;
        public final Integer f;

        public b(int a, Integer b, Integer c, Integer d, Integer e, Integer f) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
            this.e = e;
            this.f = f;
        }

        /** Builder. */
        public static final class a {

            public int a;
            public Integer b;
            public Integer c;
            public Integer d;
            public Integer e;
            public Integer f;
        }
    }

    /** Support email and premium support email. */
    public static final class c {

        public final String a;
        public final String b;

        public c(String a, String b) {
            this.a = a;
            this.b = b;
        }
    }
}
