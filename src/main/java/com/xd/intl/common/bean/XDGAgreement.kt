/*
 * Agreement entry holding its type and url as mutable nullable fields.
 */
package com.xd.intl.common.bean

class XDGAgreement(var type: String? = null, var url: String? = null)
