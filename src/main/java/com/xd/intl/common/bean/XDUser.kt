/*
 * User and token beans, stored as JSON by GlobalUserStore.
 */
package com.xd.intl.common.bean

class XDUser(var id: String? = null, var name: String? = null, var loginType: String? = null)

class AccessToken(var kid: String = "", var macKey: String? = null)
