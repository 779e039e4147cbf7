/*
 * Stand-in for the DouYin GB SDK's data-link (attribution) service interface.
 */
package com.bytedance.ttgame.tob.optional.datalink.api;

public interface IDataLinkService {
    boolean onGameActive();

    boolean onAccountRegister(String userId);

    boolean onAccountLogin(String userId, long time);
}
