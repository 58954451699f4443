/*
 * Stand-in for TapTap anti-addiction's configuration (a sign-in service, not rebuilt here): the stand-in's
 * anti-addiction answers by its setting alone, so the builder keeps none of the values.
 */
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {

    public static class Builder {

        public Builder enablePaymentLimit(boolean enable) {
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig();
        }
    }
}
