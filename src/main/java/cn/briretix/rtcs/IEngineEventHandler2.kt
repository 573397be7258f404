/*
 * Extends IEngineEventHandler with removal of RxJava consumers for volume and network statistics.
 */
package cn.briretix.rtcs

import io.reactivex.rxjava3.functions.Consumer

interface IEngineEventHandler2 : IEngineEventHandler {

    fun unsubscribeVolumeStats(observer: Consumer<Map<String, Int>>)

    fun unsubscribeNetworkStats(observer: Consumer<List<String>>)
}
