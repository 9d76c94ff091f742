/*
 * One-method callback returning an int, so the level can be supplied by an object rather than a
 * fixed number.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Source of the level uniform of an effect filter (see i.a(a)).
 */
public interface a {
    int a();
}
