package cn.briretix.rtcs

import autodispose2.ScopeProvider
import io.reactivex.rxjava3.functions.Consumer

/**
 * Delivers an engine's network and volume stats to RxJava consumers while their scope lasts.
 */
interface IEngineEventHandler {

    fun subscribeNetworkStats(scope: ScopeProvider, onNext: Consumer<List<String>>)

    fun subscribeVolumeStats(scope: ScopeProvider, onNext: Consumer<Map<String, Int>>)
}
