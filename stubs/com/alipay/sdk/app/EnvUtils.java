/*
 * Stand-in for the Alipay SDK's EnvUtils (not served by any registry): keeps the chosen
 * environment, which the PayTask stand-in logs.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
