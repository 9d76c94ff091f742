/*
 * Supplies drawable transitions. Images served from the memory cache get no transition. Anything
 * else gets a 300 ms alpha fade-in. The fade is built lazily and kept in one of two slots, chosen
 * by whether the resource is the first one shown. Later calls with the same flag reuse the stored
 * object.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class DrawableCrossFadeFactory<T extends Drawable> implements TransitionFactory<T> {
  private final int duration;
  private final ViewAnimationFactory<T> transitionFactory;
  /**
   * Filled on the first non-memory-cache request for a first resource, then returned unchanged.
   */
  private TransitionCache<T> firstResourceTransition;
  /**
   * Same lazy slot, used for non-first resources.
   */
  private TransitionCache<T> otherResourceTransition;

  public DrawableCrossFadeFactory() {
    transitionFactory = new ViewAnimationFactory<>(
        new AlphaFadeAnimationFactory(300));
    duration = 300;
  }

  @Override
  public Transition<T> getTransition(boolean isFromMemoryCache, boolean isFirstResource) {
    // Memory-cache hits skip the animation entirely, whatever the isFirstResource flag says.
    if (isFromMemoryCache) {
      return NoTransition.get();
    } else {
      if (isFirstResource) {
        // Not synchronized: two threads arriving at the same time could each build one, and the
        // last write is kept.
        if (firstResourceTransition == null) {
          Transition<T> transition = transitionFactory.build(false, true /*isFirstResource*/);
          firstResourceTransition = new TransitionCache<>(transition, duration);
        }
        return firstResourceTransition;
      } else {
        if (otherResourceTransition == null) {
          Transition<T> transition = transitionFactory.build(false, false /*isFirstResource*/);
          otherResourceTransition = new TransitionCache<>(transition, duration);
        }
        return otherResourceTransition;
      }
    }
  }

  /**
   * Each call creates a fresh AlphaAnimation from fully transparent to opaque, using the duration
   * given at construction.
   */
  static class AlphaFadeAnimationFactory implements ViewTransition.AnimationFactory {
    private final int duration;

    AlphaFadeAnimationFactory(int duration) {
      this.duration = duration;
    }

    @Override
    public Animation createAnimation() {
      Animation animation = new AlphaAnimation(0f, 1f);
      animation.setDuration(duration);
      return animation;
    }
  }
}
