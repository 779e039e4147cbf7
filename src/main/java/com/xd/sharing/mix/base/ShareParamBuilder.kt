package com.xd.sharing.mix.base

/**
 * Builder of share params: [readFrom] copies the values of an existing param, [build] makes one.
 */
interface ShareParamBuilder<MODEL : ISharePlatformParam, BUILDER : ShareParamBuilder<MODEL, BUILDER>> {
    fun readFrom(model: MODEL?): BUILDER

    fun build(): MODEL
}
