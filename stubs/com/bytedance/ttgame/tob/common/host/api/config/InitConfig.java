/*
 * Stand-in for the DouYin GB SDK's init settings: holds the package channel.
 */
package com.bytedance.ttgame.tob.common.host.api.config;

public class InitConfig {
    public final String packageChannel;

    private InitConfig(String packageChannel) {
        this.packageChannel = packageChannel;
    }

    public static class Builder {
        private String packageChannel;

        public Builder packageChannel(String channel) {
            this.packageChannel = channel;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(packageChannel);
        }
    }
}
