/*
 * Supplies a shared factory where each call builds an AnimatorWrapper over a new
 * ValueAnimatorImpl.
 */
package com.jalralin.collagemaker.widget;

class AnimatorFactoryHolder {

    static final AnimatorWrapper.Factory factory = () -> new AnimatorWrapper(new ValueAnimatorImpl());

}
