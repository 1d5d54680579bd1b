// Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk: the ad service is not rebuilt here and its SDK
// is not served on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.bytedance.sdk.openadsdk;

/** The request for one ad placement; the stand-in keeps none of its settings, as it never asks for an ad. */
public class AdSlot {

    public static class Builder {
        /**
         * Ignores the id, which the real SDK's slot keeps for the ad request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
