/*
 * Declares listener callbacks for an effect's start, progress and end; each callback passes back
 * the effect itself.
 */
package com.torsavia.videocore.player.effect;

/**
 * 这个接口定义了特效控制的回调函数。
 */
public interface EffectEvents {

    /**
     * 这个类定义了特效需要返回的一些接口。包括开始播放特效，提示特效播放进度和播放结束的回调信号。
     */
    interface Listener {

        void onStart(EffectEvents effect);

        void onProgress(EffectEvents effect, float progress);

        void onEnd(EffectEvents effect);
    }
}
